/*
 * Schedules a one-shot wall-clock alarm and, when it fires, posts a notification that opens
 * StickyCalcActivity. setAlarm points the alarm back at this receiver, and onReceive hands off to
 * sendNotification, which builds and posts the notification. A fixed request code and notification
 * id are reused, so a new alarm or notification takes the place of the earlier one.
 */
package quavovex.android.stickycalc;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

public class ChangeDayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs for every broadcast delivered here, including the alarm set by setAlarm; the
        // intent's contents are not read.
        sendNotification(context);

    }

    /**
     * Fires need_min minutes after nowMillis, counted in seconds: need_min 7 adds 420 seconds. RTC
     * alarms follow wall-clock time and do not wake a sleeping device; delivery waits until it is
     * next awake.
     */
    public static void setAlarm(Context context,long nowMillis, int need_min) {
        // ChangeDayReceiverを起動するためのIntentを作成
        Calendar c = Calendar.getInstance();
        // The same request code and explicit intent give a matching PendingIntent on each call, so
        // AlarmManager cancels any earlier alarm before setting this one.
        PendingIntent pending = PendingIntent.getBroadcast(context, R.string.app_name,
                new Intent(context, ChangeDayReceiver.class), PendingIntent.FLAG_MUTABLE);
        c.setTimeInMillis(nowMillis);
        c.add(Calendar.SECOND, need_min * 60);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, c.getTimeInMillis(), pending);
    }

// アラームを通知
    @SuppressLint("InlinedApi")
    public static void sendNotification(Context context) {
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                0,
                new Intent(context, StickyCalcActivity.class),
                PendingIntent.FLAG_MUTABLE);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        Bitmap bitmapIcon = null;
        // If decoding or resizing runs out of memory, the large icon stays null and the
        // notification is still posted without it.
        try {
            bitmapIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_status_large, opt);
            bitmapIcon = ImageManager.fitBmpResize(bitmapIcon,
                    context.getResources().getDimensionPixelSize(
                            android.R.dimen.notification_large_icon_width),
                    context.getResources().getDimensionPixelSize(
                            android.R.dimen.notification_large_icon_height));
        } catch (OutOfMemoryError e) {
            bitmapIcon = null;
            System.gc();
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(context);
        notification.setContentIntent(pendingIntent);
        notification.setTicker(context.getString(R.string.app_name));
        notification.setSmallIcon(R.mipmap.icon38);
        notification.setContentTitle(context.getString(R.string.info_notification_local_title));
        notification.setContentText(String.format(context.getString(R.string.info_notification_local_message)));
        notification.setLargeIcon(bitmapIcon);
        notification.setWhen(System.currentTimeMillis());
        notification.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        notification.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id replaces a still-showing earlier notification instead of adding another;
        // auto-cancel removes it once tapped.
        notificationManager.notify(R.string.app_name, notification.build());

    }
}
