// Stand-in for Unity's UnityPlayerActivity, which ships only with the Unity engine: a plain
// Activity whose game view is an empty view that can take focus. Unity itself is not rebuilt.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class UnityPlayerActivity extends Activity {
    protected View mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new View(this);
        mUnityPlayer.setFocusableInTouchMode(true);
        setContentView(mUnityPlayer);
    }
}
