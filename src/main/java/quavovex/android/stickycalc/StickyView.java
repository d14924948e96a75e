/*
 * Implements a drag-and-drop calculator surface with three parts: a number display at the bottom
 * centre, numeric sticky notes above it, and delete, share and copy buttons in the top-right
 * corner. Pressing the display or a sticky lifts its number into a floating image that follows the
 * finger. On release, the image slides into the display and replaces its value, fades into the
 * delete button, or becomes a new sticky; over share this also opens a share dialog, and over copy
 * it makes two stickies. clickCalcAll animates every sticky into the display and adds their values
 * to it with BigDecimal, while each sticky change is written to a SQLite table through DaoSticky.
 * setSize must run after measurement and before any touch, since it builds the bitmaps, rectangles
 * and paints that everything else reads.
 */
package quavovex.android.stickycalc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The view paints everything itself in onDraw, which allocates Rect objects on each frame; the
 * annotation silences the lint check for allocations in draw code.
 */
@SuppressLint("DrawAllocation")
public class StickyView extends ImageView {

    private Context mContext;
    private DecimalFormat formatterKanma;
    private DecimalFormat formatterNoKanma;

    private AudioManager mAudioManager;

    private int mTheme;
    private int measureSpecW, measureSpecH;

    /**
     * The layout sizes below are design units for a 320-wide view, and getFitSize scales them to
     * the measured width; at 720 px wide, the 280-unit input becomes 630 px.
     */
    private final int VIEW_WIDTH = 320;
    private final int S_INPUT_MARGIN_LR = 20;
    private final int S_INPUT_MARGIN_BOM = 10;
    private final int S_INPUT_WIDTH = 280;
    private final int S_INPUT_HEIGHT = 56;
    private final int S_INPUT_TEXT_DEF = 28;
    private final int S_MOVE_WIDTH = 280;
    private final int S_MOVE_HEIGHT = 56;
    private final float S_FUSEN_RATE = 0.5714286f;
    private final int S_FUSEN_WIDTH = 160;
    private final int S_FUSEN_HEIGHT = 32;
    private final int S_FUSEN_TEXT_DEF = 16;
    private final int S_DEL_SIZE = 50;
    private final int S_SHARE_SIZE = 50;
    private final int S_COPY_SIZE = 50;
    /**
     * These start at the design sizes and setSize replaces them with the scaled sizes; they are
     * the starting font sizes that setFontSize shrinks from.
     */
    private int S_INPUT_TEXT = S_INPUT_TEXT_DEF;
    private int S_FUSEN_TEXT = S_FUSEN_TEXT_DEF;

    /**
     * Holds the stickies on screen in draw order: later entries are drawn on top and are hit first
     * on ACTION_DOWN. Each entry has a row in the sticky table, kept in step by the add and remove
     * helpers.
     */
    private List<StickyData> points = new ArrayList<StickyData>();
    private Paint paintBmp = new Paint();
    private Paint paintSticky = new Paint();
    private Paint paintMove = new Paint();
    /**
     * moveSticky sets this once a sticky lies wholly inside the input image, which tells
     * stickyHandler to sum and stop; only a sticky drop in onTouchEvent sets it back to false.
     */
    private boolean clearAll = false;

    private Bitmap mInputBmp = null;
    /**
     * Holds the raw number shown in the input image. Grouping separators are added only when it is
     * drawn or measured, and BigDecimal parses this raw form when stickies are summed.
     */
    private String mInputText = "0";

    /**
     * Holds the latest finger position during a drag, or the animated position while a handler
     * moves the image.
     */
    private final Point movePoint = new Point();
    /**
     * Offset from movePoint to the floating image's top-left corner, fixed on ACTION_DOWN so the
     * image keeps its grab point under the finger.
     */
    private float moveLeft = 0;
    private float moveTop = 0;

    /**
     * mMoveBmp is non-null while a value is being dragged or animated; the button highlights,
     * onDraw and ACTION_UP all test it.
     */
    private Bitmap mStickyBmp = null;
    private Bitmap mMoveBmp = null;
    private String mMoveText = "0";

    private Bitmap mDelBmp = null;
    private Bitmap mDelOnBmp = null;
    /**
     * The three highlight flags are recomputed on every ACTION_MOVE from the finger position, and
     * ACTION_UP uses them to choose the drop action.
     */
    private boolean bDelBmpOn = false;

    private Bitmap mShareBmp = null;
    private Bitmap mShareOnBmp = null;
    private boolean bShareBmpOn = false;

    private Bitmap mCopyBmp = null;
    private Bitmap mCopyOnBmp = null;
    private boolean bCopyBmpOn = false;

    /**
     * Input image rectangle in view pixels, set by setSize; it serves the drop overlap test and is
     * the target of the slide and gather animations.
     */
    private float inputLeft = 0;
    private float inputTop = 0;
    private float inputRight = 0;
    private float inputBottom = 0;

    /**
     * Button rectangles: delete sits in the top-right corner, share to its left and copy to the
     * left of share, all on the top edge.
     */
    private float deleteLeft = 0;
    private float deleteTop = 0;
    private float deleteRight = 0;
    private float deleteBottom = 0;

    private float shareLeft = 0;
    private float shareTop = 0;
    private float shareRight = 0;
    private float shareBottom = 0;

    private float copyLeft = 0;
    private float copyTop = 0;
    private float copyRight = 0;
    private float copyBottom = 0;

