/*
 * Lets the user type an internet stream address, test it by playing it, set its volume with the
 * hardware volume keys, and return the choice to the caller. The intent's "uri" and "volume"
 * extras fill the field and mVolume. The Try button lowercases the text into mUri and hands it to
 * streamUri, which plays through mMedia only while the activity is resumed. Volume keys change the
 * playback volume and copy it back into mVolume and the label. OK returns the typed text with
 * mVolume as a stream-type result and finishes.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class Activity_DialogInternetStream extends Activity {

  /**
   * Last address taken from the field: the text watcher copies it as typed, and the Try button
   * replaces it with a lowercased copy just before streaming.
   */
  private String      mUri;
  private Media       mMedia;
  private int         mVolume;
  /**
   * True between onResume and onPause; streamUri starts nothing while it is false.
   */
  private boolean     mActive;
  private Handler     mHandler;
  private DisplayValuePanel mValuePanel;

  //---------
  // Widgets
  //---------
  private EditText      mwUri;
  private Button        mwTry;
  private View          mwProgress;
  private TextView      mwVolumeText;

  @Override
	public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
    // A missing extra gives a volume of 0.
    mVolume = getIntent().getIntExtra("volume", 0);

    String uri = getIntent().getStringExtra("uri");
    // An empty extra falls back to the default stream resource; a null extra is not replaced.
    if ("".equals(uri)) {
      uri = getString(R.string.radio_stream);
    }

	  mMedia = new Media(this, Media.MediaID.SELECT, Media.getPreferredAudioStream(this), false);
    setLayout();
    mHandler = new Handler();
    mValuePanel = new DisplayValuePanel(this, mHandler, true);
    mValuePanel.setMode(DisplayValuePanel.ValuePanelMode.VOLUME);

    mwUri.setText(uri);
	}

  private void setLayout() {
    // Rebuilds the whole content view, so every widget field is reassigned each time this runs,
    // including from onConfigurationChanged.
    App.updateConfigLang(this);
    setContentView(R.layout.dialog_internet_stream);
    setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
    setTitle(R.string.text_internet);
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    mwProgress    = findViewById(R.id.progress);
    mwProgress.setVisibility(View.INVISIBLE);
    mwVolumeText  = (TextView) findViewById(R.id.volumeText);

    mwUri = (EditText) findViewById(R.id.url);
    mwUri.addTextChangedListener(new TextWatcher() {
      public void afterTextChanged(Editable s) {
      }
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher also fires on the setText calls in onCreate and onConfigurationChanged,
        // which run after mwTry is assigned below, so any text change re-enables Try.
        mwTry.setEnabled(true);
        mUri = s.toString();
      }});
    updateVolumeText();

    mwTry = (Button) findViewById(R.id.btn_try);
    mwTry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Try stays disabled until the text changes again, and any stream still playing is stopped
        // before the new one starts.
        mUri = mwUri.getText().toString().toLowerCase(Locale.US);
        mwTry.setEnabled(false);
        if (mMedia.isPlaying()) {
          mMedia.stop(0, 0);
        }
        streamUri();
      }});

    findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // Returns the text as typed, not the lowercased mUri; id is always 0 and type is the
        // STREAM ordinal.
        String uri = mwUri.getText().toString();
        Log.d (Activity_DialogInternetStream.class, "selected "+uri);

        Intent i = new Intent();
        i.putExtra("id", 0L);
        i.putExtra("type", Media.SoundType.STREAM.ordinal());
        i.putExtra("uri", uri);
        i.putExtra("volume", mVolume);
        setResult(RESULT_OK, i);
        finish();
      }});
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    Log.v(getClass(), "onConfigurationChanged");
    super.onConfigurationChanged(newConfig);
    // Saved because setLayout inflates a fresh layout whose field starts from the layout's own
    // content.
    String uri = mwUri.getText().toString();
    setLayout();
    mwUri.setText(uri);
  }

  @Override
  protected void onPause() {
    Log.d(getClass(), "onPause");
    super.onPause();
    mActive=false;
    // Stops playback whenever the dialog leaves the foreground.
    mMedia.stop(0,0);
  }

  @Override
  protected void onResume() {
    super.onResume();
    mActive = true;
  }

  @Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Both volume keys are always reported as handled, so they never reach the default
		// handling; the media volume only moves while something is playing.
		boolean processed = true;

		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (mMedia != null && (mMedia.isPlaying())) {
				mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_LOWER, false);
			}
			updateVolume();
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (mMedia != null && (mMedia.isPlaying())) {
				mMedia.adjustVolumeFromKeys(AudioManager.ADJUST_RAISE, false);
			}
			updateVolume();
		} else {
			processed = super.onKeyDown(keyCode, event);
		}
		return processed;
	}

  private void updateVolume(int volume) {
    mValuePanel.setValue(volume);
    mVolume = volume;
    updateVolumeText();
  }

  private void updateVolume() {
    // When nothing is playing, mVolume and the label keep their last values.
    if (mMedia != null && (mMedia.isPlaying())) {
      updateVolume(mMedia.getVolume());
    }
  }

  private void updateVolumeText() {
    // With mVolume 40 this shows the volume label followed by ": 40%".
    mwVolumeText.setText(new StringBuilder()
      .append(getString(R.string.text_volume))
      .append(": ")
      .append(mVolume)
      .append("%").toString());
  }

  private void streamUri() {
    if (mActive) {
      // The spinner stays visible until playback starts, fails or ends; connecting and info
      // changes leave it shown.
      mwProgress.setVisibility(View.VISIBLE);
      mMedia.start(0, 0, mVolume, 0, Media.SoundType.STREAM, null, mUri, false, true, new Media.OnMediaListener() {
        @Override
        public void mediaConnecting(Media.MediaID id) {
        }

        @Override
        public void mediaError(Media.MediaID id) {
          mwProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void mediaChanged(final Media.MediaID id, MediaInfo info) {
        }

        @Override
        public void mediaPlaying(final Media.MediaID id, boolean seek) {
          mwProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void mediaEnded(final Media.MediaID id) {
          mwProgress.setVisibility(View.INVISIBLE);
        }
      });
    }
  }
}
