/*
 * Runs a four-function calculator screen whose display is a StickyView, with an optional banner ad
 * under the keypad. Digit, sign, dot, back and AC keys go through clickNumber, which edits the
 * display text and copies it into the first or second operand depending on the static status.
 * Operator keys go through clickCalcButton, which first settles any pending operation with
 * clickEqu, then takes the display as the first operand and records the new operator. clickEqu
 * applies the operator with BigDecimal and writes the result back to the display. setAdsView reads
 * shared preferences to decide whether the banner is shown and sizes the keypad rows to match; it
 * runs in onCreate and again when the help screen returns RESULT_OK.
 */
package quavovex.android.stickycalc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class StickyCalcActivity extends FragmentActivity {
  /**
   * Operands in display form: mInputA is the first operand and mInputB the second, and "0" in
   * mInputB means nothing has been typed since the operator was chosen.
   */
  private String mInputA = "0";
  private String mInputB = "0";
  /**
   * Codes stored in status; CALC_AC means no operator is pending.
   */
  public static final int CALC_AC = 0;
  public static final int CALC_ADD = 1;
  public static final int CALC_SUB = 2;
  public static final int CALC_MUL = 3;
  public static final int CALC_DIV = 4;
  /**
   * Static, so the value belongs to the class and is shared by every instance of this activity.
   */
  public static int status = CALC_AC;
  /**
   * Only the ratio 56/64 of these two is used, to make the keypad rows shorter when the banner
   * takes space.
   */
  private final int BUTTON_HEIGHT_AD = 56;
  private final int BUTTON_HEIGHT_PAID = 64;
  /**
   * Base text sizes, scaled through Utils.getFontSize, for digit and edit keys, operator keys and
   * the total key.
   */
  private final int BUTTON_SIZE_NUM = 22;
  private final int BUTTON_SIZE_CALC = 24;
  private final int BUTTON_SIZE_SUM = 20;
  private AdView adView;
  private RelativeLayout rlBackground;
  private StickyView stickyView;
  private TextView tvAdView;
  private TextView tvNoAds;
  private LinearLayout llBtns01;
  private LinearLayout llBtns02;
  private LinearLayout llBtns03;
  private LinearLayout llBtns04;
  private Button btnAc;
  private Button btnBack;
  private Button btnDiv;
  private Button btn7;
  private Button btn8;
  private Button btn9;
  private Button btnMul;
  private Button btn4;
  private Button btn5;
  private Button btn6;
  private Button btnSub;
  private Button btnMinus;
  private Button btn1;
  private Button btn2;
  private Button btn3;
  private Button btnAdd;
  private Button btnTotal;
  private Button btn0;
  private Button btnDot;
  private Button btnEqu;
  private Button btnHelp;
  private Typeface tfVerdana;
  private AudioManager mAudioManager;

  /**
   * Number shown in the tvNoAds badge; it goes up by one on each setAdsView call that finds
   * KEY_NOAD_INFO set.
   */
  private int badgeNumber = 0;
  /**
   * Lets onActivityResult tell the help screen's result apart.
   */
  private final int REQUEST_CODE_HELP = 0;

  /**
   * Kept so onWindowFocusChanged can tell when the stored theme index has changed.
   */
  private int theme;
  private boolean isPlaySound = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sticky_calc);

    // The flag defaults to true and is written false at once, so this block runs only on the first
    // launch.
    if (SharePrefs.getBoolean(getBaseContext(), "SP_FIRST_LUNCH", true)) {
      // set flag start app
      SharePrefs.putBoolean(getBaseContext(), "SP_FIRST_LUNCH", false);
      // save no-ad days
      Utils.saveNoAdDays(getBaseContext(), 1);
      // set alarm day change
      ChangeDayReceiver.setAlarm(getBaseContext(), System.currentTimeMillis(), 1);
    }

    // Preference keys are read exactly as spelled; changing the spelling would stop saved settings
    // from being found.
    theme = SharePrefs.getInt(getBaseContext(), "THEME_KEY_CHECKE", 0);
    tfVerdana = Typeface.createFromAsset(getAssets(), "fonts/Verdana.ttf");
    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    isPlaySound = SharePrefs.getBoolean(getBaseContext(), "KEY_EFFICT_SOUND", true);

    rlBackground = (RelativeLayout) findViewById(R.id.rl_main_background);
    stickyView =(StickyView) findViewById(R.id.fv_stickyview);
    llBtns01 = (LinearLayout) findViewById(R.id.ll_btns01);
    llBtns02 = (LinearLayout) findViewById(R.id.ll_btns02);
    llBtns03 = (LinearLayout) findViewById(R.id.ll_btns03);
    llBtns04 = (LinearLayout) findViewById(R.id.ll_btns04);

    // AC, back and sign keys share clickNumber with the digits, and clickNumber branches on the
    // view id.
    btnAc = (Button) findViewById(R.id.btn_ac);
    setButtonFont(btnAc, BUTTON_SIZE_NUM);
    btnAc.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    // The total key skips the operand logic and hands control to stickyView.clickCalcAll.
    btnTotal = (Button) findViewById(R.id.btn_total);
    setButtonFont(btnTotal, BUTTON_SIZE_SUM);
    btnTotal.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.playSoundEffect(mAudioManager, isPlaySound);
        stickyView.clickCalcAll();
      }
    });

    btnMinus = (Button) findViewById(R.id.btn_minus);
    setButtonFont(btnMinus, BUTTON_SIZE_NUM);
    btnMinus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btnBack = (Button) findViewById(R.id.btn_back);
    setButtonFont(btnBack, BUTTON_SIZE_NUM);
    btnBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn0 = (Button) findViewById(R.id.btn_0);
    setButtonFont(btn0, BUTTON_SIZE_NUM);
    btn0.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn1 = (Button) findViewById(R.id.btn_1);
    setButtonFont(btn1, BUTTON_SIZE_NUM);
    btn1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn2 = (Button) findViewById(R.id.btn_2);
    setButtonFont(btn2, BUTTON_SIZE_NUM);
    btn2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn3 = (Button) findViewById(R.id.btn_3);
    setButtonFont(btn3, BUTTON_SIZE_NUM);
    btn3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn4 = (Button) findViewById(R.id.btn_4);
    setButtonFont(btn4, BUTTON_SIZE_NUM);
    btn4.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn5 = (Button) findViewById(R.id.btn_5);
    setButtonFont(btn5, BUTTON_SIZE_NUM);
    btn5.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn6 = (Button) findViewById(R.id.btn_6);
    setButtonFont(btn6, BUTTON_SIZE_NUM);
    btn6.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn7 = (Button) findViewById(R.id.btn_7);
    setButtonFont(btn7, BUTTON_SIZE_NUM);
    btn7.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn8 = (Button) findViewById(R.id.btn_8);
    setButtonFont(btn8, BUTTON_SIZE_NUM);
    btn8.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btn9 = (Button) findViewById(R.id.btn_9);
    setButtonFont(btn9, BUTTON_SIZE_NUM);
    btn9.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    btnDot = (Button) findViewById(R.id.btn_dot);
    setButtonFont(btnDot, BUTTON_SIZE_NUM);
    btnDot.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickNumber(view);
      }
    });

    // Each operator key passes its own Button so clickCalcButton can map its id to a status and
    // highlight it.
    btnAdd = (Button) findViewById(R.id.btn_add);
    setButtonFont(btnAdd, BUTTON_SIZE_CALC);
    btnAdd.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickCalcButton(btnAdd);
      }
    });

    btnSub = (Button) findViewById(R.id.btn_sub);
    setButtonFont(btnSub, BUTTON_SIZE_CALC);
    btnSub.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickCalcButton(btnSub);
      }
    });

    btnMul = (Button) findViewById(R.id.btn_mul);
    setButtonFont(btnMul, BUTTON_SIZE_CALC);
    btnMul.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickCalcButton(btnMul);
      }
    });

    btnDiv = (Button) findViewById(R.id.btn_div);
    setButtonFont(btnDiv, BUTTON_SIZE_CALC);
    btnDiv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        clickCalcButton(btnDiv);
      }
    });

    // After evaluating, both operands reset to "0" and status to CALC_AC, so a digit typed next
    // replaces the result (result 5, press 3, display "3"), while an operator typed next takes 5
    // as its first operand.
    btnEqu = (Button) findViewById(R.id.btn_equ);
    setButtonFont(btnEqu, BUTTON_SIZE_CALC);
    btnEqu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Utils.playSoundEffect(mAudioManager, isPlaySound);
        clickEqu();
        status = CALC_AC;
        mInputA = "0";
        mInputB = "0";
      }
    });

    // Clearing KEY_NOAD_INFO here means the badge is hidden the next time setAdsView runs.
    btnHelp = (Button) findViewById(R.id.btn_option);
    btnHelp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SharePrefs.putBoolean(getBaseContext(), "KEY_NOAD_INFO", false);
        Intent intent = new Intent(StickyCalcActivity.this, HelpActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        startActivityForResult(intent, REQUEST_CODE_HELP);
      }
    });
    // These params are changed in onCreate, before the first layout pass, so the 50-unit fit size
    // takes effect without a further layout request.
    ViewGroup.LayoutParams lpHelp = btnHelp.getLayoutParams();
    lpHelp.width = Utils.getFitSize(getBaseContext(), 50);
    lpHelp.height = Utils.getFitSize(getBaseContext(), 50);

    // init adView
    adView = new AdView(this);
    // The banner is built in code and pinned to the bottom centre of the background layout.
    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    adView.setAdSize(AdSize.BANNER);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    rlBackground.addView(adView, lp);
    tvAdView = (TextView) findViewById(R.id.tv_adview_stickycalc);
    tvNoAds = (TextView) findViewById(R.id.tv_noads);
    tvNoAds.setTextSize(Utils.getFontSize(getBaseContext(), 12));

    // init theme
    setAllButton(theme);

    // init layout
    setAdsView();

    // DialogShareIntent.appLaunched decides whether this launch should show the rate dialog.
    if (DialogShareIntent.appLaunched(getBaseContext())) {
      DialogShareIntent.showRateDialog(StickyCalcActivity.this);
    }
  }

  /**
   * Ads are hidden when KEY_PAID_APP is set, or when a non-zero KEY_NOAD_DAYS timestamp is at most
   * 7 whole days old; in that second case isPaid is set true only for this layout decision.
   */
  private void setAdsView() {
    // paid flag
    Boolean isPaid = SharePrefs.getBoolean(getBaseContext(), "KEY_PAID_APP", false);

    // If not paid -> check free no-ad period
    if (!isPaid) {
      //  current time
      long curTime = Calendar.getInstance().getTimeInMillis();
      // time set no ad
      long noAdTime = SharePrefs.getLong(getBaseContext(), "KEY_NOAD_DAYS", 0);
      // check timer show ads
      if (noAdTime != 0) {
        // check timer with noAdTime
        long diffTime = curTime - noAdTime;
        // Integer division truncates, so 7 days and 23 hours counts as 7 and still hides ads; 8
        // full days (691,200,000 ms, so 691,200 s) gives 8 and ends the period.
        long diffInSec = diffTime / 1000;
        int diffDays = (int) (diffInSec / 60 / 60 / 24);
        // if more than 7 days -> clear noAdTime and show ads
        if (diffDays > 7) {
          // Zeroing the timestamp makes later calls skip the age check, and KEY_NOAD_INFO turns on
          // the badge below.
          SharePrefs.putLong(getBaseContext(), "KEY_NOAD_DAYS", 0);
          SharePrefs.putBoolean(getBaseContext(), "KEY_NOAD_INFO", true);
        } else {
          // still within no-ad period -> no need to show ads
          isPaid = true;
        }
      }
    }

    // set badgeNumber
    if (SharePrefs.getBoolean(getBaseContext(), "KEY_NOAD_INFO", false)) {
      // The badge is only shown here; it is cleared from the help button handler.
      ++badgeNumber;
      tvNoAds.setText(String.valueOf(badgeNumber));
      tvNoAds.setVisibility(View.VISIBLE);
      tvNoAds.setTypeface(tfVerdana);
    } else {
      tvNoAds.setVisibility(View.GONE);
    }

    // check isPaid to layout
    if (isPaid) {
      // No-ad layout: the banner is paused, the placeholder text view collapses to zero height,
      // and each row becomes display width / 5.5, for example 1080 px giving 196.
      adView.pause();
      tvAdView.setVisibility(View.INVISIBLE);
      tvAdView.getLayoutParams().height = 0;
      // Layout params are changed in place, so the height takes effect at the next layout pass.
      int btnHeight = (int) (ImageManager.getDisplayWidth(getBaseContext()) / 5.5f);
      llBtns01.getLayoutParams().height = btnHeight;
      llBtns02.getLayoutParams().height = btnHeight;
      llBtns03.getLayoutParams().height = btnHeight;
      llBtns04.getLayoutParams().height = btnHeight;
    } else {
      // Ad layout: the banner loads, and rows shrink by 56/64; with a 1080 px width that is 1080 /
      // 5.5 = 196.36, times 56 = 10996.4, divided by 64 = 171.8, cast to 171.
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      int btnHeight = (int) (ImageManager.getDisplayWidth(getBaseContext()) / 5.5f * BUTTON_HEIGHT_AD / BUTTON_HEIGHT_PAID);
      llBtns01.getLayoutParams().height = btnHeight;
      llBtns02.getLayoutParams().height = btnHeight;
      llBtns03.getLayoutParams().height = btnHeight;
      llBtns04.getLayoutParams().height = btnHeight;
    }
  }

  /**
   * tfVerdana must already be loaded, which is why onCreate creates it before wiring any button.
   */
  private void setButtonFont(Button btn, int size) {
    btn.setTypeface(tfVerdana);
    btn.setTextSize(Utils.getFontSize(getBaseContext(), size));
  }

  /**
   * When an operator is pending and a second operand has been typed, the pending operation is
   * evaluated first: for "2 + 3 ×", clickEqu shows 5, 5 becomes mInputA and status becomes
   * CALC_MUL. If mInputB is still "0", the operator is simply swapped.
   */
  protected void clickCalcButton(Button btn) {
    Utils.playSoundEffect(mAudioManager,isPlaySound);
    if (status != CALC_AC) {
      if (!mInputB.equals("0")) {
        clickEqu();
      }
    }

    // The first operand is read from the display, so a result just shown by clickEqu carries into
    // the next operation.
    mInputA = stickyView.getInputText();
    mInputB = "0";

    switch (btn.getId()) {
      case R.id.btn_add:
        status = CALC_ADD;
        break;
      case R.id.btn_sub:
        status = CALC_SUB;
        break;
      case R.id.btn_mul:
        status = CALC_MUL;
        break;
      case R.id.btn_div:
        status = CALC_DIV;
        break;
    }
    // All operator highlights are cleared first so that only the chosen operator is highlighted.
    unSetAll();
    setSelected(btn, true);
  }

  /**
   * needOn picks the highlighted operator background from Theme.getFuncdResId; otherwise the plain
   * one from Theme.getFuncResId.
   */
  protected void setSelected(Button btn, boolean  needOn) {
    if (needOn) {
      btn.setBackgroundResource(Theme.getFuncdResId(theme));
    } else {
      btn.setBackgroundResource(Theme.getFuncResId(theme));
    }
  }

  private void unSetAll() {
    setSelected(btnAdd, false);
    setSelected(btnSub, false);
    setSelected(btnMul, false);
    setSelected(btnDiv, false);
  }

  /**
   * The second operand is taken from the display even when no operator is pending; in that case
   * the display is left unchanged.
   */
  protected void clickEqu () {
    unSetAll();
    mInputB = stickyView.getInputText();
    // no pending operation -> keep the display as it is
    if (status == CALC_AC) {
      return;
    }
    String text = "0";
    switch (status) {
      case CALC_ADD:
        BigDecimal add_a = new BigDecimal(mInputA);
        BigDecimal add_b = new BigDecimal(mInputB);
        BigDecimal add_c = add_a.add(add_b);
        text = stickyView.bigDecimalToString(add_c);
        break;
      case CALC_SUB:
        BigDecimal sub_a = new BigDecimal(mInputA);
        BigDecimal sub_b = new BigDecimal(mInputB);
        BigDecimal sub_c = sub_a.subtract(sub_b);
        text = stickyView.bigDecimalToString(sub_c);
        break;
      case CALC_MUL:
        BigDecimal mul_a = new BigDecimal(mInputA);
        BigDecimal mul_b = new BigDecimal(mInputB);
        BigDecimal mul_c = mul_a.multiply(mul_b);
        text = stickyView.bigDecimalToString(mul_c);
        break;
      // Division is rounded to 12 decimal places with HALF_UP, so 2 / 3 gives 0.666666666667. A
      // zero divisor throws ArithmeticException, which is caught so a toast is shown and text
      // stays "0".
      case CALC_DIV:
        try {
          BigDecimal div_a = new BigDecimal(mInputA);
          BigDecimal div_b = new BigDecimal(mInputB);
          BigDecimal div_c = div_a.divide(div_b, 12, RoundingMode.HALF_UP);
          text = stickyView.bigDecimalToString(div_c);
        } catch (ArithmeticException e) {
          Toast.makeText(getBaseContext(), getBaseContext().getString(R.string.toast_arithmetic_exception), Toast.LENGTH_LONG).show();
          e.printStackTrace();
        }
        break;
    }
    try {
      // The display is given the result only if it parses as a double; otherwise it shows "0".
      Double.valueOf(text);
    } catch (Exception e) {
      text = "0";
    }

    stickyView.setInputText(text);
  }

  /**
   * Computes the new display text from the current text and the key pressed, then stores it as the
   * first operand when no operator is pending and as the second operand otherwise.
   */
  private void clickNumber(View v) {
    Utils.playSoundEffect(mAudioManager,isPlaySound);
    unSetAll();

    String text = stickyView.getInputText();
    // The first key after an operator starts from "0" so the typed number replaces the first
    // operand shown; the same happens when both operands are "0", as after AC or equals.
    if (status != CALC_AC && mInputB.equals("0")) {
        stickyView.resetInputFontSize();
        text = "0";
    } else if (mInputA.equals("0") && mInputB.equals("0")) {
      stickyView.resetInputFontSize();
      text = "0";
    }

    // With 12 digits after the point ("0.123456789012": length 14, point at 1, 14 - 1 = 13 > 12),
    // every key except AC is refused and a toast is shown; with 11 digits the difference is 12 and
    // the key is accepted.
    if (v.getId() != R.id.btn_ac && text.indexOf(".") != -1 && text.length() - text.indexOf(".") > 12) {
      Toast.makeText(getBaseContext(), getString(R.string.toast_max_after_decimal_point), Toast.LENGTH_LONG).show();
    } else {
      // An empty base lets the first digit replace the zero instead of producing "05".
      if (text.equals("0")) {
        text = "";
      }

      switch (v.getId()) {
        case R.id.btn_ac:
          status = CALC_AC;
          stickyView.resetInputFontSize();
          text = "0";
          break;
        case R.id.btn_back:
          // At least one digit must remain, so a signed entry needs more than two characters and
          // an unsigned one more than one; "-5" and "7" both become "0". A trailing point is also
          // removed, so "1.5" becomes "1".
          if (((text.indexOf("-") >= 0 && text.length() > 2)) || (text.indexOf("-") < 0 && text.length() > 1)) {
            text = text.substring(0, text.length() - 1);
            // remove trailing "."
            if (text.indexOf(".") == text.length() - 1) {
              text = text.substring(0, text.length() - 1);
            }
          } else {
            text = "0";
          }
          break;
        case R.id.btn_minus:
          // A zero entry has nothing to negate, so the display text is left empty.
          if (text.equals("0") || text.equals("")) {
            text = "";
          } else {
            // Negation flips the sign of the typed text, so "12" becomes "-12" and "1." becomes
            // "-1.", and later digits go on the number as typed.
            text = text.startsWith("-") ? text.substring(1) : "-" + text;
          }
          break;
        case R.id.btn_0:
          text = appendText(text, "0");
          break;
        case R.id.btn_1:
          text = appendText(text, "1");
          break;
        case R.id.btn_2:
          text = appendText(text, "2");
          break;
        case R.id.btn_3:
          text = appendText(text, "3");
          break;
        case R.id.btn_4:
          text = appendText(text, "4");
          break;
        case R.id.btn_5:
          text = appendText(text, "5");
          break;
        case R.id.btn_6:
          text = appendText(text, "6");
          break;
        case R.id.btn_7:
          text = appendText(text, "7");
          break;
        case R.id.btn_8:
          text = appendText(text, "8");
          break;
        case R.id.btn_9:
          text = appendText(text, "9");
          break;
        case R.id.btn_dot:
          if (text.indexOf(".") < 0) {
            // A point on an empty entry becomes "0."; a second point is ignored.
            text = appendText(text.equals("") ? "0" : text, ".");
          }
          break;
        default:
          text = "";
          break;
      }
    }

    stickyView.setInputText(text);
    // The text is stored after the switch, so AC, which sets status back to CALC_AC, writes "0"
    // into mInputA.
    if (status == CALC_AC) {
      mInputA = text;
    } else {
      mInputB = text;
    }
  }

  /**
   * When stickyView reports that the appended text would exceed its maximum length, the key is
   * ignored and the base is returned unchanged.
   */
  private String appendText(String txtBase, String txtAppend) {
    if (stickyView.isMaxTextLength(txtBase + txtAppend)) {
      return txtBase;
    }
    return txtBase + txtAppend;
  }

  /**
   * Theme and sound settings are re-read each time the window regains focus, such as after
   * returning from the help screen. stickyView.setSize runs every time, but buttons are restyled
   * only when the theme index changed; the local theme shadows the field until it is copied.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      int theme = SharePrefs.getInt(getBaseContext(), "THEME_KEY_CHECKE", 0);
      stickyView.setSize(tfVerdana, theme);
      if (this.theme != theme) {
        this.theme = theme;
        setAllButton(this.theme);
      }
      isPlaySound = SharePrefs.getBoolean(getBaseContext(), "KEY_EFFICT_SOUND", true);
    }
  }

  /**
   * Keys are styled in groups: AC, back, total and equals use the pow resources; operators use
   * func; digits, sign and point use num. Resetting the operator backgrounds also removes any
   * operator highlight.
   */
  private void setAllButton(int theme) {
    rlBackground.setBackgroundResource(Theme.getBackgroundId(theme));

    btnAc.setBackgroundResource(Theme.getPowResId(theme));
    btnBack.setBackgroundResource(Theme.getPowResId(theme));
    btnTotal.setBackgroundResource(Theme.getPowResId(theme));

    btnAdd.setBackgroundResource(Theme.getFuncResId(theme));
    btnSub.setBackgroundResource(Theme.getFuncResId(theme));
    btnMul.setBackgroundResource(Theme.getFuncResId(theme));
    btnDiv.setBackgroundResource(Theme.getFuncResId(theme));

    btn0.setBackgroundResource(Theme.getNumResId(theme));
    btn1.setBackgroundResource(Theme.getNumResId(theme));
    btn2.setBackgroundResource(Theme.getNumResId(theme));
    btn3.setBackgroundResource(Theme.getNumResId(theme));
    btn4.setBackgroundResource(Theme.getNumResId(theme));
    btn5.setBackgroundResource(Theme.getNumResId(theme));
    btn6.setBackgroundResource(Theme.getNumResId(theme));
    btn7.setBackgroundResource(Theme.getNumResId(theme));
    btn8.setBackgroundResource(Theme.getNumResId(theme));
    btn9.setBackgroundResource(Theme.getNumResId(theme));
    btnMinus.setBackgroundResource(Theme.getNumResId(theme));
    btnDot.setBackgroundResource(Theme.getNumResId(theme));

    btnEqu.setBackgroundResource(Theme.getPowResId(theme));

    btnHelp.setBackgroundResource(Theme.getHelpResId(theme));

    btnAc.setTextColor(Theme.getPowTxtColor(theme));
    btnBack.setTextColor(Theme.getPowTxtColor(theme));
    btnTotal.setTextColor(Theme.getPowTxtColor(theme));

    btnAdd.setTextColor(Theme.getFuncTxtColor(theme));
    btnSub.setTextColor(Theme.getFuncTxtColor(theme));
    btnMul.setTextColor(Theme.getFuncTxtColor(theme));
    btnDiv.setTextColor(Theme.getFuncTxtColor(theme));

    btn0.setTextColor(Theme.getNumTxtColor(theme));
    btn1.setTextColor(Theme.getNumTxtColor(theme));
    btn2.setTextColor(Theme.getNumTxtColor(theme));
    btn3.setTextColor(Theme.getNumTxtColor(theme));
    btn4.setTextColor(Theme.getNumTxtColor(theme));
    btn5.setTextColor(Theme.getNumTxtColor(theme));
    btn6.setTextColor(Theme.getNumTxtColor(theme));
    btn7.setTextColor(Theme.getNumTxtColor(theme));
    btn8.setTextColor(Theme.getNumTxtColor(theme));
    btn9.setTextColor(Theme.getNumTxtColor(theme));
    btnMinus.setTextColor(Theme.getNumTxtColor(theme));
    btnDot.setTextColor(Theme.getNumTxtColor(theme));

    btnEqu.setTextColor(Theme.getPowTxtColor(theme));

    tvNoAds.setTextColor(Theme.getOptionTxtColor(theme));
  }

  /**
   * The ad layout is recomputed only when the help screen finishes with RESULT_OK.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {
      case REQUEST_CODE_HELP:
        if (Activity.RESULT_OK == resultCode) {
          setAdsView();
        }
        break;
    }
  }

  /**
   * The banner follows the activity lifecycle: it is paused before super.onPause, resumed after
   * super.onResume, and destroyed before super.onDestroy.
   */
  @Override
  public void onPause() {
    adView.pause();
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    adView.resume();
  }

  @Override
  public void onDestroy() {
    adView.destroy();
    super.onDestroy();
  }
}
