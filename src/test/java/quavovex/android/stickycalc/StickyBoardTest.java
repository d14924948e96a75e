/*
 * Exercises the sticky board by touch. Dragging the display onto the board makes a stored sticky,
 * and dragging a sticky back onto the display returns its value. Drops on the copy, share and
 * delete targets act on the dragged value. Results are checked both in the display text and in the
 * database rows that AppDriver.stored reads.
 */
package quavovex.android.stickycalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickyBoardTest {
    /**
     * Board points clear of the display and of the three targets, where a dropped display becomes
     * a sticky.
     */
    private static final float[] SPOT = {160, 100};
    private static final float[] OTHER_SPOT = {100, 40};

    @Test
    public void displayDroppedOnBoardStaysStoredAndComesBackAfterRestart() {
        AppDriver app = new AppDriver().type("42").drag(AppDriver.DISPLAY, SPOT);
        // The drop moves the value onto a sticky and resets the display to 0.
        assertEquals("0", app.display());
        List<StickyData> rows = app.stored();
        assertEquals(1, rows.size());
        assertEquals("42", rows.get(0).getStickyNum());
        // Destroying the activity before a fresh launch shows that the sticky comes back from
        // storage, not from memory.
        app.controller.pause().stop().destroy();

        AppDriver again = new AppDriver();
        again.drag(SPOT, AppDriver.DISPLAY);
        assertEquals("42", again.display());
    }

    @Test
    public void stickyDroppedOnDisplayGivesItsValue() {
        AppDriver app = new AppDriver().type("7").drag(AppDriver.DISPLAY, SPOT).type("5");
        // 150, 190 lies inside the display area, x 20-300 and y 172-228. The sticky's 7 replaces
        // the typed 5 rather than joining it, and the sticky's row is removed.
        app.drag(SPOT, 150, 190);
        assertEquals("7", app.display());
        assertEquals(0, app.stored().size());
    }

    @Test
    public void deleteTargetRemovesStickyAndDisplayValue() {
        AppDriver app = new AppDriver().type("8").drag(AppDriver.DISPLAY, SPOT);
        app.drag(SPOT, AppDriver.DELETE);
        assertEquals(0, app.stored().size());
        // SPOT is empty after the delete, so this drag picks nothing up and the typed 3 stays.
        app.type("3").drag(SPOT, AppDriver.DISPLAY);
        assertEquals("3", app.display());

        // The display itself can be deleted too, which leaves 0 and stores nothing.
        app.drag(AppDriver.DISPLAY, AppDriver.DELETE);
        assertEquals("0", app.display());
        assertEquals(0, app.stored().size());
    }

    @Test
    public void copyTargetMakesTwoStickies() {
        AppDriver app = new AppDriver().type("9").drag(AppDriver.DISPLAY, AppDriver.COPY);
        List<StickyData> rows = app.stored();
        assertEquals(2, rows.size());
        assertEquals("9", rows.get(0).getStickyNum());
        assertEquals("9", rows.get(1).getStickyNum());
        // A later tap on a sticky puts it back as one sticky, not two.
        app.tap(rows.get(0).getStickyLeft() + 5, rows.get(0).getStickyTop() + 5);
        assertEquals(2, app.stored().size());
    }

    @Test
    public void shareTargetKeepsStickyAndCopiesItsValue() {
        AppDriver app = new AppDriver().type("1234").drag(AppDriver.DISPLAY, AppDriver.SHARE);
        assertEquals(1, app.stored().size());
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the share list puts the raw value, without grouping, on the clipboard and
        // shows a toast.
        shadowOf(list).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.activity.getString(R.string.toast_text_copied_to_clipboard), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void shareTargetSendsValueToAnInstalledApp() throws Exception {
        AppDriver app = new AppDriver();
        ComponentName target = installShareTarget(app.activity, "com.whatsapp");
        app.type("1234").drag(AppDriver.DISPLAY, AppDriver.SHARE);
        // Item 0 opens the grid of share targets as a dialog fragment.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.idle();

        // The grid outlives the activity being recreated, as on a rotation.
        app.controller.recreate();
        // The fragment is fetched from the recreated activity, where it was restored under the tag
        // "dialog".
        DialogShareIntent grid = (DialogShareIntent) app.controller.get().getSupportFragmentManager().findFragmentByTag("dialog");
        ViewGroup cell = grid.getDialog().findViewById(1000);
        cell.getChildAt(2).performClick();
        Intent sent = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(target, sent.getComponent());
        // The text carries the value as formatted for showing, so 1234 appears as "1,234.", not as
        // the raw input.
        assertEquals(app.activity.getString(R.string.dialog_copy_text, "1,234.", "https://app-site.example/home"),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // Under a Japanese locale the Japanese share image is sent.
        String image = ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertEquals(BitmapFactory.decodeResource(app.activity.getResources(), R.mipmap.share_qr_jp).getPixel(0, 0),
                BitmapFactory.decodeFile(image).getPixel(0, 0));
    }

    @Test
    public void totalMovesEveryStickyIntoTheDisplay() {
        AppDriver app = new AppDriver().type("5").drag(AppDriver.DISPLAY, SPOT);
        app.type("0.25").drag(AppDriver.DISPLAY, OTHER_SPOT);
        // With 5 and 0.25 on the board and 3 in the display, total gives 5 + 0.25 + 3 = 8.25;
        // idling lets the stickies' moves finish.
        app.type("3").press(R.id.btn_total);
        AppDriver.idle();
        assertEquals("8.25", app.display());
        // Every sticky is used up, so SPOT is empty and the drag below leaves 8.25 unchanged.
        assertEquals(0, app.stored().size());
        app.drag(SPOT, AppDriver.DISPLAY);
        assertEquals("8.25", app.display());
    }

    static ComponentName installShareTarget(Context context, String pkg) throws Exception {
        ComponentName target = new ComponentName(pkg, pkg + ".Share");
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        packages.addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(target, filter);
        return target;
    }
}
