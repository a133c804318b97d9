/*
 * Shows the night-display mode choices with the stored mode checked, and saves a mode the moment
 * its button is tapped, then closes. There is no confirm step: each tap goes straight through
 * onSelected to the preference.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class Activity_DialogNightdisplayMode extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    App.updateConfigLang(this);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.dialog_nightdisplay_mode);
    setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

    Preferences.NightDisplayMode initialChoice = Preferences.getPrefNightmodeDisplay(this);

    initChoice(R.id.val_0, Preferences.NightDisplayMode.AFTER_DELAY, initialChoice);
    initChoice(R.id.val_1, Preferences.NightDisplayMode.STAY_ON, initialChoice);
    initChoice(R.id.val_2, Preferences.NightDisplayMode.TOUCH, initialChoice);
    initChoice(R.id.val_3, Preferences.NightDisplayMode.STAY_ON_SCREENBURN, initialChoice);
    initChoice(R.id.val_5, Preferences.NightDisplayMode.KEEP_ALIVE, initialChoice);
  }

  /**
   * Compares enum constants by identity; buttons absent from the layout are skipped and get no
   * listener.
   */
  private void initChoice(final int id, final Preferences.NightDisplayMode value, final Preferences.NightDisplayMode initialChoice) {
    RadioButton btn = (RadioButton) findViewById(id);
    if (btn != null) {
      if (value == initialChoice) {
        btn.setChecked(true);
      }
      btn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Stores the mode as its ordinal, so the saved number follows the enum's declaration
          // order.
          onSelected(value.ordinal());
        }});
    }
  }

  private void onSelected(int value) {
    // Tapping the option that is already checked still rewrites the same value before closing.
    Preferences.setPrefNightmodeDisplay(Activity_DialogNightdisplayMode.this, value);
    finish();
  }
}
