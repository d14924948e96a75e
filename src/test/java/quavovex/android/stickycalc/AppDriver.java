package quavovex.android.stickycalc;

import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts StickyCalcActivity as a device does (laid out and focused) and drives its keys and its
 * sticky board. The board is 320 x 238 here: the display spans x 20-300, y 172-228, and the
 * copy, share and delete targets sit at the top right, x 170-220, 220-270 and 270-320.
 */
class AppDriver {
    static final float[] DISPLAY = {160, 200};
    static final float[] DELETE = {300, 20};
    static final float[] SHARE = {245, 20};
    static final float[] COPY = {195, 20};

    private static final int[] DIGITS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    private static final int[] KEYS = {R.id.btn_dot, R.id.btn_add, R.id.btn_sub, R.id.btn_mul, R.id.btn_div,
            R.id.btn_equ, R.id.btn_back, R.id.btn_minus, R.id.btn_ac};

    final ActivityController<StickyCalcActivity> controller;
    final StickyCalcActivity activity;
    final StickyView board;

    AppDriver() {
        controller = Robolectric.buildActivity(StickyCalcActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        board = activity.findViewById(R.id.fv_stickyview);
        press(R.id.btn_ac);
    }

    AppDriver press(int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        return this;
    }

    /** Types keys: digits, '.', '+', '-', '*', '/', '=', '<' (back), '~' (sign), 'C' (AC). */
    AppDriver type(String keys) {
        for (char key : keys.toCharArray()) {
            int index = "0123456789.+-*/=<~C".indexOf(key);
            press(index < 10 ? DIGITS[index] : KEYS[index - 10]);
        }
        return this;
    }

    String display() {
        return board.getInputText();
    }

    String shown() {
        return board.getFormatInput(board.getInputText());
    }

    /** Drags from one point of the board to another and lets its animation finish. */
    AppDriver drag(float[] from, float... to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
        idle();
        return this;
    }

    /** Touches a point of the board and lifts there without any move. */
    AppDriver tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, new float[] {x, y});
        touch(MotionEvent.ACTION_UP, new float[] {x, y});
        idle();
        return this;
    }

    private void touch(int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
    }

    List<StickyData> stored() {
        DaoSticky dao = new DaoSticky(activity);
        SQLiteDatabase db = dao.getWritableDatabase();
        List<StickyData> rows = dao.readDbByUpdate(db);
        db.close();
        return rows;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
