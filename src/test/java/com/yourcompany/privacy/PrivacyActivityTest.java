/*
 * Verifies the consent gate on the app's launcher activity under Robolectric. On first start the
 * game view stays hidden behind a privacy dialog that back presses and outside touches cannot
 * close. Agreeing writes "hasAgreed" to the "PrivacyPrefs" file and reveals a focused game view.
 * Viewing the policy fires a browser intent and shows a fresh dialog, and refusing finishes the
 * activity without storing anything. Every test uses the launch, press and gameView helpers;
 * launch and press both drain the main looper so that posted work has run before any assertion.
 */
package com.yourcompany.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridedex.zhadanhongji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    /**
     * Robolectric builds a fresh application for each test, so each test starts with empty
     * preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This opens the same preferences file that the assertions check for the stored consent
     * choice.
     */
    private final SharedPreferences prefs = context.getSharedPreferences("PrivacyPrefs", Context.MODE_PRIVATE);

    /** Starts the manifest's launcher activity as Android does, and runs what it posted. */
    private Activity launch() throws Exception {
        // Resolving the launcher intent, rather than naming a class, tests whichever activity the
        // manifest actually starts first.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<?> type = Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and visible, like a real
        // launch.
        Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        // Idling runs work the activity posted to the main thread, such as showing the dialog,
        // before the test inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View gameView(Activity activity) {
        // The game view is taken as the first child of the content frame, which is the view the
        // activity set as its content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * Returns the pressed dialog so callers can check that it closed, or compare it with a dialog
     * shown later.
     */
    private static AlertDialog press(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        // Drains the click handler and anything it posted, such as a re-shown dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void firstLaunchShowsDialogThatBackAndOutsideTapsKeep() throws Exception {
        Activity activity = launch();
        assertEquals(View.INVISIBLE, gameView(activity).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("隐私政策", shadowOf(dialog).getTitle());
        TextView text = (TextView) ((ScrollView) shadowOf(dialog).getView()).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("欢迎使用《炸弹轰击》"));
        assertEquals("同意并继续", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals("查看完整政策", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertEquals("拒绝并退出", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());

        dialog.onBackPressed();
        // A bare outside-touch event with zero time and coordinates is enough to show that tapping
        // outside does not dismiss the dialog.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void agreeStoresChoiceAndShowsFocusedGameView() throws Exception {
        Activity activity = launch();
        assertFalse(press(AlertDialog.BUTTON_POSITIVE).isShowing());
        assertTrue(prefs.getBoolean("hasAgreed", false));
        assertEquals(View.VISIBLE, gameView(activity).getVisibility());
        assertTrue(gameView(activity).hasFocus());
    }

    @Test
    public void viewPolicyOpensBrowserAndDialogComesBack() throws Exception {
        Activity activity = launch();
        AlertDialog first = press(AlertDialog.BUTTON_NEUTRAL);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://privacy.example/s/policy", browser.getDataString());
        // A different instance proves that a new dialog was built and shown, rather than the first
        // one being left open.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(prefs.contains("hasAgreed"));
    }

    @Test
    public void refuseFinishesStoresNothingAndNextLaunchAsksAgain() throws Exception {
        Activity activity = launch();
        AlertDialog first = press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(prefs.contains("hasAgreed"));
        // A second launch in the same test sees the same preferences, so with no stored key the
        // dialog appears again.
        launch();
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void laterLaunchAfterAgreeingShowsFocusedGameViewWithoutDialog() throws Exception {
        launch();
        press(AlertDialog.BUTTON_POSITIVE);
        Activity activity = launch();
        // Shown dialogs accumulate within a test, so a count of one means only the first launch
        // showed a dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, gameView(activity).getVisibility());
        assertTrue(gameView(activity).hasFocus());
    }

    @Test
    public void hasAgreedToPrivacyTurnsTrueOnAgree() throws Exception {
        Activity activity = launch();
        assertFalse(PrivacyActivity.hasAgreedToPrivacy(activity));
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PrivacyActivity.hasAgreedToPrivacy(activity));
    }

    @Test
    public void appNameIdNamesTheGameName() {
        // Reads the app_name resource through the R class of the game's package.
        assertEquals("炸弹轰击", context.getString(R.string.app_name));
    }
}
