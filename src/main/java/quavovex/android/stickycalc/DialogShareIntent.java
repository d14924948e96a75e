/*
 * Shows a full-screen grid of app targets in a DialogFragment and runs the rate-the-app prompt.
 * Each static show method builds the fragment, fills mIntent, mAppData and the display width
 * through a setAppInfo overload, attaches listeners, and only then calls show, since
 * onCreateDialog lays out cells from that state. Share mode lists installed apps that accept an
 * image send and match the packages list; rate mode has one cell opening a store URI plus a late
 * button. appLaunched and the doClickRate methods keep launch count, first date and declined
 * version in SharePrefs.
 */
package quavovex.android.stickycalc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressLint("ValidFragment")
public class DialogShareIntent extends DialogFragment {
    private static final String TITLE_TEXT = "TITLE_TEXT";
    private static final String MESSAGE_TEXT = "MESSAGE_TEXT";
    private static final String CANCEL_TEXT = "CANCEL_TEXT";
    private String mTitleText;
    private String mMessageText;
    private String mCancelText;
    /**
     * Text for the late button; only the rate overload of setAppInfo sets it, and while it is null
     * the button is hidden.
     */
    private String mLateText;

    private View.OnClickListener okBtnListener;
    private View.OnClickListener cancelBtnListener;
    /**
     * A cancel or late listener left null falls back to a plain dismiss in onCreateDialog;
     * okBtnListener has no fallback and is attached to every grid cell.
     */
    private View.OnClickListener lateBtnListener;

    private Context mContext;
    private int mDisplayWidth;
    private ArrayList<AppInfo> mAppData;
    /**
     * Installed package names are matched by substring, so any name containing an entry counts;
     * one cell is added per matching entry, not per app.
     */
    private final String[] packages = {
            "com.twitter.android",
            "com.facebook",
            "com.google.android.apps.plus",
            "com.instagram.android",
            "com.tencent.mm",
            "jp.naver.line.android",
            "com.sina.weibo",
            "com.tencent.WBlog",
            "com.netease.wb",
            "com.google.android.gm",
            "com.instagram.android",
            "com.tumblr",
            "com.yahoo.mobile.client.android.flickr",
            "com.gtomato.talkbox",
            "com.whatsapp",
            "com.viber.voip",
            "com.skype.raider",
            "com.kakao.talk",
            "kik.android",
            "com.renren.mobile.android"
    };

    /**
     * Built by setAppInfo and started by the click handlers: an image send in share mode, a view
     * of the target URI in rate mode.
     */
    private Intent mIntent;

