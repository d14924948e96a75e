/*
 * Bitmap and screen helpers for the share and notification code: scaling a bitmap to an exact
 * size, reading the default display's width in pixels, and writing a bitmap as a PNG to one fixed
 * file on external storage, which DialogShareIntent then shares by file URI.
 */
package quavovex.android.stickycalc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;

public class ImageManager {
    /**
     * Resolved once, when the class is first loaded.
     */
    public static final String SHARE_IMAGE_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/appimages";
    public static final String SHARE_IMAGE_NAME = "stickycalc_share.png";

    /**
     * 画像を指定サイズにリサイズする
     *
     * @param bmpOrg 変換前のビットマップ
     * @param width  変換後の幅
     * @param height 変換後の高さ
     * @return リサイズ後のビットマップ
     */
    public static Bitmap fitBmpResize(Bitmap bmpOrg, float width, float height) {
        // Each axis scales on its own, so the aspect ratio is not kept: 192×192 fitted to 96×128
        // uses factors 0.5 and about 0.667.
        float scaleW = 1;
        float scaleH = 1;
        float bmpWidth = bmpOrg.getWidth();
        float bmpHeight = bmpOrg.getHeight();

        scaleW = width / bmpWidth;
        scaleH = height / bmpHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap bmpResize = Bitmap.createBitmap(bmpOrg, 0, 0,
                bmpOrg.getWidth(), bmpOrg.getHeight(), matrix, true);

        return bmpResize;
    }

    private static Display getDisplay(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static int getDisplayWidth(Context context) {
        Display display = getDisplay(context);
        return display.getWidth();
    }

    public static File bitmapToFile(Context context, Bitmap bitmap) {
        // Every call writes to the same path, replacing the previous image.
        String path = SHARE_IMAGE_FOLDER + "/" + SHARE_IMAGE_NAME;

        File file = new File(SHARE_IMAGE_FOLDER);
// Don't forget to check if the directory exists.
// If you don't, the following line will throw an exception.
        if (file.exists() == false) {
            file.mkdirs();
        }
        // The stream is closed whether compressing succeeds or throws.
        try (FileOutputStream fileOutputStream = new FileOutputStream(path)) {
            // PNG is lossless, so quality 100 has no effect; any exception opening or writing
            // returns null, which the caller turns into a resource URI.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
        } catch (Exception e) {
            return null;
        }

        return new File(path);
    }
}
