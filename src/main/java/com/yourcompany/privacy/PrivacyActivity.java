/*
 * Gates the Unity player behind a one-time consent dialog. onCreate reads a stored boolean; if it
 * is false the player view is hidden and the dialog is posted, otherwise the player is shown at
 * once. Agreeing stores true and reveals the player, viewing the full policy opens a browser and
 * posts the dialog again, and refusing finishes the activity. The same preference file and key are
 * also readable from outside through the static hasAgreedToPrivacy.
 */
package com.yourcompany.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayerActivity;

public class PrivacyActivity extends UnityPlayerActivity {
    /**
     * The file name and key are shared by onCreate, the agree handler and hasAgreedToPrivacy;
     * changing either makes every earlier agreement read as false again.
     */
    private static final String PREFS_NAME = "PrivacyPrefs";
    private static final String AGREED_KEY = "hasAgreed";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Defaults to false, so a first launch or cleared app data always brings up the dialog.
        boolean hasAgreed = prefs.getBoolean(AGREED_KEY, false);

        if (!hasAgreed) {
            // The player view stays hidden until initializeUnity() shows it after agreement.
            mUnityPlayer.setVisibility(View.INVISIBLE);
            showPrivacyDialog();
        } else {

            // Even when consent is already stored, this step makes the player visible and focuses
            // it.
            initializeUnity();
        }
    }

    private void showPrivacyDialog() {

        // Posting defers the dialog until onCreate and the Unity player setup in super.onCreate
        // have finished, or, after the policy button, until the old dialog has dismissed itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(PrivacyActivity.this);
                builder.setTitle("隐私政策");


                ScrollView scrollView = new ScrollView(PrivacyActivity.this);
                TextView textView = new TextView(PrivacyActivity.this);
                textView.setText("欢迎使用《炸弹轰击》！\n\n" +
                        "我们非常重视您的个人信息保护。在使用我们的服务前，请您仔细阅读并充分理解《隐私政策》。\n\n" +
                        "我们将按照《隐私政策》的约定，收集、使用、存储、管理和保护您的个人信息。\n\n" +
                        "请您务必审慎阅读、充分理解各条款内容，特别是免除或限制责任的条款、法律适用和争议解决条款。\n\n" +
                        "如您同意，请点击「同意并继续」开始使用我们的服务。\n\n" +
                        "如您不同意本政策的任何内容，您应立即停止使用我们的服务。");
                textView.setTextSize(16);
                textView.setPadding(50, 30, 50, 30);

                scrollView.addView(textView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                // A fixed height of 600 pixels caps the dialog body, so longer text scrolls inside
                // the ScrollView.
                scrollView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 600));

                builder.setView(scrollView);

                builder.setPositiveButton("同意并继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
                        editor.putBoolean(AGREED_KEY, true);
                        // apply() writes to disk in the background but updates the in-memory
                        // preferences at once, so a later hasAgreedToPrivacy call in this process
                        // already returns true.
                        editor.apply();

                        initializeUnity();
                    }
                });

                builder.setNeutralButton("查看完整政策", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://privacy.example/s/policy"));
                        startActivity(browserIntent);
                        // Nothing was agreed, so the dialog is there again when the user comes back.
                        showPrivacyDialog();
                    }
                });

                builder.setNegativeButton("拒绝并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Nothing is stored on refusal, so the next launch asks again.
                        finish();
                    }
                });

                AlertDialog dialog = builder.create();
                // With canceling disabled, back presses and outside taps cannot close the dialog,
                // leaving the three buttons as the only way out.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
    }

    private void initializeUnity() {

        mUnityPlayer.setVisibility(View.VISIBLE);
        // Requesting focus sends key input to the player once it is visible.
        mUnityPlayer.requestFocus();
    }

    /**
     * Needs an Activity only to reach the same private preference file; it returns false until the
     * agree button has been pressed.
     */
    public static boolean hasAgreedToPrivacy(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        return prefs.getBoolean(AGREED_KEY, false);
    }
}
