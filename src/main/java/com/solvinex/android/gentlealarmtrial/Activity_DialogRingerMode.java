/*
 * Sets one of two ringer-mode preferences from three choices: the night-display one when the
 * intent's "mode" extra is "nd_ringermode", otherwise the yield one. onCreate picks the title,
 * info text and current value for that preference, and initChoice wires each button. A tap stores
 * the button's value and closes the dialog.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.TextView;

public class Activity_DialogRingerMode extends Activity {

	
	/**
	 * Intent extra key read in onCreate; the value "nd_ringermode" selects the night-display
	 * variant.
	 */
	public static final String EXTRA_MODE = "mode";
	
	/**
	 * Set once in onCreate and read by the click handlers to decide which preference to write.
	 */
	private boolean mNightdisplay;
	
	@Override
	public void onCreate(Bundle icicle) {
		Log.v(getClass(),"onCreate");
        super.onCreate(icicle);

        App.updateConfigLang(this);
        
        // no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_ringer_mode);
        
        // set orientation
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity())));
        
        mNightdisplay = false;
        // Calling equals on the literal makes a missing extra (null) fall to the yield variant.
        if ("nd_ringermode".equals(getIntent().getStringExtra(Activity_DialogRingerMode.EXTRA_MODE))) mNightdisplay	 = true;	        
        
        if (mNightdisplay){
        	// nightdisplay switchs ringer mode
            ((TextView)findViewById(R.id.title)).setText(R.string.pref_nd_ringermode_title);
            // The night-display variant shows no info text.
            findViewById(R.id.info).setVisibility(View.GONE);

    		final int initialChoice = Preferences.getPrefNightmodeRingermode(this);
    		initChoice(R.id.val_0,0,R.string.pref_nd_ringermode_0,initialChoice);
    		initChoice(R.id.val_1,1,R.string.pref_nd_ringermode_1,initialChoice);
    		initChoice(R.id.val_2,2,R.string.pref_nd_ringermode_2,initialChoice);
        } else {
        	// yielding switches ringer mode
            ((TextView)findViewById(R.id.title)).setText(R.string.pref_ringer_mode_title);
            ((TextView)findViewById(R.id.info)).setText(R.string.pref_ringer_mode_info);

    		final int initialChoice = Preferences.getPrefYieldRingermode(this);
    		initChoice(R.id.val_0,0,R.string.pref_ringer_mode_0,initialChoice);
    		initChoice(R.id.val_1,1,R.string.pref_ringer_mode_1,initialChoice);
    		initChoice(R.id.val_2,2,R.string.pref_ringer_mode_2,initialChoice);
        }
	}
  
	/**
	 * Skips ids missing from the layout; labels come from resTextId, and the button whose value
	 * equals initialChoice starts checked.
	 */
	private void initChoice(int id, final int value, final int resTextId, final int initialChoice){
		RadioButton btn = (RadioButton)findViewById(id);
		if (btn!=null){
			// init button
			btn.setText(resTextId);
			if (value==initialChoice) btn.setChecked(true);		
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// set selected value and leave
					if (mNightdisplay) Preferences.setPrefNightmodeRingermode(Activity_DialogRingerMode.this, value);
					else Preferences.setPrefYieldRingermode(Activity_DialogRingerMode.this, value);
					Activity_DialogRingerMode.this.finish();
				}
			});
		}		
	}

}