    public static DialogShareIntent getInstance(String titleText, String messageText, String cancelText) {
        DialogShareIntent dlg = new DialogShareIntent();
        Bundle args = new Bundle();
        args.putString(TITLE_TEXT, titleText);
        args.putString(MESSAGE_TEXT, messageText);
        args.putString(CANCEL_TEXT, cancelText);
        dlg.setArguments(args);
        // Kept across recreation, so the listeners and app data set before show() are still there.
        dlg.setRetainInstance(true);
        return dlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A null title or message hides its view below; the cancel text is set as given.
        mTitleText = args.getString(TITLE_TEXT);
        mMessageText = args.getString(MESSAGE_TEXT);
        mCancelText = args.getString(CANCEL_TEXT);

        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_share_intent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView titleTextView = (TextView) dialog.findViewById(R.id.tv_dialog_share_intent_title);
        if (mTitleText != null) {
            titleTextView.setText(mTitleText);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }

        final TextView messageTextView = (TextView) dialog.findViewById(R.id.tv_dialog_share_intent_message);
        if (mMessageText != null) {
            messageTextView.setText(mMessageText);
        } else {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        }

        final Button cancelButton = (Button) dialog.findViewById(R.id.btn_dialog_share_intent_negative);
        cancelButton.setText(mCancelText);
        if (cancelBtnListener == null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelButton.setOnClickListener(cancelBtnListener);
        }

        final Button lateButton = (Button) dialog.findViewById(R.id.btn_dialog_share_intent_late);
        lateButton.setText(mLateText);
        if (mLateText == null) {
            lateButton.setVisibility(View.GONE);
        }
        if (lateBtnListener == null) {
            lateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            lateButton.setOnClickListener(lateBtnListener);
        }

        // Columns grow with the number of targets: up to 6 gives 2, up to 12 gives 3, more gives
        // 4. Cells are square with side display width over column+1; 8 targets on a 1080-pixel
        // display give 3 columns, side 270, and 8/3 rounded up to 3 rows.
        int column = 4;
        int length = mAppData.size();
        if (length <= 6) {
            column = 2;
        } else if (length <= 12) {
            column = 3;
        }

        int width = mDisplayWidth / (column + 1);
        int height = mDisplayWidth / (column + 1);
        int row = length / column;
        if (length % column != 0) {
            row++;
        }

        final RelativeLayout content = (RelativeLayout) dialog.findViewById(R.id.rl_dialog_share_intent_content);

        // Cells fill row by row; slots past the last target in the final row stay empty.
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                int num = i * column + j;

                if (num < length) {
                    RelativeLayout layout = (RelativeLayout) dialog.getLayoutInflater().inflate(R.layout.dialog_share_intent_cell, null);
                    ImageView img = (ImageView) layout.findViewById(R.id.iv_dialog_share_intent_cell);
                    TextView txt = (TextView) layout.findViewById(R.id.tv_dialog_share_intent_cell);
                    ImageButton btn = (ImageButton) layout.findViewById(R.id.btn_dialog_share_intent_cell);

                    RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(width, height);
                    RelativeLayout.LayoutParams layParam = new RelativeLayout.LayoutParams(width, height);
                    btn.setLayoutParams(imgParam);

                    // The layout id is 1000 plus the cell index, so the rules can name the cell
                    // above (index minus column) and the cell to the left (index minus 1);
                    // first-row and first-column cells get no such rule.
                    layout.setId(1000 + num);
                    if (num / column != 0) {
                        layParam.addRule(RelativeLayout.BELOW, (1000 + num) - column);
                    }
                    if (num % column != 0) {
                        layParam.addRule(RelativeLayout.RIGHT_OF, (1000 + num) - 1);
                    }
                    layParam.setMargins(0, 0, 0, 0);

                    img.setScaleType(ImageView.ScaleType.CENTER);
                    img.setImageDrawable(mAppData.get(num).icon);
                    txt.setText(mAppData.get(num).label);
                    // The button id becomes the index into mAppData, which the OK listeners pass
                    // to doClickShareButton through v.getId().
                    btn.setOnClickListener(okBtnListener);
                    btn.setId(num);
                    content.addView(layout, layParam);
                }
            }
        }
        return dialog;
    }

    public void setOkBtnListener(View.OnClickListener click) {
        okBtnListener = click;
    }

    public void setCancelBtnListener(View.OnClickListener click) {
        cancelBtnListener = click;
    }

    public void setLateBtnListener(View.OnClickListener click) {
        lateBtnListener = click;
    }

    /**
     * The id must be a cell index set in onCreateDialog; the intent is pinned to that app's
     * activity, so no chooser appears. Only share-mode cells carry a package and class.
     */
    public void doClickShareButton(int id) {
        dismiss();
        mIntent.setClassName(mAppData.get(id).pkg, mAppData.get(id).name);
        mContext.startActivity(mIntent);
    }

    /**
     * Storing the current version makes appLaunched return false for the rest of this version; the
     * store page then opens through mIntent.
     */
    public void doClickRateDoneButton() {
        String currentVersion = Utils.getAppVersion(mContext);
        SharePrefs.putString(mContext, "KEY_APP_RATE_NO_RATE_VERSION", currentVersion);
        dismiss();
        mContext.startActivity(mIntent);
    }

    /**
     * Same version record as the done button, so declining also stops prompts until the version
     * changes, but nothing opens.
     */
    public void doClickRateCancelButton() {
        String currentVersion = Utils.getAppVersion(mContext);
        SharePrefs.putString(mContext, "KEY_APP_RATE_NO_RATE_VERSION", currentVersion);
        dismiss();
    }

    /**
     * Restarts the wait: date becomes now, count 0 and the declined version is cleared, so the
     * prompt returns once both thresholds in appLaunched are met again.
     */
    public void doClickRateLateButton() {
        Calendar c = Calendar.getInstance();
        long nowTime = c.getTimeInMillis();
        SharePrefs.putLong(mContext, "KEY_APP_RATE_LAUNCH_DATE", nowTime);
        SharePrefs.putInt(mContext, "KEY_APP_RATE_LAUNCH_COUNT", 0);
        SharePrefs.putString(mContext, "KEY_APP_RATE_NO_RATE_VERSION", null);
        dismiss();
    }

    /**
     * One grid cell: label and icon are shown, while pkg and name form the component
     * doClickShareButton starts; both are null in rate mode.
     */
    private class AppInfo {
        public String label;
        public String pkg;
        public String name;
        public Drawable icon;
    }

    /**
     * 共有処理（指定アプリ）
     */
    public void setAppInfo(Context context, int width, String target, String text) {
        mContext = context;
        AppInfo info;

        // i want to share some images.
        File file = ImageManager.bitmapToFile(mContext, BitmapFactory.decodeResource(context.getResources(), getShareImageRes()));
        Uri uri = null;
        if (file != null) {
            uri = Uri.fromFile(file);
        } else {
            uri= Uri.parse("android.resource://"+ context.getApplicationContext().getPackageName() + "/" + getShareImageRes());
        }

        // get message intent
        mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("image/*");
        mIntent.putExtra(Intent.EXTRA_STREAM, uri);
        mIntent.putExtra(Intent.EXTRA_TEXT, text);
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets mContext start the activity even when it is not an Activity. It is added,
        // so the read grant above stays.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mDisplayWidth = width;
        PackageManager pm = mContext.getPackageManager();
        // Lists activities able to receive this image send; the grid keeps only those matching the
        // packages list, in the order returned.
        List<ResolveInfo> appList = pm.queryIntentActivities(mIntent, 0);

        mAppData = new ArrayList<AppInfo>();
        for (ResolveInfo app : appList) {
            for (int j = 0; j < packages.length; j++) {
                if (app.activityInfo.packageName.contains(packages[j]) == true) {
                    info = new AppInfo();
                    info.label = app.loadLabel(pm).toString();
                    info.pkg = app.activityInfo.packageName;
                    info.name = app.activityInfo.name;
                    info.icon = app.loadIcon(pm);
                    mAppData.add(info);
                }
            }
        }
    }

    /**
     * Rate-mode overload: target is parsed as the URI to view, and the single cell shows the given
     * label and icon with no package or class; showRateDialog wires it to doClickRateDoneButton
     * rather than doClickShareButton.
     */
    public void setAppInfo(Context context, int width, String target, String label, Drawable icon, String late) {
        AppInfo info;

        mContext = context;
        Uri uri = Uri.parse(target);
        mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mDisplayWidth = width;
        mAppData = new ArrayList<AppInfo>();

        info = new AppInfo();
        info.label = label;
        info.pkg = null;
        info.name = null;
        info.icon = icon;
        mAppData.add(info);

        mLateText = late;
    }

    /**
     * Meant to run once per launch. Returns false without counting when the stored declined
     * version equals the current one; a null stored version never matches, so counting goes on.
     * The first counted call with no stored date records now and returns false; later calls return
     * true once DAYS_UNTIL_PROMPT whole days have passed and the count has reached
     * LAUNCHES_UNTIL_PROMPT.
     */
    public static boolean appLaunched(Context mContext) {
        int count = SharePrefs.getInt(mContext, "KEY_APP_RATE_LAUNCH_COUNT", 0);
        String version = SharePrefs.getString(mContext, "KEY_APP_RATE_NO_RATE_VERSION", null);
        String currentVersion = Utils.getAppVersion(mContext);
        if (currentVersion.equals(version)) {
            return false;
        }

        count++;
        SharePrefs.putInt(mContext, "KEY_APP_RATE_LAUNCH_COUNT", count);

        Calendar c = Calendar.getInstance();
        long nowTime = c.getTimeInMillis();
        long launchTime = SharePrefs.getLong(mContext, "KEY_APP_RATE_LAUNCH_DATE", 0);
        if (launchTime != 0) {
            // Whole days, truncated: a date stored 3.9 days ago gives 3 and no prompt; 345,600,000
            // ms gives 4, which with a fifth counted launch returns true.
            long elapsedSec = (nowTime - launchTime) / 1000;
            int elapsedDay = (int) (elapsedSec / 60 / 60 / 24);
            boolean isTrueDate = elapsedDay >= DAYS_UNTIL_PROMPT ? true : false;
            boolean isTrueCount = count >= LAUNCHES_UNTIL_PROMPT ? true : false;

            if (isTrueDate && isTrueCount) {
                return true;
            }
        } else {
            // 初回起動時に日付を登録
            SharePrefs.putLong(mContext, "KEY_APP_RATE_LAUNCH_DATE", nowTime);
        }

        return false;
    }

    private static final int DAYS_UNTIL_PROMPT = 4;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void showRateDialog(Context mContext) {
        final String title = mContext.getString(R.string.dialog_rate_title);
        final String message = mContext.getString(R.string.dialog_rate_message);
        final String ok_button = mContext.getString(R.string.dialog_rate_done);
        final String cancel_button = mContext.getString(R.string.dialog_rate_cancel);
        final DialogShareIntent dialog = DialogShareIntent.getInstance(title, message, cancel_button);
        final int width = ImageManager.getDisplayWidth(mContext);
        final String text = "market://details?id=" + mContext.getPackageName();
        final String lateButton = mContext.getString(R.string.dialog_rate_late);
        final Drawable icon = mContext.getResources().getDrawable(R.mipmap.icon_rate_app);
        dialog.setAppInfo(mContext, width, text, ok_button, icon, lateButton);
        // Not cancelable, so back and outside taps do nothing; only the buttons close it.
        dialog.setCancelable(false);
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doClickRateDoneButton();
            }
        });
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doClickRateCancelButton();
            }
        });
        dialog.setLateBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doClickRateLateButton();
            }
        });
        // The context must be a FragmentActivity, since the fragment manager is taken from it by
        // cast; the same holds for the other show methods.
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    public static void showShareDialog(final Context mContext, final boolean noAd) {
        final String title;
        final String message;
        final String cancel;

        // noAd only picks the title, message and cancel strings; the sharing itself is the same.
        if (noAd == true) {
            title = mContext.getString(R.string.help_btn_share_paid);
            message = mContext.getString(R.string.dialog_copy_btn_share);
            cancel = mContext.getString(R.string.help_theme_cancel);
        } else {
            title = mContext.getString(R.string.dialog_share_title);
            message = mContext.getString(R.string.dialog_share_message);
            cancel = mContext.getString(R.string.dialog_share_cancel);
        }

        final DialogShareIntent dialog = DialogShareIntent.getInstance(title, message, cancel);
        final int width = ImageManager.getDisplayWidth(mContext);
        final String url = "https://app-site.example/home";
        final String appName = mContext.getString(R.string.app_name);
        final String shareText = mContext.getString(R.string.tutorial_share_text, url);

        dialog.setAppInfo(mContext, width, appName, shareText);
        dialog.setCancelable(false);
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before sharing, records 7 no-ad days and schedules the ChangeDayReceiver alarm
                // with need_min 7 from the current time.
                Utils.saveNoAdDays(mContext, 7);
                // 現在の時刻をセット
                ChangeDayReceiver.setAlarm(mContext, System.currentTimeMillis(), 7);
                dialog.doClickShareButton(v.getId());
            }
        });
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    /**
     * The value is put into both the dialog title and the shared text.
     */
    public static void showCopyDialog(final Context mContext, final String value) {
        final String title = mContext.getString(R.string.dialog_copy_message, value);
        final String message = mContext.getString(R.string.dialog_copy_share);
        final String cancel = mContext.getString(R.string.dialog_copy_btn_cancel);
        final DialogShareIntent dialog = DialogShareIntent.getInstance(title, message, cancel);
        final int width = ImageManager.getDisplayWidth(mContext);
        final String appName = mContext.getString(R.string.app_name);
        final String url = "https://app-site.example/home";
        final String dialogData = mContext.getString(R.string.dialog_copy_text, value, url);
        Log.e("", "dialogTitle:" + appName);
        Log.e("", "dialogText:" + dialogData);

        dialog.setAppInfo(mContext, width, appName, dialogData);
        dialog.setCancelable(false);
        // Unlike the share dialog, picking an app here grants no no-ad days and sets no alarm.
        dialog.setOkBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doClickShareButton(v.getId());
            }
        });
        dialog.setCancelBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "dialog");
    }

    /**
     * Picks the share image by the default locale's language code, and for Chinese by its country:
     * Taiwan gets the tw image, any other the cn one. Any language other than Chinese and Japanese
     * gets the English image.
     */
    public int getShareImageRes() {
        String lang = Locale.getDefault().getLanguage();
        boolean taiwan = Locale.getDefault().getCountry().equals("TW");
        int ret;
        // The non-Taiwan test comes first, so the next branch only sees zh with country TW.
        if (lang.equals("zh") == true && taiwan == false) {
            ret = R.mipmap.share_qr_cn;
        } else if (lang.equals("zh") == true) {
            ret = R.mipmap.share_qr_tw;
        } else if (lang.equals("ja") == true) {
            ret = R.mipmap.share_qr_jp;
        } else {
            ret = R.mipmap.share_qr_en;
        }

        return ret;
    }
}
