/*
 * Edits one launch-mode preference, chosen by the "trigger" extra. "dock" edits the dock mode and
 * its quit-app flag, "widget_launchmode" edits the widget mode with the first option and the
 * checkbox hidden, and any other value closes the dialog at once. The four radio buttons map to
 * LaunchMode ordinals in both directions: the stored value checks its button, and OK writes the
 * checked one back. The quit-app checkbox is disabled and cleared while the first or second option
 * is checked.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

public class Activity_DialogLaunchMode extends Activity {
  //--------------
  // Private Data
  //--------------
  private RadioGroup  mwMode;
  /**
   * Its stored value is loaded and saved only for the dock trigger.
   */
  private CheckBox    mwQuitApp;
  private String      mTrigger;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    Log.v(getClass(), "onCreate");
    super.onCreate(savedInstanceState);
    App.updateConfigLang(this);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_launch_mode);
    setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

    mTrigger = getIntent().getStringExtra("trigger");

    int initialChoice = 0;
    mwMode = (RadioGroup) findViewById(R.id.mode);
    mwQuitApp = (CheckBox) findViewById(R.id.quit);

    // Dock mode relabels all four options and shows the docking-only hint.
    if ("dock".equals(mTrigger)) {
      initialChoice = Preferences.getPrefDock(this);
      mwQuitApp.setChecked(Preferences.getPrefDockOff(this));
      findViewById(R.id.docking_only).setVisibility(View.VISIBLE);
      ((TextView) findViewById(R.id.title)).setText(R.string.pref_dock_title);
      ((RadioButton) findViewById(R.id.val_0)).setText(R.string.pref_dock_0);
      ((RadioButton) findViewById(R.id.val_1)).setText(R.string.pref_dock_1);
      ((RadioButton) findViewById(R.id.val_2)).setText(R.string.pref_dock_2);
      ((RadioButton) findViewById(R.id.val_3)).setText(R.string.pref_dock_3);
    } else if ("widget_launchmode".equals(mTrigger)) {
      initialChoice = Preferences.getPrefWidgetLaunchmode(this);
      mwQuitApp.setVisibility(View.GONE);
      ((TextView) findViewById(R.id.title)).setText(R.string.pref_widget_title);
      ((RadioButton) findViewById(R.id.val_0)).setVisibility(View.GONE);
      ((RadioButton) findViewById(R.id.val_1)).setText(R.string.pref_widget_1);
      ((RadioButton) findViewById(R.id.val_2)).setText(R.string.pref_widget_2);
      ((RadioButton) findViewById(R.id.val_3)).setText(R.string.pref_widget_3);
    } else {
      // With an unknown or missing trigger, nothing is shown or saved.
      finish();
      return;
    }

    // If the stored value matches none of the four ordinals, no button starts checked. For
    // example, a stored NIGHT ordinal checks val_2.
    initChoice(R.id.val_0, Preferences.LaunchMode.NEVER.ordinal(), initialChoice);
    initChoice(R.id.val_1, Preferences.LaunchMode.MAIN.ordinal(), initialChoice);
    initChoice(R.id.val_2, Preferences.LaunchMode.NIGHT.ordinal(), initialChoice);
    initChoice(R.id.val_3, Preferences.LaunchMode.NIGHT_FROM_20_TO_6.ordinal(), initialChoice);

    // Runs after the initial check so that a stored quit flag is cleared and locked when the
    // starting option is val_0 or val_1.
    updateOptionQuitApp();

    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no button checked, val stays 0.
        int val = 0;
        switch(mwMode.getCheckedRadioButtonId()) {
          case R.id.val_0: val = Preferences.LaunchMode.NEVER.ordinal();   break;
          case R.id.val_1: val = Preferences.LaunchMode.MAIN.ordinal();    break;
          case R.id.val_2: val = Preferences.LaunchMode.NIGHT.ordinal();   break;
          case R.id.val_3: val = Preferences.LaunchMode.NIGHT_FROM_20_TO_6.ordinal(); break;
        }
        if ("dock".equals(mTrigger)) {
          Preferences.setPrefDock(Activity_DialogLaunchMode.this, val);
          Preferences.setPrefDockOff(Activity_DialogLaunchMode.this, mwQuitApp.isChecked());
          // Saving from this dialog also clears the dock first-time flag.
          Preferences.setPrefDockFirstTime(Activity_DialogLaunchMode.this, false);
        } else if ("widget_launchmode".equals(mTrigger)) {
          Preferences.setPrefWidgetLaunchmode(Activity_DialogLaunchMode.this, val);
        }
        finish();
      }});
  }

  private void initChoice(final int id, final int value, final int initialChoice) {
    RadioButton btn = (RadioButton) findViewById(id);
    // Buttons missing from the layout are skipped and get no listener.
    if (btn != null) {
      if (value == initialChoice) {
        btn.setChecked(true);
      }
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          updateOptionQuitApp();
        }});
    }
  }

   private void updateOptionQuitApp() {
    // Example: picking val_1 unchecks and disables the box, so a later OK saves quit as false.
    // Switching back to val_2 re-enables the box but leaves it unchecked.
    if (mwMode.getCheckedRadioButtonId() == R.id.val_0 || mwMode.getCheckedRadioButtonId() == R.id.val_1) {
      mwQuitApp.setChecked(false);
      mwQuitApp.setEnabled(false);
    } else {
      mwQuitApp.setEnabled(true);
    }
  }
}
