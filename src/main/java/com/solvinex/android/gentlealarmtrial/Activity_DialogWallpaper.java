/*
 * Lets the user pick a screen background and set two transparency levels, then either returns them
 * to the caller or saves them. The background is a single string in StateInfo: "wallpaper",
 * "internal", a "#hex" colour, or an image file path. updateDisplay records each choice and
 * switches between the colour swatch and the wallpaper transparency slider. The colour picker and
 * the gallery return through onActivityResult, and StateInfo is carried across configuration
 * changes via onRetainNonConfigurationInstance. On OK the ALARMDETAIL caller gets result extras,
 * while other callers get preferences written and the shared display refreshed.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.SeekBar;

public class Activity_DialogWallpaper extends  Activity{

    //**********************************
    // Variables
    //**********************************
    
    /* Activity Request codes */
	private static final int ACTIVITY_SELECT_IMG	= 0;
	private static final int ACTIVITY_SELECT_COLOR	= 1;

	public static final String EXTRA_BG = "bg";
	public static final String EXTRA_BGINT = "bgint";
	public static final String EXTRA_UIINT = "uiint";
	public static final String EXTRA_CALLER= "caller";
	/**
	 * The caller arrives as an ordinal in EXTRA_CALLER and decides three things: whether OK
	 * returns a result (ALARMDETAIL) or writes preferences, whether the UI transparency group is
	 * made visible (every caller except NIGHT), and whether the default colour is black (NIGHT).
	 */
	public enum CallerDialogWallpaper {MAIN,NIGHT,ALARMDETAIL}
	
	/* Dialog codes */
	private final int DIALOG_NO_IMG_PICKER = 0;
	private final int DIALOG_IMG_NOT_FOUND = 1;
			
    //**********************************
    // Methods
    //**********************************
	
	/************************************************************************************
	 * Dialogs management
	 ***********************************************************************************/
	
	protected Dialog onCreateDialog(int id){		
		// Both dialogs pass through createDialog, so they are removed on dismiss and rebuilt on
		// the next request.
		Dialog dialog=null;
		switch (id) {  	        
		case DIALOG_NO_IMG_PICKER:
			// Shown when starting the gallery picker throws.
			dialog = new Dialog_Info(Activity_DialogWallpaper.this, R.style.dialogError).setMsg(R.string.info_title_no_img_picker, R.string.info_msg_no_img_picker);
			dialog = createDialog(dialog,id);
			break;
		case DIALOG_IMG_NOT_FOUND:
			 dialog=new AlertDialog.Builder(this)
	        .setTitle(R.string.error_title) 
	    	.setMessage(R.string.msg_image_not_found)
			.setCancelable(true)
			.setPositiveButton(R.string.button_ok,null)	
			.create();	
			dialog = createDialog(dialog,id);
			break;
		}	
		return dialog;
	}

	/**
	 * Removing the dialog on dismiss discards the cached instance, so onCreateDialog builds a new
	 * one the next time this id is shown.
	 */
	private Dialog createDialog(Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override public void onDismiss(DialogInterface arg0) {removeDialog(id);
			}});
		return dlg;
	}
	
	
	/***********************************************************************************
	 *  View creation
	 ***********************************************************************************/
	
    /** Called when the activity is first created. */
    @Override public void onCreate(final  Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     App.updateConfigLang(this);
	/* Set layout */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wallpaper);
        
        /* Orientation settings */
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity()))); 
    	    	    	
    	/* Get caller ID */ 
    	mCaller = CallerDialogWallpaper.values()[getIntent().getIntExtra(EXTRA_CALLER, CallerDialogWallpaper.MAIN.ordinal())];

    	/* Retrieve background and transparency information */
    	mState = new StateInfo();      
		mState.background = getIntent().getStringExtra(EXTRA_BG); 
    	// Intensities run 0 to 10 and default to 6 (background) and 10 (UI) when the extras are
    	// missing.
    	int bgInt = getIntent().getIntExtra(EXTRA_BGINT, 6); 
    	int uiInt = getIntent().getIntExtra(EXTRA_UIINT, 10); 

    	/**************************************************************************
    	 * After onRetainNonConfigurationInstance, restore UI from previous state
    	 *************************************************************************/
    	if (getLastNonConfigurationInstance() != null) {mState = (StateInfo) getLastNonConfigurationInstance();}	
    	     
    	/* Default to wallpaper */
    	if(mState.background==null || mState.background.length()<2)
    	{
    		mState.background = "wallpaper";
    	}
    	    	
    	/* Retrieve background color */
    	final int defaultColor = (mCaller==CallerDialogWallpaper.NIGHT ? Color.BLACK : getResources().getColor(R.color.background));
    	mState.color = Background.getColorFromStr(mState.background,defaultColor);
    	if("solid".equals(mState.background))
    	{
    		// The keyword "solid" becomes an explicit colour string so that OK saves the real
    		// colour, e.g. opaque black 0xFF000000 gives "#ff000000".
    		mState.background = "#"+Integer.toHexString(mState.color);
    	}
    	mwColor = (View_Color) findViewById(R.id.color);
    	mwColor.setColor(mState.color);
    	mwColor.setOnClickListener(new View.OnClickListener(){public void onClick(View v) 
    	{
    		Intent msgIntent = new Intent(Activity_DialogWallpaper.this, Activity_DialogColorPicker.class);
    		// The picker gets its caller and the current colour, and sends the new colour back
    		// under "col" to onActivityResult.
    		msgIntent.putExtra("caller",Activity_DialogColorPicker.CallerDialogColorPicker.WALLPAPER_DIALOG.ordinal());
    		msgIntent.putExtra("col",mState.color);
    		startActivityForResult(msgIntent, ACTIVITY_SELECT_COLOR);
    		
    	}});

        mwGroupWallpaper = findViewById(R.id.group_wallpaper_transparency);
        mwWallpaperTransparency = ((SeekBar) findViewById(R.id.wallpaper_transparency));
        // A slider's position is the inverse of the stored intensity: intensity 6 gives progress
        // 4, and OK turns 4 back into 6.
        mwWallpaperTransparency.setProgress(10-bgInt);
        
        mwUITransparency = ((SeekBar) findViewById(R.id.ui_transparency));
        mwUITransparency.setProgress(10-uiInt);
        
        mwGroupUI = findViewById(R.id.ui_group);
        if(mCaller!=CallerDialogWallpaper.NIGHT)
        {
        	mwGroupUI.setVisibility(View.VISIBLE);
        }
            
    	findViewById(R.id.transparent).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {updateDisplay("wallpaper");}});
    	
    	findViewById(R.id.internal).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {updateDisplay("internal");}});
    	
    	// The solid option reuses the last known colour, whether it came from the start-up state
    	// or from the picker.
    	findViewById(R.id.solid).setOnClickListener(new View.OnClickListener(){public void onClick(View v) {updateDisplay("#"+Integer.toHexString(mState.color));}});
    	
    	findViewById(R.id.custom).setOnClickListener(new View.OnClickListener(){public void onClick(View v) 
    	{
    		try
    		{
    			// If starting the picker throws, for example because no activity handles
    			// ACTION_PICK, the info dialog opens and the choice falls back to "internal".
    			Intent msgIntent= new Intent(android.content.Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    			startActivityForResult(msgIntent, ACTIVITY_SELECT_IMG);
    		}
    		catch(Exception e)
    		{
    			Util.showMyDialog(Activity_DialogWallpaper.this, DIALOG_NO_IMG_PICKER);
    			updateDisplay("internal");
    		}
    	}});
    			 
    	findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener(){public void onClick(View v) 
    	{
			// For the alarm detail screen nothing is written to preferences; the caller receives
			// the choice in the same three extras it passed in.
			if(mCaller == CallerDialogWallpaper.ALARMDETAIL)
			{
				Intent intent = new Intent();
				intent.putExtra(EXTRA_BG, mState.background);
				intent.putExtra(EXTRA_BGINT, 10-mwWallpaperTransparency.getProgress());
				intent.putExtra(EXTRA_UIINT, 10-mwUITransparency.getProgress());
				setResult(RESULT_OK, intent);
			}
			else
			{
				Preferences.setPrefBg(Activity_DialogWallpaper.this,App.getCurrentActivity(),mState.background);
				Preferences.setPrefBgIntensity(Activity_DialogWallpaper.this,App.getCurrentActivity(),10-mwWallpaperTransparency.getProgress());
				// UI intensity is stored, and colours refreshed, only when the current display is
				// MAIN; the background refresh runs for every display.
				if(App.mDisplay.getDisplayID() == Display.DisplayID.MAIN){
					Preferences.setPrefUiIntensity(Activity_DialogWallpaper.this,10-mwUITransparency.getProgress());
					App.mDisplay.onColorChanged(0);
				}
				App.mDisplay.onBackgroundChanged(0);
			}
    		finish();
    	}});
    	
    	    	
    	// The solid check comes first because colour strings start with '#'; any string that is
    	// not a keyword or a colour is treated as a custom image path.
    	if(isBackgroundSolid()) 
    	{
    		((RadioButton) findViewById(R.id.solid)).setChecked(true);
    	}
    	else if("wallpaper".equals(mState.background)) 
    	{
    		((RadioButton) findViewById(R.id.transparent)).setChecked(true);
    	}
    	else if("internal".equals(mState.background)) 
    	{
    		((RadioButton) findViewById(R.id.internal)).setChecked(true);
    	}
    	else
    	{
    		((RadioButton) findViewById(R.id.custom)).setChecked(true);
    	}
    	
    	updateDisplay(mState.background);
    }
    
	/****************************************************
	 * Destroy / Construction
	 ****************************************************/
    
    @Override public Object onRetainNonConfigurationInstance() {
  		// The returned StateInfo is what getLastNonConfigurationInstance hands to the next
  		// onCreate.
  		Log.v(getClass(),"onRetainNonConfigurationInstance");
  		return mState;
  	}           

    /*handle the results from activities*/ 
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case ACTIVITY_SELECT_IMG: 
        		if(data!=null)
        		{  
        			String img = "";
        			Uri contentUri = data.getData();	
        			// A cancelled pick or a missing content URI leaves the current background
        			// unchanged.
        			if(contentUri != null && resultCode == Activity.RESULT_OK)
        			{
        				// The MediaStore DATA column holds the picked image's file path, which
        				// becomes the background string.
        				Cursor cursor = getContentResolver().query(contentUri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null); 
        				// A null cursor means the image cannot be resolved, so the error dialog
        				// opens and the background stays as it was.
        				if(cursor == null){Util.showMyDialog(Activity_DialogWallpaper.this, DIALOG_IMG_NOT_FOUND); return;}		        				
        				cursor.moveToFirst(); 	
        				img = cursor.getString(0);
						// Except for the alarm detail screen, the image path is written to
						// preferences immediately, before OK is pressed.
						if(mCaller != CallerDialogWallpaper.ALARMDETAIL)
							Preferences.setPrefBg(this,App.getCurrentActivity(),img);
						cursor.close();
        				updateDisplay(img);
        			}
        		}
				break;
			
			case ACTIVITY_SELECT_COLOR: 
        		if(resultCode==Activity.RESULT_OK)
        		{  
        			final int newcol = data.getIntExtra("col", Color.BLACK);
        			mwColor.setColor(newcol);
        			mState.color = newcol;
        			// A new colour also makes the background that colour's "#hex" string, so OK
        			// saves it as a solid background.
        			mState.background = "#"+Integer.toHexString(newcol);
        		}
				break;
				
	}}
	
	/***********************************************************************************
	 * Display management
	 ***********************************************************************************/
		
	private boolean isBackgroundSolid(){
		// A string counts as a colour only when it is the keyword "solid" or starts with '#' and
		// has at least one more character, so "#" alone does not count.
		return "solid".equals(mState.background) || (mState.background != null && mState.background.length() > 1 && mState.background.charAt(0) == '#');
	}
	
	private void updateDisplay(String pref){

		// Every choice path funnels through here, so mState.background always holds the latest
		// selection that OK will save.
		mState.background = pref;
        if(isBackgroundSolid())
        {
        	mwColor.setVisibility(View.VISIBLE);
        	mwGroupWallpaper.setVisibility(View.GONE);
        }
        else
        {
        	mwColor.setVisibility(View.GONE);
        	mwGroupWallpaper.setVisibility(View.VISIBLE);
        }
	}
	

    /**
     * Holds the state that must survive a configuration change: the background string and the last
     * chosen colour.
     */
    private class StateInfo{
    	String background;
    	int color;
    }
    
    //**********************************
    // UI
    //**********************************
    
    private StateInfo mState;
    private CallerDialogWallpaper mCaller;

    private View_Color mwColor;
    private SeekBar mwUITransparency, mwWallpaperTransparency;
    private View mwGroupUI, mwGroupWallpaper;
}
