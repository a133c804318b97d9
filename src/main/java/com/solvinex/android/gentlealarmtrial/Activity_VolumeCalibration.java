/*
 * Runs a two-step volume calibration. The test sound starts at the Min level, and while the user
 * moves either bar the sound follows it. Each button saves its level to Preferences and has Media
 * recalibrate. The bars hold integers, which getMin and getMax turn into volume fractions using
 * the scale constants. The sound starts in onResume and stops in onPause, so it plays only while
 * the screen is visible.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

/**
 * Plays the test sound while the user sets the quietest audible volume (Min) and the loudest wanted
 * volume (Max); each button stores its level and recalibrates the volume steps.
 */
public class Activity_VolumeCalibration extends Activity
{
	/** the min bar (0..100) covers 0..0.01, the max bar (0..90) covers 0.1..1, the ranges Preferences accepts */
	private static final float MIN_SCALE = 10000f;
	private static final float MAX_BASE = 0.1f;
	private static final float MAX_SCALE = 100f;

	private Media mMedia;
	private SeekBar mwMin;
	private SeekBar mwMax;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		setContentView(R.layout.volume_calibration);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));
		setTitle(R.string.title_volcalib);
		setVolumeControlStream(Media.getPreferredAudioStream(this));

		// The test sound plays on the same stream that the volume keys were just bound to.
		mMedia = new Media(this, Media.MediaID.CALIB, Media.getPreferredAudioStream(this), false);

		mwMin = (SeekBar) findViewById(R.id.min);
		mwMax = (SeekBar) findViewById(R.id.max);
		// Stored volumes are turned back into bar positions: a min of 0.005 gives 0.005 × 10000 =
		// 50, and a max of 0.6 gives (0.6 − 0.1) × 100 = 50.
		mwMin.setProgress(Math.round(Preferences.getPrefMinVol(this) * MIN_SCALE));
		mwMax.setProgress(Math.round((Preferences.getPrefMaxVol(this) - MAX_BASE) * MAX_SCALE));
		mwMin.setOnSeekBarChangeListener(mOnVolumeChanged);
		mwMax.setOnSeekBarChangeListener(mOnVolumeChanged);

		findViewById(R.id.btnMin).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The new minimum is stored first, so calibrate runs only after the preference
				// holds it.
				Preferences.setPrefMinVol(Activity_VolumeCalibration.this, getMin());
				mMedia.calibrate();
				// next step: the maximum
				mMedia.setTestSoundVolume(getMax());
			}
		});
		findViewById(R.id.btnMax).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Preferences.setPrefMaxVol(Activity_VolumeCalibration.this, getMax());
				mMedia.calibrate();
			}
		});
		findViewById(R.id.btn).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Every resume restarts the test at the Min bar's level, which is the first step of the
		// calibration.
		mMedia.startTestSound(getMin());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mMedia.stop(0, 0);
	}

	private float getMin()
	{
		// For example, progress 50 gives 50 / 10000 = 0.005, and progress 100 gives 0.01.
		return mwMin.getProgress() / MIN_SCALE;
	}

	private float getMax()
	{
		// For example, progress 0 gives 0.1, and progress 90 gives 0.1 + 0.9 = 1.0.
		return MAX_BASE + mwMax.getProgress() / MAX_SCALE;
	}

	/** the test sound follows the bar being moved */
	private final SeekBar.OnSeekBarChangeListener mOnVolumeChanged = new SeekBar.OnSeekBarChangeListener()
	{
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			// Changes made by code are ignored; only the user's drags move the test sound's
			// volume.
			if (fromUser)
				mMedia.setTestSoundVolume(seekBar == mwMin ? getMin() : getMax());
		}

		public void onStartTrackingTouch(SeekBar seekBar) { }
		public void onStopTrackingTouch(SeekBar seekBar) { }
	};
}