    /**
     * Per-tick step of an automatic slide, one tenth of the remaining centre-to-centre distance;
     * clickCalcAll also overwrites it while computing sticky speeds.
     */
    private float lengthX = 0;
    private float lengthY = 0;

    /**
     * Delay in milliseconds between animation ticks.
     */
    private final int HANDLER_TIME = 20;
    /**
     * isMaxTextLength reports any text longer than this many characters as too long, without
     * measuring it.
     */
    private final int MAX_TEXT_LENGTH = 15;

    /**
     * True while a handler animation runs; onTouchEvent swallows touches until the handler clears
     * it.
     */
    private boolean isAutoMove = false;
    /**
     * Whether button drops play a sound; setViewContext reads it once from preferences.
     */
    private boolean isPlaySound = false;

    /**
     * Each constructor only records the context through setViewContext; bitmaps, layout and paints
     * come later from setSize.
     */
    public StickyView(Context context) {
        super(context);
        setViewContext(context);
    }

    public StickyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setViewContext(context);
    }

    public StickyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewContext(context);
    }

    /**
     * Keeps the context for dialogs and resources, gets the audio service for click sounds, and
     * reads the sound preference, which defaults to on.
     */
    public void setViewContext(Context context) {
        mContext = context;
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        isPlaySound = SharePrefs.getBoolean(context, "KEY_EFFICT_SOUND", true);
    }

    /**
     * Records the measured size. setSize and every layout formula work from these values, so the
     * layout computed in setSize does not follow a later size change.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureSpecW = MeasureSpec.getSize(widthMeasureSpec);
        measureSpecH = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        //入力
        if (mInputBmp != null) {
            canvas.drawBitmap(mInputBmp, inputLeft, inputTop, paintBmp);

            // Text bounds are taken for the raw text at paintBmp's current size; the text height
            // sets the right padding and the vertical centring.
            Rect rect = new Rect();
            paintBmp.getTextBounds(mInputText, 0, mInputText.length(), rect);//表示画像の縦幅
            // paintBmp is right-aligned, so x is the input image's right edge less half the text
            // height. y puts the baseline half the leftover height above the image bottom: an
            // input 56 high with text 20 tall gives a baseline 18 px above the bottom.
            canvas.drawText(
                    getFormatInput(mInputText),
                    (measureSpecW + mInputBmp.getWidth() - rect.height()) / 2,
                    measureSpecH - getFitSize(S_INPUT_MARGIN_BOM) - (mInputBmp.getHeight() - rect.height()) / 2,
                    paintBmp
            );
        }

        //計算される付箋
        for (StickyData point : points) {
            canvas.drawBitmap(
                    mStickyBmp,
                    point.getStickyLeft(),
                    point.getStickyTop(),
                    paintSticky
            );
            // Each sticky stores the font size fitted when it was dropped, so the shared paint is
            // set per sticky before measuring.
            paintSticky.setTextSize(point.getStickyFont());

            Rect rect = new Rect();
            paintSticky.getTextBounds(point.getStickyNum(), 0, point.getStickyNum().length(), rect);//表示画像の縦幅
            // Uses the same right-aligned scheme inside the sticky: the right edge less half the
            // text height, with the baseline centred vertically.
            canvas.drawText(
                    getFormatInput(point.getStickyNum()),
                    point.getStickyLeft() + mStickyBmp.getWidth() - (rect.height() / 2),
                    point.getStickyTop() + (mStickyBmp.getHeight() + rect.height()) / 2,
                    paintSticky
            );
        }

        //削除
        if (mDelBmp != null && mDelOnBmp != null) {
            // The pressed image shows only while something is being dragged over the button.
            if (bDelBmpOn == true && mMoveBmp != null)
                canvas.drawBitmap(mDelOnBmp, deleteLeft, deleteTop, paintBmp);
            else
                canvas.drawBitmap(mDelBmp, deleteLeft, deleteTop, paintBmp);
        }

        //共有
        if (mShareBmp != null && mShareOnBmp != null) {
            if (bShareBmpOn == true && mMoveBmp != null)
                canvas.drawBitmap(mShareOnBmp, shareLeft, shareTop, paintBmp);
            else
                canvas.drawBitmap(mShareBmp, shareLeft, shareTop, paintBmp);
        }

        //複写
        if (mCopyBmp != null && mCopyOnBmp != null) {
            if (bCopyBmpOn == true && mMoveBmp != null)
                canvas.drawBitmap(mCopyOnBmp, copyLeft, copyTop, paintBmp);
            else
                canvas.drawBitmap(mCopyBmp, copyLeft, copyTop, paintBmp);
        }

        //画像移動
        if (mMoveBmp != null) {
            // The floating image is drawn last so it sits above the stickies and buttons; its
            // top-left is the finger position less the grab offset.
            canvas.drawBitmap(mMoveBmp, movePoint.x - moveLeft, movePoint.y - moveTop, paintMove);

            Rect rect = new Rect();
            paintMove.getTextBounds(mMoveText, 0, mMoveText.length(), rect);//表示画像の縦幅
            canvas.drawText(
                    getFormatInput(mMoveText),
                    movePoint.x + mMoveBmp.getWidth() - moveLeft - (rect.height() / 2),
                    movePoint.y - moveTop + (mInputBmp.getHeight() + rect.height()) / 2,
                    paintMove
            );
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first for the view's default handling; its result is ignored, and this method
        // always returns true so the gesture keeps coming here.
        super.onTouchEvent(event);
        // While an animation owns movePoint, touches are swallowed so they cannot start a new drag
        // mid-flight.
        if (isAutoMove) return true;

        switch (event.getAction()) {
            // Touching the input image lifts its value; otherwise the topmost sticky under the
            // finger is picked up. Touching empty space leaves mMoveBmp null, so MOVE and UP then
            // only update the flags and redraw. mInputBmp is read unconditionally here, so setSize
            // must already have run.
            case MotionEvent.ACTION_DOWN:
                movePoint.x = event.getX();
                movePoint.y = event.getY();
                //表示画像の場合
                if (movePoint.x > (measureSpecW - mInputBmp.getWidth()) / 2 &&
                        movePoint.x < (measureSpecW + mInputBmp.getWidth()) / 2 &&
                        movePoint.y > measureSpecH - mInputBmp.getHeight() - getFitSize(S_INPUT_MARGIN_BOM) &&
                        movePoint.y < measureSpecH - getFitSize(S_INPUT_MARGIN_BOM)
                        ) {
                    // The floating image is decoded fresh for each drag and recycled when the drag
                    // ends.
                    mMoveBmp = BitmapFactory.decodeResource(getResources(), Theme.getStickyMoveResId(mTheme));
                    mMoveBmp = ImageManager.fitBmpResize(mMoveBmp, getFitSize(S_MOVE_WIDTH), getFitSize(S_MOVE_HEIGHT));
                    paintMove.setAlpha(255);
                    // The grab offset is measured from the input image's top-left, so the floating
                    // image starts exactly over the display.
                    moveLeft = movePoint.x - (measureSpecW - mInputBmp.getWidth()) / 2;
                    moveTop = movePoint.y - (measureSpecH - mInputBmp.getHeight() - getFitSize(S_INPUT_MARGIN_BOM));
                    mMoveText = mInputText;
                    paintMove.setTextSize(S_INPUT_TEXT);
                    setFontSize(paintMove, mMoveText, mMoveBmp.getWidth());

                    //すべて計算されるなので 表示画像のクリア
                    if (StickyCalcActivity.status == StickyCalcActivity.CALC_AC) {
                        // When the activity's status equals CALC_AC the display resets to 0 as its
                        // value is lifted; otherwise the display keeps its value and only a copy
                        // is dragged.
                        mInputText = "0";
                    }
                    // The font goes back to the default size before refitting, because setFontSize
                    // can only shrink it.
                    resetInputFontSize();
                    // A kept long text is fitted again to the input image.
                    setFontSize(paintBmp, mInputText, mInputBmp.getWidth());
                } else {
                    // Scans from the end because later stickies are drawn on top, so the visible
                    // one wins where stickies overlap; break stops after the first hit.
                    for (int i = points.size() - 1; i >= 0; i--) {
                        if (movePoint.x > points.get(i).getStickyLeft()
                                && movePoint.x < points.get(i).getStickyLeft() + mStickyBmp.getWidth()
                                && movePoint.y > points.get(i).getStickyTop()
                                && movePoint.y < points.get(i).getStickyTop() + mStickyBmp.getHeight()) {
                            //点をクリックの場合
                            mMoveBmp = BitmapFactory.decodeResource(getResources(), Theme.getStickyMoveResId(mTheme));
                            mMoveBmp = ImageManager.fitBmpResize(mMoveBmp, getFitSize(S_MOVE_WIDTH), getFitSize(S_MOVE_HEIGHT));
                            paintMove.setAlpha(255);
                            // The offset centres the larger floating image on the sticky that was
                            // picked. A floating image 280 wide over a 160-wide sticky, with the
                            // finger 30 px into the sticky, gives moveLeft 90.
                            moveLeft = movePoint.x - points.get(i).getStickyLeft()
                                    + (mMoveBmp.getWidth() - mStickyBmp.getWidth()) / 2;
                            moveTop = movePoint.y - points.get(i).getStickyTop()
                                    + (mMoveBmp.getHeight() - mStickyBmp.getHeight()) / 2;
                            mMoveText = points.get(i).getStickyNum();
                            paintMove.setTextSize(S_INPUT_TEXT);
                            setFontSize(paintMove, mMoveText, mMoveBmp.getWidth());

                            // The sticky leaves both the table and the list when picked up; a drop
                            // that leaves a sticky adds a new row with a new key, so a dragged
                            // sticky is never updated in place.
                            removeStickyDb(points.get(i).getStickyKey());
                            points.remove(i);
                            break;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The button highlights test the finger point, not the floating image, and turn on
                // only while dragging; the delete test uses the view's right edge, which equals
                // deleteRight.
                movePoint.x = event.getX();
                movePoint.y = event.getY();

                //削除ボタン ON-OFF
                if (mMoveBmp != null
                        && movePoint.x < measureSpecW && movePoint.x > deleteLeft
                        && movePoint.y < deleteBottom && movePoint.y > deleteTop)
                    bDelBmpOn = true;
                else
                    bDelBmpOn = false;

                //共有ボタン ON-OFF
                if (mMoveBmp != null
                        && movePoint.x < shareRight && movePoint.x > shareLeft
                        && movePoint.y < shareBottom && movePoint.y > shareTop)
                    bShareBmpOn = true;
                else
                    bShareBmpOn = false;

                //複写ボタン ON-OFF
                if (mMoveBmp != null
                        && movePoint.x < copyRight && movePoint.x > copyLeft
                        && movePoint.y < copyBottom && movePoint.y > copyTop)
                    bCopyBmpOn = true;
                else
                    bCopyBmpOn = false;

                //X方向画面からはみ出る際、規制する
                if (movePoint.x - moveLeft + (mInputBmp.getWidth() - mStickyBmp.getWidth()) / 2 < 0) {
                    // The clamps keep the sticky that a drop would create on screen. movePoint.x -
                    // moveLeft is the floating image's left, and adding half the width difference
                    // gives the new sticky's left. With moveLeft 50, input 280 and sticky 160, a
                    // finger at -20 would put that left at -10, so x becomes -10 and the left
                    // lands on 0. The Y clamps mirror this using heights.
                    movePoint.x = moveLeft - (mInputBmp.getWidth() - mStickyBmp.getWidth()) / 2;
                } else if (movePoint.x + (mInputBmp.getWidth() - moveLeft) - (mInputBmp.getWidth() - mStickyBmp.getWidth()) / 2 > measureSpecW) {
                    // On the right, the same footprint's right edge is held at the view width.
                    movePoint.x = measureSpecW - (mInputBmp.getWidth() - moveLeft) + (mInputBmp.getWidth() - mStickyBmp.getWidth()) / 2;
                }

                //Y方向画面からはみ出る際、規制する
                if (movePoint.y - moveTop + (mInputBmp.getHeight() - mStickyBmp.getHeight()) / 2 < 0)
                    movePoint.y = moveTop - (mInputBmp.getHeight() - mStickyBmp.getHeight()) / 2;
                else if (movePoint.y + (mInputBmp.getHeight() - moveTop) - (mInputBmp.getHeight() - mStickyBmp.getHeight()) / 2 > measureSpecH)
                    movePoint.y = measureSpecH - (mInputBmp.getHeight() - moveTop) + (mInputBmp.getHeight() - mStickyBmp.getHeight()) / 2;
                break;
            case MotionEvent.ACTION_UP:
                if (mMoveBmp != null) {
                    //移動画像の矩形
                    float l = movePoint.x - moveLeft;
                    // l, t, r and b form the floating image's rectangle. The branches below are
                    // tried in order, so overlapping the input image wins over any highlighted
                    // button.
                    float t = movePoint.y - moveTop;
                    float r = l + mMoveBmp.getWidth();
                    float b = t + mMoveBmp.getHeight();
                    if (l < inputRight
                            && r > inputLeft
                            && t < inputBottom
                            && b > inputTop) {
                        //「0」表示画像に入る場合、文字を入力する
                        //入力画像の中心点
                        float inputCenterX = (inputLeft + inputRight) / 2;
                        float inputCenterY = (inputTop + inputBottom) / 2;

                        // From here l and t are the floating image's centre. The step is a tenth
                        // of the centre-to-centre distance, so the slide takes about ten 20 ms
                        // ticks; 150 px away gives 15 px per tick.
                        l = (l + r) / 2;
                        t = (t + b) / 2;
                        lengthX = (inputCenterX - l) / 10;
                        lengthY = (inputCenterY - t) / 10;
                        // Set before the first message so touches stay blocked for the whole
                        // slide.
                        isAutoMove = true;
                        moveHandler.sendEmptyMessageDelayed(0, HANDLER_TIME);
                    } else if (bDelBmpOn && mMoveBmp != null) {
                        //「削除」ボタンをクリックの場合
                        Utils.playSoundEffect(mAudioManager, isPlaySound);
                        bDelBmpOn = false;

                        l = (l + r) / 2;
                        t = (t + b) / 2;
                        // Uses the same tenth-of-distance step, aimed at the delete button's
                        // centre.
                        lengthX = ((deleteLeft + deleteRight) / 2 - l) / 10;
                        lengthY = ((deleteTop + deleteBottom) / 2 - t) / 10;
                        isAutoMove = true;
                        deleteHandler.sendEmptyMessageDelayed(0, HANDLER_TIME);
                    } else if (bShareBmpOn && mMoveBmp != null) {
                        //「共有」ボタンをクリックの場合

                        Utils.playSoundEffect(mAudioManager, isPlaySound);
                        bShareBmpOn = false;

                        // The font is reset to the sticky default, then shrunk to fit the sticky
                        // width; the fitted size is stored with the sticky so onDraw can reuse it.
                        paintSticky.setTextSize(S_FUSEN_TEXT);
                        setFontSize(paintSticky, mMoveText, mStickyBmp.getWidth());
                        // The current time in milliseconds serves as both the table key and the
                        // update value.
                        Long now = Calendar.getInstance().getTimeInMillis();
                        StickyData data = new StickyData();
                        data.setStickyKey("" + now);
                        // l and t are still the floating image's top-left in this branch, so the
                        // new sticky is centred where the floating image was released.
                        data.setStickyLeft(l + (mMoveBmp.getWidth() - mStickyBmp.getWidth()) / 2);
                        data.setStickyTop(t + (mMoveBmp.getHeight() - mStickyBmp.getHeight()) / 2);
                        data.setStickyNum(mMoveText);
                        data.setStickyFont(paintSticky.getTextSize());
                        data.setStickyUpdate(now);
                        points.add(data);
                        addNewStickyDb(data.getStickyKey(), data.getStickyLeft(), data.getStickyTop(),
                                data.getStickyNum(), data.getStickyFont(), data.getStickyUpdate());
                        clearAll = false;
                        mMoveBmp.recycle();
                        mMoveBmp = null;

                        // The sticky is placed first; the dialog then offers to share the
                        // formatted value or copy the raw value.
                        showCopyDialog();
                    } else if (bCopyBmpOn && mMoveBmp != null) {
                        //「複写」ボタンをクリックの場合

                        Utils.playSoundEffect(mAudioManager, isPlaySound);
                        bCopyBmpOn = false;

                        paintSticky.setTextSize(S_FUSEN_TEXT);
                        setFontSize(paintSticky, mMoveText, mStickyBmp.getWidth());
                        Long now = Calendar.getInstance().getTimeInMillis();
                        StickyData data = new StickyData();
                        data.setStickyKey("" + now);
                        data.setStickyLeft(l + (mMoveBmp.getWidth() - mStickyBmp.getWidth()) / 2);
                        data.setStickyTop(t + (mMoveBmp.getHeight() - mStickyBmp.getHeight()) / 2);
                        data.setStickyNum(mMoveText);
                        data.setStickyFont(paintSticky.getTextSize());
                        data.setStickyUpdate(now);
                        points.add(data);

                        StickyData data2 = new StickyData();
                        // The second key is one millisecond later, so the two rows get different
                        // keys.
                        data2.setStickyKey("" + (now + 1));
                        data2.setStickyLeft(l + (mMoveBmp.getWidth() - mStickyBmp.getWidth()) / 2);
                        // The copy sits directly below the first sticky, one sticky height lower.
                        data2.setStickyTop(t + mStickyBmp.getHeight() + (mMoveBmp.getHeight() - mStickyBmp.getHeight()) / 2);
                        data2.setStickyNum(mMoveText);
                        data2.setStickyFont(paintSticky.getTextSize());
                        data2.setStickyUpdate(now);
                        points.add(data2);

                        addNewStickyDb(data.getStickyKey(), data.getStickyLeft(), data.getStickyTop(),
                                data.getStickyNum(), data.getStickyFont(), data.getStickyUpdate());
                        addNewStickyDb(data2.getStickyKey(), data2.getStickyLeft(), data2.getStickyTop(),
                                data2.getStickyNum(), data2.getStickyFont(), data2.getStickyUpdate());

                        clearAll = false;
                        mMoveBmp.recycle();
                        mMoveBmp = null;
                    } else {
                        // Released anywhere else, the value becomes a new sticky at that spot.
                        paintSticky.setTextSize(S_FUSEN_TEXT);
                        setFontSize(paintSticky, mMoveText, mStickyBmp.getWidth());
                        Long now = Calendar.getInstance().getTimeInMillis();
                        StickyData data = new StickyData();
                        data.setStickyKey("" + now);
                        data.setStickyLeft(l + (mMoveBmp.getWidth() - mStickyBmp.getWidth()) / 2);
                        data.setStickyTop(t + (mMoveBmp.getHeight() - mStickyBmp.getHeight()) / 2);
                        data.setStickyNum(mMoveText);
                        data.setStickyFont(paintSticky.getTextSize());
                        data.setStickyUpdate(now);
                        points.add(data);
                        addNewStickyDb(data.getStickyKey(), data.getStickyLeft(), data.getStickyTop(),
                                data.getStickyNum(), data.getStickyFont(), data.getStickyUpdate());
                        clearAll = false;
                        mMoveBmp.recycle();
                        mMoveBmp = null;
                    }
                }
                break;
        }
        // Redraws after every event so the highlights and the floating image track the finger.
        invalidate();
        return true;
    }

    /**
     * Builds a list dialog titled with the formatted value. Item 0 hands the formatted text to
     * DialogShareIntent, and item 1 puts the raw text on the clipboard and shows a toast. Both
     * items and the neutral button close the dialog by cancelling it, and mMoveText is read when
     * an item is clicked, not when the dialog is built.
     */
    @SuppressLint("NewApi")
    private void showCopyDialog() {
        final String items[] = {
                mContext.getString(R.string.dialog_copy_btn_share),
                mContext.getString(R.string.dialog_copy_btn_copy)
        };

        // The builder gets a light device-default dialog theme through a wrapping context.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog));
        builder.setTitle(
                mContext.getString(R.string.dialog_copy_message, getFormatInput(mMoveText)) + "\n" +
                        mContext.getString(R.string.dialog_copy_title)
        )
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                DialogShareIntent.showCopyDialog(mContext, getFormatInput(mMoveText));
                                break;
                            case 1:
                                Utils.textCopyToClipboard(mContext, mMoveText);
                                Toast.makeText(mContext, mContext.getString(R.string.toast_text_copied_to_clipboard), Toast.LENGTH_LONG).show();
                                break;
                        }
                        dialog.cancel();
                    }
                })
                .setNeutralButton(getResources().getText(R.string.dialog_copy_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    /**
     * Runs one gather tick: each sticky advances by the speed clickCalcAll gave it, and clearAll
     * turns true once any sticky lies fully within the input rectangle. With a speed of a fifth of
     * the distance, a sticky reaches the input centre after five ticks, where a 160x32 design-size
     * sticky fits inside the 280x56 input.
     */
    private void moveSticky() {
        for (StickyData data : points) {
            data.setStickyLeft(data.getStickyLeft() + data.getSpeedX());
            data.setStickyTop(data.getStickyTop() + data.getSpeedY());

            if (data.getStickyLeft() >= inputLeft
                    && data.getStickyLeft() + mStickyBmp.getWidth() <= inputLeft + mInputBmp.getWidth()
                    && data.getStickyTop() >= inputTop
                    && data.getStickyTop() + mStickyBmp.getHeight() <= inputTop + mInputBmp.getHeight()) {
                //入力画像に入る場合
                clearAll = true;
            }
        }
    }

    /**
     * Runs one slide tick, snapping each axis to its target once it is within 1.2 steps so float
     * rounding cannot carry it past. The target makes the floating image's left and top equal the
     * input's, while the step was aimed centre to centre; these agree because both images are
     * requested at the same 280x56 design size.
     */
    private void moveMove() {
        movePoint.x += lengthX;
        movePoint.y += lengthY;

        if (Math.abs(movePoint.x - moveLeft - inputLeft) <= Math.abs(lengthX * 1.2f)) {
            movePoint.x = inputLeft + moveLeft;
        }

        if (Math.abs(movePoint.y - moveTop - inputTop) <= Math.abs(lengthY * 1.2f)) {
            movePoint.y = inputTop + moveTop;
        }
    }

    /**
     * Does the same slide aimed at the delete button while the image alpha drops to 80 percent
     * each tick (255, 204, 163 and so on), fading the image out.
     */
    private void deleteMove() {
        //アルファー
        paintMove.setAlpha((int) (paintMove.getAlpha() * 0.8f));

        movePoint.x += lengthX;
        movePoint.y += lengthY;

        if (Math.abs(movePoint.x - moveLeft - deleteLeft) <= Math.abs(lengthX * 1.2f)) {
            movePoint.x = deleteLeft + moveLeft;
        }

        if (Math.abs(movePoint.y - moveTop - deleteTop) <= Math.abs(lengthY * 1.2f)) {
            movePoint.y = deleteTop + moveTop;
        }
    }

    /**
     * Drives the gather started by clickCalcAll. Each tick moves the stickies; once one has
     * arrived, every sticky's value, not only the arrived one, is added to the input. The list and
     * table are then emptied and the loop ends; otherwise the next tick is queued.
     */
    @SuppressLint("HandlerLeak")
    private final Handler stickyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveSticky();
            if (clearAll) {
                //「０」画像に入る付箋の値を入力する
                for (StickyData point : points) {
                    // Adds exactly with BigDecimal, and each partial sum is reformatted with up to
                    // 12 fraction digits; input 12 with stickies 3 and 4.5 gives 19.5.
                    BigDecimal bd = new BigDecimal(mInputText);
                    BigDecimal pd = new BigDecimal(point.getStickyNum());
                    mInputText = bigDecimalToString(bd.add(pd));
                }

                //フィットフォントサイズ
                setFontSize(paintBmp, mInputText, mInputBmp.getWidth());
                //すべき付箋をクリアする
                points = new ArrayList<StickyData>();
                removeAllStickyDb();
                //自動移動 OFF
                isAutoMove = false;
            } else {
                sendEmptyMessageDelayed(0, HANDLER_TIME);
            }
            invalidate();
        }
    };

    /**
     * Drives the slide into the input, which ends only when both axes have snapped; the dragged
     * value then replaces the input text and is refitted.
     */
    @SuppressLint("HandlerLeak")
    private final Handler moveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            moveMove();
            // Exact float equality works because moveMove assigns the target values directly when
            // snapping.
            if (movePoint.x == inputLeft + moveLeft && movePoint.y == inputTop + moveTop) {
                //入力画像に入れる場合、文字を置き換える
                mInputText = mMoveText;
                //フィットフォントサイズ
                setFontSize(paintBmp, mInputText, mInputBmp.getWidth());
                mMoveBmp.recycle();
                mMoveBmp = null;

                //自動移動 OFF
                isAutoMove = false;
            } else {
                sendEmptyMessageDelayed(0, HANDLER_TIME);
            }
            invalidate();
        }
    };

    @SuppressLint("HandlerLeak")
    private final Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            deleteMove();
            if (movePoint.x != deleteLeft + moveLeft && movePoint.y != deleteTop + moveTop) {
                sendEmptyMessageDelayed(0, HANDLER_TIME);
            } else {
                //「削除」ボタンに入る
                mMoveBmp.recycle();
                mMoveBmp = null;

                //自動移動 OFF
                isAutoMove = false;
            }
            invalidate();
        }
    };

    /**
     * Gives each sticky a speed of one fifth of its centre-to-centre distance to the input, so 200
     * px left of it gives +40 per tick, then starts the handler. With no stickies nothing happens
     * and touches stay enabled.
     */
    public void clickCalcAll() {
        if (points.size() > 0) {
            for (StickyData point : points) {
                float l = (point.getStickyLeft() + point.getStickyLeft() + mStickyBmp.getWidth()) / 2;
                float t = (point.getStickyTop() + point.getStickyTop() + mStickyBmp.getHeight()) / 2;
                float l2 = (inputLeft + inputRight) / 2;
                float t2 = (inputTop + inputBottom) / 2;
                lengthX = (l2 - l) / 5;
                lengthY = (t2 - t) / 5;
                point.setSpeedX(lengthX);
                point.setSpeedY(lengthY);
            }
            isAutoMove = true;
            stickyHandler.sendEmptyMessageDelayed(0, HANDLER_TIME);
        }
    }

    /**
     * Decodes the theme bitmaps and scales them to the measured width, then places the input at
     * the bottom centre and the buttons at the top right. It also builds right-aligned paints with
     * the given typeface, creates both number formats and reloads the stickies from the table.
     * Everything else reads these fields, so this must run after measurement.
     */
    public void setSize(Typeface typeface, int theme) {
        mTheme = theme;

        //入力
        mInputBmp = BitmapFactory.decodeResource(getResources(), Theme.getStickyInputResId(mTheme));
        mInputBmp = ImageManager.fitBmpResize(mInputBmp, getFitSize(S_INPUT_WIDTH), getFitSize(S_INPUT_HEIGHT));
        inputLeft = (measureSpecW - mInputBmp.getWidth()) / 2;
        // The input's bottom edge sits one scaled margin above the view bottom; in a 720x1280
        // view, a resized input 126 high with a 22.5 margin gives a top of 1131.5.
        inputTop = measureSpecH - mInputBmp.getHeight() - getFitSize(S_INPUT_MARGIN_BOM);
        inputRight = inputLeft + mInputBmp.getWidth();
        inputBottom = inputTop + mInputBmp.getHeight();

        //付箋
        mStickyBmp = BitmapFactory.decodeResource(getResources(), Theme.getStickyPointResId(mTheme));
        mStickyBmp = ImageManager.fitBmpResize(mStickyBmp, getFitSize(S_FUSEN_WIDTH), getFitSize(S_FUSEN_HEIGHT));

        // 削除
        mDelBmp = BitmapFactory.decodeResource(getResources(), Theme.getDelResId(mTheme));
        mDelBmp = ImageManager.fitBmpResize(mDelBmp, getFitSize(S_DEL_SIZE), getFitSize(S_DEL_SIZE));
        mDelOnBmp = BitmapFactory.decodeResource(getResources(), Theme.getDelOnResId(mTheme));
        mDelOnBmp = ImageManager.fitBmpResize(mDelOnBmp, getFitSize(S_DEL_SIZE), getFitSize(S_DEL_SIZE));

        // 共有
        mShareBmp = BitmapFactory.decodeResource(getResources(), Theme.getShareResId(mTheme));
        mShareBmp = ImageManager.fitBmpResize(mShareBmp, getFitSize(S_SHARE_SIZE), getFitSize(S_SHARE_SIZE));
        mShareOnBmp = BitmapFactory.decodeResource(getResources(), Theme.getShareOnResId(mTheme));
        mShareOnBmp = ImageManager.fitBmpResize(mShareOnBmp, getFitSize(S_SHARE_SIZE), getFitSize(S_SHARE_SIZE));

        // 複写
        mCopyBmp = BitmapFactory.decodeResource(getResources(), Theme.getCopyResId(mTheme));
        mCopyBmp = ImageManager.fitBmpResize(mCopyBmp, getFitSize(S_COPY_SIZE), getFitSize(S_COPY_SIZE));
        mCopyOnBmp = BitmapFactory.decodeResource(getResources(), Theme.getCopyOnResId(mTheme));
        mCopyOnBmp = ImageManager.fitBmpResize(mCopyOnBmp, getFitSize(S_COPY_SIZE), getFitSize(S_COPY_SIZE));

        // The buttons are chained leftward from the right edge, each starting where the previous
        // one begins.
        deleteLeft = measureSpecW - mDelBmp.getWidth();
        deleteTop = 0;
        deleteRight = deleteLeft + mDelBmp.getWidth();
        deleteBottom = deleteTop + mDelBmp.getHeight();

        shareLeft = deleteLeft - mShareBmp.getWidth();
        shareTop = 0;
        shareRight = shareLeft + mShareBmp.getWidth();
        shareBottom = shareTop + mShareBmp.getHeight();

        copyLeft = shareLeft - mCopyBmp.getWidth();
        copyTop = 0;
        copyRight = copyLeft + mCopyBmp.getWidth();
        copyBottom = copyTop + mCopyBmp.getHeight();

        // The int cast truncates; at 720 px wide, 28 units become 63 and 16 units become 36.
        S_INPUT_TEXT = (int) getFitSize(S_INPUT_TEXT_DEF);
        S_FUSEN_TEXT = (int) getFitSize(S_FUSEN_TEXT_DEF);

        //Paint
        paintBmp = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintBmp.setTextAlign(Paint.Align.RIGHT);
        paintBmp.setTextSize(S_INPUT_TEXT);
        paintBmp.setColor(Theme.getNumTxtColor(mTheme));
        paintBmp.setTypeface(typeface);

        paintSticky = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintSticky.setTextAlign(Paint.Align.RIGHT);
        paintSticky.setTextSize(S_FUSEN_TEXT);
        paintSticky.setColor(Theme.getNumTxtColor(mTheme));
        paintSticky.setTypeface(typeface);

        paintMove = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintMove.setTextAlign(Paint.Align.RIGHT);
        paintMove.setTextSize(S_INPUT_TEXT);
        paintMove.setColor(Theme.getNumTxtColor(mTheme));
        paintMove.setTypeface(typeface);

        //digit separator
        formatterKanma = new DecimalFormat("###,###.############");
        formatterKanma.setDecimalSeparatorAlwaysShown(true);
        formatterNoKanma = new DecimalFormat("######.############");
        formatterNoKanma.setDecimalSeparatorAlwaysShown(false);

        setPoints();
        invalidate();
    }

    /**
     * Replaces points with the stored stickies in the order readDbByUpdate returns them, and that
     * order becomes the draw and pickup order.
     */
    private void setPoints() {
        DaoSticky mStickyDb = new DaoSticky(getContext());
        SQLiteDatabase readDB = mStickyDb.getWritableDatabase();
        points = mStickyDb.readDbByUpdate(readDB);
        readDB.close();
    }

    /**
     * Returns grouping-free text for a double, rounded to 12 fraction digits with no trailing
     * separator; 0.1 + 0.2 gives 0.3.
     */
    public String doubleToString(double db) {
        return formatterNoKanma.format(db);
    }

    public String bigDecimalToString(BigDecimal db) {
        return formatterNoKanma.format(db);
    }

    /**
     * Returns true when the text exceeds 15 characters, or when the grouped text at paintBmp's
     * current size is wider than the input image less one text height. Empty text is never too
     * long.
     */
    public boolean isMaxTextLength(String newText) {
        if (newText.length() > MAX_TEXT_LENGTH) {
            return true;
        }

        if (newText.length() == 0) {
            return false;
        }

        //桁区切りを入れてから文字の表示しきれないか？
        Rect rect = new Rect();
        newText = getFormatInput(newText);
        paintBmp.getTextBounds(newText, 0, newText.length(), rect);//表示画像の縦幅

        //表示画像の横幅-表示画像の縦幅 < 入力文字の横幅の場合
        if (mInputBmp.getWidth() - rect.height() < rect.width()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shrinks the paint 2 px at a time, recursing until the grouped text plus one text height of
     * padding fits the width; the size never drops below 2. Text that cannot be formatted is
     * measured as 0. With size 28, width 280 and text 300 wide and 20 tall, 260 < 300, so it tries
     * 26 and measures again. It never enlarges, so callers reset the size first.
     */
    public void setFontSize(Paint paint, String text, int width) {
        String newText;
        try {
            newText = getFormatInput(text);
        } catch (Exception e) {
            newText = "0";
        }
        Rect rect = new Rect();
        paint.getTextBounds(newText, 0, newText.length(), rect);//表示画像の縦幅

        //表示画像の横幅-表示画像の縦幅 < 入力文字の横幅の場合
        if (width - rect.height() < rect.width()) {
            float size = paint.getTextSize();
            size = size - 2;//フォントサイズ-2
            size = size < 2 ? 2 : size;
            paint.setTextSize(size);
            setFontSize(paint, text, width);
        }
    }

    public void setInputText(String str) {
        // Empty text shows 0; any other text resets the display font and refits it.
        if (str.equals("")) {
            mInputText = "0";
        } else {
            mInputText = str;
            resetInputFontSize();
            setFontSize(paintBmp, str, mInputBmp.getWidth());
        }
        invalidate();
    }

    public void resetInputFontSize() {
        paintBmp.setTextSize(S_INPUT_TEXT);
    }

    public String getInputText() {
        return mInputText;
    }

    /**
     * Groups only the integer part and appends the raw fraction digits after the separator that
     * formatterKanma always emits, so 1234.56 gives 1,234.56, while 1234. and 1234 both give
     * 1,234. with the point kept. The integer part passes through Double.valueOf, so empty or
     * non-numeric text throws NumberFormatException.
     */
    public String getFormatInput(String str) {
        String[] floatStr = str.split("\\.");
        String intStr = "";
        // split drops trailing empty strings, so text made only of points yields no parts and the
        // whole string is used instead.
        if (floatStr.length != 0) {
            intStr = floatStr[0];
        } else {
            intStr = str;
        }
        intStr = formatterKanma.format(Double.valueOf(intStr));
        String floatStr2 = null;
        if (floatStr.length > 1) {
            floatStr2 = floatStr[1];
        }
        String result = null;
        if (null != floatStr2) {
            result = intStr + floatStr2;
        } else {
            result = intStr;
        }
        return result;
    }

    /**
     * Scales a 320-based design size to the measured width; the result is zero until onMeasure has
     * run.
     */
    private float getFitSize(float f) {
        return f * measureSpecW / VIEW_WIDTH;
    }

    /**
     * A mutable float pair, so movePoint can be updated in place while it stays final.
     */
    class Point {
        float x;
        float y;

        @Override
        public String toString() {
            return x + ", " + y;
        }
    }

    /**
     * Each database helper opens a new DaoSticky and writable database for a single operation and
     * closes it afterwards, so every change is written as it happens.
     */
    protected void addNewStickyDb(
            String key,
            float left,
            float top,
            String num,
            float font,
            double update) {
        DaoSticky mStickyDb = new DaoSticky(getContext());
        SQLiteDatabase writableDB = mStickyDb.getWritableDatabase();
        mStickyDb.insert(writableDB, key, left, top, num, font, update);
        writableDB.close();
    }

    /**
     * Deletes the row with this key; it is used when a sticky is picked up.
     */
    protected void removeStickyDb(String key) {
        DaoSticky mStickyDb = new DaoSticky(getContext());
        SQLiteDatabase writeableDB = mStickyDb.getWritableDatabase();
        mStickyDb.delete(writeableDB, key);
        writeableDB.close();
    }

    /**
     * Empties the table after the gather sum has absorbed every sticky.
     */
    protected void removeAllStickyDb() {
        DaoSticky mStickyDb = new DaoSticky(getContext());
        SQLiteDatabase writableDB = mStickyDb.getWritableDatabase();
        mStickyDb.deleteAll(writableDB);
        writableDB.close();
    }
}
