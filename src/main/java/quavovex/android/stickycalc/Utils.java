package quavovex.android.stickycalc;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import java.util.Calendar;

public class Utils {
    private static final int VIEW_WIDTH = 320;
    private static final int NO_AD_DAYS_MAX = 7;
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * setAdsView ends the no-ad period once more than 7 whole days have passed since the stored
     * time, so storing now less (7 - days) days leaves `days` days without ads.
     */
    public static void saveNoAdDays(Context context, int days) {
        long now = Calendar.getInstance().getTimeInMillis();
        SharePrefs.putLong(context, "KEY_NOAD_DAYS", now - (NO_AD_DAYS_MAX - days) * DAY_MILLIS);
    }

    public static void playSoundEffect(AudioManager audioManager, boolean isPlaySound) {
        if (isPlaySound) {
            audioManager.playSoundEffect(AudioManager.FX_KEY_CLICK);
        }
    }

    /**
     * Scales a size given for a 320-pixel-wide layout to the display width, in pixels.
     */
    public static int getFitSize(Context context, int size) {
        return size * ImageManager.getDisplayWidth(context) / VIEW_WIDTH;
    }

    /**
     * The same scaled size as getFitSize, in the sp units that TextView.setTextSize takes.
     */
    public static float getFontSize(Context context, int size) {
        float px = (float) size * ImageManager.getDisplayWidth(context) / VIEW_WIDTH;
        return px / context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void textCopyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name), text));
    }
}
