/*
 * Runs the help screen: it shows the help layout, writes the key-sound switch and the chosen theme
 * number through SharePrefs as soon as they change, and opens the share dialog. It never touches
 * the main screen, which picks the stored settings up itself, and it returns a result code with no
 * data.
 */
package quavovex.android.stickycalc;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

/**
 * Help, theme choice, key sound and sharing the app. The main screen rereads the theme and the
 * sound setting when it regains focus, and rebuilds its ad layout on RESULT_OK.
 */
public class HelpActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        // Set once, before any input, so every way out of the screen, the back key included,
        // reports RESULT_OK.
        setResult(RESULT_OK);

        Button btnTheme = (Button) findViewById(R.id.btn_help_theme);
        btnTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showThemeDialog();
            }
        });

        CheckBox cbSound = (CheckBox) findViewById(R.id.cb_help_sound);
        // With nothing stored the switch shows on; each change is written at once, with no
        // separate save step.
        cbSound.setChecked(SharePrefs.getBoolean(getBaseContext(), "KEY_EFFICT_SOUND", true));
        cbSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePrefs.putBoolean(getBaseContext(), "KEY_EFFICT_SOUND", isChecked);
            }
        });

        Button btnShare = (Button) findViewById(R.id.btn_help_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The paid flag is read at each click, and is false when it was never stored.
                DialogShareIntent.showShareDialog(HelpActivity.this,
                        SharePrefs.getBoolean(getBaseContext(), "KEY_PAID_APP", false));
            }
        });
    }

    private void showThemeDialog() {
        // The stored theme number, 0 when unset, marks the preselected row of the list.
        int theme = SharePrefs.getInt(getBaseContext(), "THEME_KEY_CHECKE", 0);
        new AlertDialog.Builder(this)
                .setTitle(R.string.help_btn_theme)
                .setSingleChoiceItems(R.array.help_theme_names, theme, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row position. It is stored as the theme number that Theme
                        // indexes its arrays by, so row 1 selects the theme1 resources.
                        SharePrefs.putInt(getBaseContext(), "THEME_KEY_CHECKE", which);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.help_theme_cancel, null)
                .show();
    }
}
