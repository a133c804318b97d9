/*
 * Shows a dialog of orientation choices, stores the tapped one for the current activity, tells
 * App.mDisplay, and closes. The static getOrientation turns a stored number into an ActivityInfo
 * constant and is also used by the other dialogs to orient themselves.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;

public class Activity_DialogOrientation extends Activity {

	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        App.updateConfigLang(this);
        
        // no window title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_orientation);
        
        // set orientation
        setRequestedOrientation(getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity())));
        
        // set radiobutton selection
		final int initialChoice = Preferences.getPrefOrientation(this,App.getCurrentActivity());
		// init selection
		initChoice(R.id.val_0,0,initialChoice);
		initChoice(R.id.val_1,1,initialChoice);
		initChoice(R.id.val_2,2,initialChoice);
		initChoice(R.id.val_1ud,3,initialChoice);
		initChoice(R.id.val_2ud,4,initialChoice);
	}
  
	/**
	 * Ids not present in the layout are skipped; each present button passes its own value to
	 * onSelected when tapped.
	 */
	private void initChoice(int id, final int value, final int initialChoice){
		RadioButton btn = (RadioButton)findViewById(id);
		if (btn!=null){
			// init button
			if (value==initialChoice) btn.setChecked(true);		
			btn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					onSelected(value);
				}
			});
		}		
	}

	private void onSelected(int value){
		Preferences.setPrefOrientation(this, App.getCurrentActivity(), value);
		App.mDisplay.onOrientationChanged(value);
		finish();
	}

	/**
	 * Example: 3 gives SCREEN_ORIENTATION_REVERSE_PORTRAIT; 0 and any value outside 1 to 4 give
	 * UNSPECIFIED, leaving orientation to the system.
	 */
	public static int getOrientation(int prefOrientation){
    	int orientation;
    	switch(prefOrientation){
    	case 1: orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; break;
    	case 2: orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE; break;
    	case 3: orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT; break;
    	case 4: orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE; break;
    	default: orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED; break;
    	}
    	return orientation;
	}
}
