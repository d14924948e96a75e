/*
 * Checks the help screen as reached from the main screen. The option key must start HelpActivity
 * for a result. Each test builds that activity from the started intent and acts on it, then hands
 * its result back and refocuses the main window, as a real return would.
 */
package quavovex.android.stickycalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static HelpActivity openHelp(AppDriver app) {
        app.press(R.id.btn_option);
        // Fails unless the option key used startActivityForResult; the recorded intent is kept so
        // the result can be matched back to that request.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        assertEquals(HelpActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(HelpActivity.class, started.intent).setup().get();
    }

    private static void returnFrom(HelpActivity help, AppDriver app) {
        help.finish();
        // The main activity gets its result only through this call, with whatever code
        // HelpActivity set.
        shadowOf(app.activity).receiveResult(help.getIntent(), shadowOf(help).getResultCode(), null);
        // Without regained focus the main screen keeps its old theme, and the theme test fails.
        app.controller.windowFocusChanged(true);
    }

    @Test
    public void optionOpensHelpTextAndItsResultHidesTheBadge() {
        Context context = RuntimeEnvironment.getApplication();
        SharePrefs.putBoolean(context, "SP_FIRST_LUNCH", false);
        // A no-ad start nine days back is past the seven-whole-day limit, so the main screen shows
        // the badge on launch.
        SharePrefs.putLong(context, "KEY_NOAD_DAYS", System.currentTimeMillis() - 9 * DAY);
        AppDriver app = new AppDriver();
        TextView badge = app.activity.findViewById(R.id.tv_noads);
        assertEquals(View.VISIBLE, badge.getVisibility());

        HelpActivity help = openHelp(app);
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.help_text), text.getText().toString());
        returnFrom(help, app);
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        assertEquals(View.GONE, badge.getVisibility());
    }

    @Test
    public void themeChoiceRestylesTheMainScreenOnReturn() {
        AppDriver app = new AppDriver();
        Button one = app.activity.findViewById(R.id.btn_1);
        // Nothing is stored, so theme 0 is in force and the 1 key has theme 0's number colour.
        assertEquals(0xFF212121, one.getCurrentTextColor());
        HelpActivity help = openHelp(app);
        help.findViewById(R.id.btn_help_theme).performClick();
        // Row 1 stores theme number 1 and closes the list; the main screen does not change until
        // the return below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        returnFrom(help, app);

        assertEquals(Color.WHITE, one.getCurrentTextColor());
        assertEquals(R.drawable.theme1_background,
                shadowOf(app.activity.findViewById(R.id.rl_main_background).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.theme1_btn_num, shadowOf(one.getBackground()).getCreatedFromResId());
    }

    @Test
    public void keySoundSwitchIsStored() {
        HelpActivity help = openHelp(new AppDriver());
        // The switch starts checked, so this first click stores false. Each assertion reads with
        // the opposite default, so it passes only if a value was written.
        help.findViewById(R.id.cb_help_sound).performClick();
        assertFalse(SharePrefs.getBoolean(help, "KEY_EFFICT_SOUND", true));
        help.findViewById(R.id.cb_help_sound).performClick();
        assertTrue(SharePrefs.getBoolean(help, "KEY_EFFICT_SOUND", false));
    }

    @Test
    public void sharingTheAppSendsTheTutorialTextAndGivesNoAdDays() throws Exception {
        AppDriver app = new AppDriver();
        // Registers an app that accepts image sends, so the share dialog has a target to list.
        ComponentName target = StickyBoardTest.installShareTarget(app.activity, "com.twitter.android");
        HelpActivity help = openHelp(app);
        help.findViewById(R.id.btn_help_share).performClick();
        // Lets the dialog fragment be added before it is looked up by its tag.
        AppDriver.idle();
        // The third child of the container with id 1000 is the one expected to send to the
        // installed target.
        DialogShareIntent dialog = (DialogShareIntent) help.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ViewGroup) dialog.getDialog().findViewById(1000)).getChildAt(2).performClick();

        Intent sent = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        assertEquals(help.getString(R.string.tutorial_share_text, "https://app-site.example/home"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        long noAdStart = SharePrefs.getLong(help, "KEY_NOAD_DAYS", 0);
        // A start near now is what Utils.saveNoAdDays stores for 7 days, since now - (7 - 7) * DAY
        // equals now; the minute of slack covers run time.
        assertTrue(Math.abs(System.currentTimeMillis() - noAdStart) < 60_000);
        AlarmManager alarms = (AlarmManager) help.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        help.findViewById(R.id.btn_help_share).performClick();
        AppDriver.idle();
        dialog = (DialogShareIntent) help.getSupportFragmentManager().findFragmentByTag("dialog");
        // Negative on a second dialog must dismiss it, leaving no fragment under the tag.
        dialog.getDialog().findViewById(R.id.btn_dialog_share_intent_negative).performClick();
        AppDriver.idle();
        assertEquals(null, help.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
