/*
 * Lets the user audition and pick one of the app's own sounds at a chosen volume, returning the
 * choice as an activity result. onCreate saves the stream volume, raises the stream to maximum and
 * creates a MediaSwitcher set to the volume from the intent. setLayout builds the views around
 * that switcher and runs again on configuration changes. OK returns id, sound type, volume and
 * length with RESULT_OK, Back returns RESULT_CANCELED, and onPause releases the player and
 * restores the saved stream volume.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Activity that provides the sound overview
 */
public class Activity_DialogSoundPicker extends Activity {

    /**
     * Starting sound id, cast to int when handed to the gallery.
     */
    private long mId;			// ID of ringtone
    /**
     * Initial volume only; later changes are held by mMediaSwitcher.
     */
    private int mVolume;		// volume passed in by the intent
    /**
     * Fallback used when the intent has no "id" extra or a negative one.
     */
    private final long DEFAULT_SOUND_ID = 6L;
	

    // media switcher
    private MediaSwitcher mMediaSwitcher;
    private TextView mwVolumeText;

    @Override
    public void onCreate(Bundle icicle) {
    	Log.v(getClass(),"onCreate");
        super.onCreate(icicle);

        // backup stream volume to be able to restore it later
        MediaSupport.backupStreamVolume(this, Media.getPreferredAudioStream(this));

        // set volume to maximum
        MediaSupport.setStreamMaxVolume(this, Media.getPreferredAudioStream(this));	// needs to happen AFTER backupStreamVolume

        mMediaSwitcher = new MediaSwitcher(this, Media.getPreferredAudioStream(this));

        // init volume
        mVolume = getIntent().getIntExtra("volume", 0);
        mId = getIntent().getLongExtra("id", DEFAULT_SOUND_ID);
        // For example an id of -1 becomes 6.
        if (mId<0) mId = DEFAULT_SOUND_ID;

        mMediaSwitcher.setVolume(mVolume);

        Log.v(getClass(), "onCreate received " + mId + " vol " + mVolume);

        // setLayout must come after the switcher and volume are set, since it shows the volume and
        // hands the switcher to the gallery.
        setLayout();
    }

    private void setLayout(){

        // update language
    	App.updateConfigLang(this);
        
        setContentView(R.layout.dialog_sound_picker);

        // set orientation
        setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this,App.getCurrentActivity())));
        
    	// set the text
        setTitle(R.string.text_sounds);

    	// blur what is behind the dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);        

    	// volume text
        mwVolumeText = (TextView)findViewById(R.id.volumeText);
        updateVolumeText();

        Gallery_Sound gallery = (Gallery_Sound)findViewById(R.id.gallery);
        // Only the views are recreated on each setLayout call; the gallery is given the same
        // switcher each time.
        gallery.initGallery(mMediaSwitcher, (TextView)findViewById(R.id.text), (int)mId, DownloadManager.areSoundsLocal(this), false);

		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    Log.d(Activity_DialogSoundPicker.class,"Activity_SoundPicker: selected " + mMediaSwitcher.getCurrentSound());
				Intent resultIntent = new Intent();
				resultIntent.putExtra("id", mMediaSwitcher.getCurrentSound());
				resultIntent.putExtra("type", Media.SoundType.GA_SOUNDS.ordinal());
				resultIntent.putExtra("volume", mMediaSwitcher.getVolume());
				// Length is always 0 for these sounds.
				resultIntent.putExtra("length", 0);
				setResult(RESULT_OK, resultIntent);
			    finish();
			}
		});        

		CheckBox chkAltLoop = (CheckBox)findViewById(R.id.chk_altLooping);
		chkAltLoop.setChecked(Preferences.getPrefAlternativeLooping(this));
		chkAltLoop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	Log.i(Activity_DialogSoundPicker.class, "alternative looping: " + Util.toString(isChecked));
            	Preferences.setPrefAlternativeLooping(Activity_DialogSoundPicker.this,isChecked);

            	// reinit mediaSwitcher
        		mMediaSwitcher.newSound(mMediaSwitcher.getCurrentSound());
			}
		});
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	Log.v(getClass(),"onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Only the views are rebuilt here; onCreate is not re-run, so stream volume backup and the
        // switcher stay as they are.
        setLayout();
    }

    /**
     * release the player and restore the stream volume when leaving
     */
    @Override
    public void onPause() {
        Log.d(getClass(),"onPause");
        // Runs on every pause, not only when finishing.
        mMediaSwitcher.release();
        
        // restore original stream volume
        MediaSupport.restoreStreamVolume(this, Media.getPreferredAudioStream(this));

        super.onPause();
    }

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	// on back: set the result and finish
            Intent resultIntent = new Intent();
            // Back returns RESULT_CANCELED with an intent carrying no extras.
            setResult(RESULT_CANCELED, resultIntent); 
            finish();
            handled = true;
            break;
        case KeyEvent.KEYCODE_VOLUME_UP:
        	// Volume keys change the player's volume, not the stream, which stays at maximum; the
        	// event is consumed so the system volume control does not react.
        	mMediaSwitcher.changeVolume(AudioManager.ADJUST_RAISE);
        	updateVolumeText();
        	handled = true;
        	break;
        case KeyEvent.KEYCODE_VOLUME_DOWN:
        	mMediaSwitcher.changeVolume(AudioManager.ADJUST_LOWER);
        	updateVolumeText();
        	handled = true;
        	break;
        default:
    		handled = super.onKeyDown(keyCode, event);
            break;
        }
        return handled;
    }    
    
    private void updateVolumeText(){
		// Shows the label followed by the switcher's volume, e.g. ": 50%".
		mwVolumeText.setText(getString(R.string.text_volume) + ": "+mMediaSwitcher.getVolume()+"%");    	
    }
  
}
