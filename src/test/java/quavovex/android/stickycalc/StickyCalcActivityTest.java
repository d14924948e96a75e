package quavovex.android.stickycalc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StickyCalcActivityTest {
    @Test
    public void launchShowsKeypadBoardAndComputes() {
        StickyCalcActivity activity = Robolectric.buildActivity(StickyCalcActivity.class).setup().windowFocusChanged(true).get();
        StickyView board = activity.findViewById(R.id.fv_stickyview);
        activity.findViewById(R.id.btn_ac).performClick();
        for (int id : new int[]{R.id.btn_1, R.id.btn_2, R.id.btn_add, R.id.btn_3, R.id.btn_0, R.id.btn_equ}) {
            activity.findViewById(id).performClick();
        }
        assertEquals("42", board.getInputText());
        assertEquals("42.", board.getFormatInput(board.getInputText()));
    }
}
