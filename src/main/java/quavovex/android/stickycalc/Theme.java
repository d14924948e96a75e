/*
 * Maps a theme number to the drawable and text-colour resources of the main screen. Each themed
 * lookup indexes a parallel two-entry array, so the number must be 0 or 1, or the lookup throws
 * ArrayIndexOutOfBoundsException. The delete, share and copy images ignore the number and are
 * shared by both themes.
 */
package quavovex.android.stickycalc;

import android.graphics.Color;

/**
 * The look of each theme, indexed by the theme number stored under THEME_KEY_CHECKE. Theme 0 is
 * the default; the help screen lists the themes by the names in R.array.help_theme_names.
 */
public class Theme {
    /**
     * Every array keeps the same order, theme 0 then theme 1. A new theme needs an entry in each
     * array, or the lookups that still have two entries throw for it.
     */
    private static final int[] BACKGROUND = {R.drawable.theme0_background, R.drawable.theme1_background};
    private static final int[] POW = {R.drawable.theme0_btn_pow, R.drawable.theme1_btn_pow};
    private static final int[] FUNC = {R.drawable.theme0_btn_func, R.drawable.theme1_btn_func};
    private static final int[] FUNCD = {R.drawable.theme0_btn_funcd, R.drawable.theme1_btn_funcd};
    private static final int[] NUM = {R.drawable.theme0_btn_num, R.drawable.theme1_btn_num};
    private static final int[] HELP = {R.drawable.theme0_btn_help, R.drawable.theme1_btn_help};
    private static final int[] STICKY_INPUT = {R.drawable.theme0_sticky_input, R.drawable.theme1_sticky_input};
    private static final int[] STICKY_POINT = {R.drawable.theme0_sticky, R.drawable.theme1_sticky};
    private static final int[] STICKY_MOVE = {R.drawable.theme0_sticky_move, R.drawable.theme1_sticky_move};
    /**
     * Text colours are ARGB ints. Only the number-key text differs between the two themes, and
     * that is what the theme test checks on the 1 key after switching.
     */
    private static final int[] POW_TXT = {Color.WHITE, Color.WHITE};
    private static final int[] FUNC_TXT = {Color.WHITE, Color.WHITE};
    private static final int[] NUM_TXT = {0xFF212121, Color.WHITE};
    private static final int[] OPTION_TXT = {Color.WHITE, Color.WHITE};

    public static int getBackgroundId(int theme) {
        // Example: getBackgroundId(1) returns theme1_background, the resource the theme test
        // expects on the main background after row 1 is picked.
        return BACKGROUND[theme];
    }

    public static int getPowResId(int theme) {
        return POW[theme];
    }

    public static int getFuncResId(int theme) {
        return FUNC[theme];
    }

    public static int getFuncdResId(int theme) {
        return FUNCD[theme];
    }

    public static int getNumResId(int theme) {
        return NUM[theme];
    }

    public static int getHelpResId(int theme) {
        return HELP[theme];
    }

    public static int getStickyInputResId(int theme) {
        return STICKY_INPUT[theme];
    }

    public static int getStickyPointResId(int theme) {
        return STICKY_POINT[theme];
    }

    public static int getStickyMoveResId(int theme) {
        return STICKY_MOVE[theme];
    }

    /**
     * The theme argument is unused, so these six getters return the same drawable for any number,
     * even one out of range.
     */
    public static int getDelResId(int theme) {
        return R.drawable.sticky_delete;
    }

    public static int getDelOnResId(int theme) {
        return R.drawable.sticky_delete_on;
    }

    public static int getShareResId(int theme) {
        return R.drawable.sticky_share;
    }

    public static int getShareOnResId(int theme) {
        return R.drawable.sticky_share_on;
    }

    public static int getCopyResId(int theme) {
        return R.drawable.sticky_copy;
    }

    public static int getCopyOnResId(int theme) {
        return R.drawable.sticky_copy_on;
    }

    public static int getPowTxtColor(int theme) {
        return POW_TXT[theme];
    }

    public static int getFuncTxtColor(int theme) {
        return FUNC_TXT[theme];
    }

    public static int getNumTxtColor(int theme) {
        return NUM_TXT[theme];
    }

    public static int getOptionTxtColor(int theme) {
        return OPTION_TXT[theme];
    }
}
