/*
 * Lets the user edit, preview and save the spoken message for one of three cases (night display,
 * alarm ringing, alarm dismissed), chosen by an integer extra. onCreate reads the mode, loads the
 * stored message and, for alarm and dismiss, the stored volume, then hides the widgets that mode
 * does not use. The Try button speaks the current text with sample values, and OK writes text and
 * volume back per mode before closing. The volume selector opens its dialog through
 * onCreateDialog, and getMsg supplies the mode's default text whenever the field is empty.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

public class Activity_DialogTtsFormat extends Activity {

	/**
	 * Modes travel through EXTRA_MODE as ordinals, so reordering these constants changes which
	 * mode a caller's integer selects.
	 */
	public enum TTS_MODE {
		NIGHTDISPLAY,
		ALARM,
		DISMISS;
	}
	
	public static final  String EXTRA_MODE="mode";
	
	private final int DIALOG_VALUEBUTTON=0;
	
	private TTS_MODE mMode;
	private int mTitle, mDefaultMsg;
	
	private CheckBox mwEnable;
	private EditText mwFormat;
	private Selector mTTSVol;
	
    /**
     * Only onStart acts: a non-null selector asks for dialog DIALOG_VALUEBUTTON, which
     * onCreateDialog builds from mTTSVol.
     */
    private  Selector.SelectorListener mSelectorListener = new Selector.SelectorListener()
    {
    	public void onStart(Selector selector) {if(selector!=null){Util.showMyDialog(Activity_DialogTtsFormat.this, DIALOG_VALUEBUTTON);}}
    	public void onChange(Selector selector, int val) {}
    	public void onEnd(Selector selector) {}
    };
    
	 /** Called when the activity is first created. */
	    @Override public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     App.updateConfigLang(this);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.dialog_ttsformat);
	        
	        /* Orientation settings */
	        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity())));
	     
	        mwEnable=(CheckBox) findViewById(R.id.enable);
	        mwFormat = (EditText) findViewById(R.id.format);
	    	mTTSVol = new Selector(this,Util.getSingleLineResource(this,R.string.text_volume),R.id.btn_vol,Selector.SelectorType.FAC, 0, null, mSelectorListener);
	    	
	        
	        String msg="";
	        // A missing extra falls back to NIGHTDISPLAY (ordinal 0); callers must pass an ordinal
	        // from 0 to 2.
	        mMode = TTS_MODE.values()[getIntent().getIntExtra(EXTRA_MODE, TTS_MODE.NIGHTDISPLAY.ordinal())];
	        switch(mMode)
	        {
	           case NIGHTDISPLAY:
	        	mTitle = R.string.tts_nightdisplay_title;
	        	mDefaultMsg = R.string.tts_nightdisplay_default;
	        	msg = Preferences.getPrefTtsMsgNightdisplay(Activity_DialogTtsFormat.this);
	        	// Night display uses an empty stored message to mean off, so the box is checked
	        	// exactly when a message is stored.
	        	mwEnable.setChecked(!"".equals(msg));
	        	findViewById(R.id.enableInProfile).setVisibility(View.GONE);
	        	findViewById(R.id.info).setVisibility(View.GONE);
	        	findViewById(R.id.group_vol).setVisibility(View.GONE);
	        	break;
	           case ALARM:
		        mTitle = R.string.profile_tts_singleline;
		        mDefaultMsg = R.string.tts_alarm_default;
		        msg = Preferences.getPrefTtsMsgAlarm(Activity_DialogTtsFormat.this);
		    	mwEnable.setChecked(true);
		    	mwEnable.setVisibility(View.GONE);
		    	((TextView) findViewById(R.id.info)).setText(String.format(getString(R.string.tts_alarm_msg),getString(R.string.profile_tts_singleline)));
		    	
		    	// Ringing volume
		    	((TextView) findViewById(R.id.txt_vol)).setText(R.string.msg_tts_vol_ringing);
		    	mTTSVol.setValue(Preferences.getPrefTtsVolRinging(Activity_DialogTtsFormat.this));
		    	
	        	break;
	           case DISMISS:
			    mTitle = R.string.profile_tts_dismiss_singleline;
			    mDefaultMsg = R.string.tts_dismiss_default;
			    msg = Preferences.getPrefTtsMsgDismiss(Activity_DialogTtsFormat.this);
				mwEnable.setChecked(true);
				mwEnable.setVisibility(View.GONE);
				((TextView) findViewById(R.id.info)).setText(String.format(getString(R.string.tts_dismiss_msg),getString(R.string.profile_tts_dismiss_singleline)));
				
				// Dismiss volume
				((TextView) findViewById(R.id.txt_vol)).setText(R.string.msg_tts_vol_dismiss);
				mTTSVol.setValue(Preferences.getPrefTtsVolDismiss(Activity_DialogTtsFormat.this));
				
				break;
	        }
	        // Example: night display with a stored "" leaves the box unchecked and the field
	        // empty, while alarm with a stored "" shows the tts_alarm_default text.
	        if(mwEnable.isChecked() && "".equals(msg)) msg = getString(mDefaultMsg); 
	        mwFormat.setText(msg);
	        
	        mwEnable.setOnCheckedChangeListener(
	        		new CompoundButton.OnCheckedChangeListener(){
	        			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        				// Re-checking with an empty field refills the default; unchecking
	        				// keeps the text, but OK then saves "" for night display.
	        				if(isChecked && "".equals(mwFormat.getText().toString())) mwFormat.setText(mDefaultMsg);
	        			}});
	        
	        ((TextView) findViewById(R.id.title)).setText(mTitle);
	        
	        findViewById(R.id.btn_try).setOnClickListener(new View.OnClickListener(){public void onClick(View v)
	        {
	               Context context=Activity_DialogTtsFormat.this;
	               // The preview uses the field text, or the default if the field is empty, the
	               // current alarm, placeholder name and message strings, and a time stamp 60000
	               // ms (one minute) before now.
	               Service_TTS.TTS_speakFormatAlarm(context,
	                             getMsg(context.getString(mDefaultMsg)),
	                             Alarm.getCurrentAlarm(context),
	           	                             getString(R.string.text_name),	//name
	 				 				  		 getString(R.string.text_message),	//message
	 				 				  		 System.currentTimeMillis()-60000,  //time stamp
	 				 				  		 80,
	 				 				  		 false);
	        }});
	        
	        
	        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener(){public void onClick(View v)
	        {
	        	
	        	Context context=Activity_DialogTtsFormat.this;
	        	switch(mMode)
	        	{
	        	case NIGHTDISPLAY:
	        		String msg = "";
	        		if(mwEnable.isChecked()) msg = getMsg(context.getString(mDefaultMsg));
	        		Preferences.setPrefTtsMsgNightdisplay(context,msg);
	        		break;
	        	case ALARM:
	        		Preferences.setPrefTtsMsgAlarm(context,getMsg(context.getString(mDefaultMsg)));
	        		// The volume group is hidden only for night display, so only the alarm and
	        		// dismiss cases store the selector value.
	        		Preferences.setPrefTtsVolRinging(context,mTTSVol.getValue());
	        		break;
	        	case DISMISS:
	        		Preferences.setPrefTtsMsgDismiss(context,getMsg(context.getString(mDefaultMsg)));
	        		Preferences.setPrefTtsVolDismiss(context,mTTSVol.getValue());
	        		break;
	        	}								
	        	finish();
	        }});
	        
	        String tableData = getString(R.string.tts_msg_help); 
	        // Alarm and dismiss append a second block of help rows to the help table text.
	        if(mMode == TTS_MODE.ALARM || mMode == TTS_MODE.DISMISS) tableData+= getString(R.string.tts_msg2_help); 
	        
	        Util.fillTable(this, (TableLayout) findViewById(R.id.table_help),tableData);
	    
	}
	    
	@Override
	protected Dialog onCreateDialog(int id) {		
		// Only DIALOG_VALUEBUTTON is built; any other id returns null.
		Dialog dialog=null;
		switch (id) {  
        case DIALOG_VALUEBUTTON:
        	dialog = mTTSVol.getDialog();
            dialog = createDialog(dialog,id);
            break;            
        }	
		return dialog;
	}

	/**
	 * removeDialog on dismiss drops the activity's cached instance, so the next request for this
	 * id calls onCreateDialog again and takes a fresh dialog from mTTSVol.
	 */
	private Dialog createDialog(Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface dialog_) {removeDialog(id);
			}});
		return dlg;
	}
	
	/**
	 * Returns the field text as typed, or defaultMsg when the field is empty.
	 */
	private String getMsg(String defaultMsg){
		String msg = mwFormat.getText().toString();
		if("".equals(msg)) msg = defaultMsg;
		return msg;
	}
}
