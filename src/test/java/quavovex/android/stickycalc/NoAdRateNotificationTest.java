/*
 * Covers what the main screen does at launch. The no-ad period decides whether the ad banner
 * shows, the rate prompt is driven by a start date and a launch count, and an alarm later posts a
 * reminder notification. Each test seeds the preferences, starts the main screen through
 * AppDriver, and reads back both views and stored keys.
 */
package quavovex.android.stickycalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NoAdRateNotificationTest {
    private static final long HOUR = 60L * 60 * 1000;
    private static final long DAY = 24 * HOUR;
    private final Context context = RuntimeEnvironment.getApplication();

    private static int rowHeight(AppDriver app) {
        // The first key row is 58 high with no banner and 50 with one, so its height shows which
        // ad layout was built.
        return app.activity.findViewById(R.id.ll_btns01).getLayoutParams().height;
    }

    private static DialogShareIntent prompt(AppDriver app) {
        return (DialogShareIntent) app.activity.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private void launchedBefore(long rateDate, int rateCount) {
        // Marks the app as launched before, then seeds the rate start date and the launch count.
        SharePrefs.putBoolean(context, "SP_FIRST_LUNCH", false);
        SharePrefs.putLong(context, "KEY_APP_RATE_LAUNCH_DATE", rateDate);
        SharePrefs.putInt(context, "KEY_APP_RATE_LAUNCH_COUNT", rateCount);
    }

    @Test
    public void firstLaunchHasNoBannerAndTheEndedPeriodBringsBannerAndBadge() {
        AppDriver app = new AppDriver();
        assertEquals(View.INVISIBLE, app.activity.findViewById(R.id.tv_adview_stickycalc).getVisibility());
        assertEquals(58, rowHeight(app));
        long start = SharePrefs.getLong(context, "KEY_NOAD_DAYS", 0);
        // First launch stores a start six days back. Since saveNoAdDays stores now - (7 - days)
        // days, that grants 1 day, and the banner stays invisible.
        assertTrue(Math.abs(System.currentTimeMillis() - 6 * DAY - start) < 60_000);

        // Eight days back is more than seven whole days, so the next launch ends the period:
        // banner shown, row 50, start reset to 0, and the badge showing "1".
        SharePrefs.putLong(context, "KEY_NOAD_DAYS", System.currentTimeMillis() - 8 * DAY);
        app = new AppDriver();
        assertEquals(View.VISIBLE, app.activity.findViewById(R.id.tv_adview_stickycalc).getVisibility());
        assertEquals(50, rowHeight(app));
        assertEquals(0, SharePrefs.getLong(context, "KEY_NOAD_DAYS", -1));
        TextView badge = app.activity.findViewById(R.id.tv_noads);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void noAdPeriodLastsUntilEightWholeDaysHavePassed() {
        // One hour short of eight days is still only seven whole days, not more, so the period
        // continues and the stored start is left as it was.
        long start = System.currentTimeMillis() - 8 * DAY + HOUR;
        SharePrefs.putBoolean(context, "SP_FIRST_LUNCH", false);
        SharePrefs.putLong(context, "KEY_NOAD_DAYS", start);
        AppDriver app = new AppDriver();
        assertEquals(58, rowHeight(app));
        assertEquals(start, SharePrefs.getLong(context, "KEY_NOAD_DAYS", 0));
        assertEquals(View.GONE, app.activity.findViewById(R.id.tv_noads).getVisibility());
    }

    @Test
    public void rateDialogOpensTheStoreAndThenStaysAway() {
        // Four whole days and a count of 4. This launch brings the count to 5, which meets both
        // limits, so the prompt shows and cannot be cancelled.
        launchedBefore(System.currentTimeMillis() - 4 * DAY, 4);
        AppDriver app = new AppDriver();
        DialogShareIntent dialog = prompt(app);
        assertFalse(dialog.isCancelable());
        // View id 0 is expected to open the app's store page with ACTION_VIEW; a later launch then
        // shows no prompt.
        dialog.getDialog().findViewById(0).performClick();
        Intent opened = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=quavovex.android.stickycalc", opened.getDataString());

        assertNull(prompt(new AppDriver()));
    }

    @Test
    public void rateCancelStopsThisVersionAndLateStartsTheCountsAgain() {
        launchedBefore(System.currentTimeMillis() - 5 * DAY, 9);
        AppDriver app = new AppDriver();
        // Negative records the current version as one not to ask about. While that version
        // matches, appLaunched returns false and leaves the count at 10.
        prompt(app).getDialog().findViewById(R.id.btn_dialog_share_intent_negative).performClick();
        assertEquals("1.0", SharePrefs.getString(context, "KEY_APP_RATE_NO_RATE_VERSION", null));
        assertFalse(DialogShareIntent.appLaunched(context));
        assertEquals(10, SharePrefs.getInt(context, "KEY_APP_RATE_LAUNCH_COUNT", 0));

        // An older recorded version no longer matches, so the prompt returns.
        SharePrefs.putString(context, "KEY_APP_RATE_NO_RATE_VERSION", "0.9");
        app = new AppDriver();
        // Late starts over: count 0, recorded version cleared, start date now, and no prompt
        // follows.
        prompt(app).getDialog().findViewById(R.id.btn_dialog_share_intent_late).performClick();
        assertEquals(0, SharePrefs.getInt(context, "KEY_APP_RATE_LAUNCH_COUNT", -1));
        assertNull(SharePrefs.getString(context, "KEY_APP_RATE_NO_RATE_VERSION", null));
        assertTrue(System.currentTimeMillis() - SharePrefs.getLong(context, "KEY_APP_RATE_LAUNCH_DATE", 0) < 60_000);
        AppDriver.idle();
        assertNull(prompt(app));
    }

    @Test
    public void ratePromptNeedsFourWholeDaysAndFiveLaunches() {
        // With nothing stored, the first call only records a start date and returns false.
        assertFalse(DialogShareIntent.appLaunched(context));
        assertTrue(SharePrefs.getLong(context, "KEY_APP_RATE_LAUNCH_DATE", 0) > 0);
        // A count of 10 but one hour short of four days still gives false.
        launchedBefore(System.currentTimeMillis() - 4 * DAY + HOUR, 10);
        assertFalse(DialogShareIntent.appLaunched(context));
        // Exactly four days with a count of 3. Each call counts a launch, so the first call
        // reaches 4 and returns false, and the second reaches 5 and returns true.
        launchedBefore(System.currentTimeMillis() - 4 * DAY, 3);
        assertFalse(DialogShareIntent.appLaunched(context));
        assertTrue(DialogShareIntent.appLaunched(context));
    }

    @Test
    public void dayChangeAlarmPostsTheNotificationThatOpensTheApp() throws Exception {
        long now = System.currentTimeMillis();
        new AppDriver();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.type);
        // Launch sets an RTC alarm one minute ahead, checked with five seconds of slack.
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60_000) < 5000);

        // Firing the alarm's PendingIntent by hand replaces waiting for the clock; idling lets the
        // posted work run before the notification is read.
        alarm.operation.send();
        AppDriver.idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.app_name), notification.tickerText.toString());
        assertEquals(context.getString(R.string.info_notification_local_title), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.info_notification_local_message), shadowOf(notification).getContentText());
        assertEquals(R.mipmap.icon38, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // Tapping the notification is expected to open the main screen.
        assertEquals(StickyCalcActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
