/*
 * Drives the calculator activity under Robolectric through AppDriver, which launches it and types
 * key strings: digits, '.', '+', '-', '*', '/', '=', '<' for back, '~' for sign and 'C' for clear.
 * Most tests check display() after a key sequence, while one checks shown(), the text as formatted
 * on screen. Toast checks read ShadowToast for the latest toast.
 */
package quavovex.android.stickycalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickyCalcActivityTest {
    @Test
    public void launchShowsKeypadBoardAndThemeAndComputes() {
        AppDriver app = new AppDriver();
        // The background is matched by the drawable resource it was created from, which pins theme
        // 0 at launch.
        assertEquals(R.drawable.theme0_background,
                shadowOf(app.activity.findViewById(R.id.rl_main_background).getBackground()).getCreatedFromResId());
        assertEquals("÷", ((Button) app.activity.findViewById(R.id.btn_div)).getText().toString());
        app.type("12+30=");
        assertEquals("42", app.display());
    }

    @Test
    public void digitsDotBackSignAndClear() {
        AppDriver app = new AppDriver().type("12.5");
        assertEquals("12.5", app.display());
        app.type("<");
        assertEquals("12", app.display());
        // The sign key keeps the typed text, so later digits go on the number as typed.
        app.type("~3");
        assertEquals("-123", app.display());
        app.type("~");
        assertEquals("123", app.display());
        // A lone sign left by the back key on a negative becomes 0.
        app.type("~<<");
        // Trace: "123" then '~' gives "-123", and two backs leave "-1".
        assertEquals("-1", app.display());
        app.type("<");
        assertEquals("0", app.display());
        app.type("7C");
        assertEquals("0", app.display());
    }

    @Test
    public void operatorsChainAndChange() {
        // Pressing '*' evaluates the pending 2+3 first, so 5 shows and then 5*4 gives 20.
        AppDriver app = new AppDriver().type("2+3*");
        assertEquals("5", app.display());
        app.type("4=");
        assertEquals("20", app.display());
        // A second operator before any new digit only replaces the pending one.
        app.type("C6+-1=");
        assertEquals("5", app.display());
        app.type("C7/2=");
        // Division keeps a fraction: 7/2 shows 3.5, not 3.
        assertEquals("3.5", app.display());
    }

    @Test
    public void divisionByZeroToastsAndShowsZero() {
        AppDriver app = new AppDriver().type("1/0=");
        assertEquals("0", app.display());
        assertEquals(app.activity.getString(R.string.toast_arithmetic_exception), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thirteenthDecimalPlaceIsRefused() {
        AppDriver app = new AppDriver().type("0.123456789012");
        // Twelve fraction digits are taken without any toast, and the thirteenth is dropped with a
        // toast.
        assertEquals(null, ShadowToast.getLatestToast());
        app.type("3");
        assertEquals("0.123456789012", app.display());
        assertEquals(app.activity.getString(R.string.toast_max_after_decimal_point), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void keyThatMakesTheNumberTooLongIsIgnored() {
        // Sixteen digits are typed but only fifteen remain, so the last key is ignored silently.
        AppDriver app = new AppDriver().type("1234567890123456");
        assertEquals("123456789012345", app.display());
    }

    @Test
    public void displayGroupsDigitsAndKeepsTheTypedFraction() {
        AppDriver app = new AppDriver().type("1.0");
        // shown() keeps trailing zeros as typed, and a grouped whole number gets a trailing dot.
        assertEquals("1.0", app.shown());
        assertEquals("0.50", app.type("C0.50").shown());
        assertEquals("1,234,567.", app.type("C1234567").shown());
        assertEquals("1,234.5", app.type("C1234.5").shown());
    }
}
