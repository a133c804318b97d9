/*
 * Horizontal strip of twelve sound images that picks the alarm sound. init loads the descriptions
 * from R.array.sounds and installs the adapter; initGallery must then supply the MediaSwitcher and
 * the caption TextView, because the selection listener it installs uses both. Each selection
 * writes the matching caption and asks the MediaSwitcher to switch sound. mInitializing marks the
 * first selection after setup, so a sound that is already playing is not restarted then.
 * selectPrev and selectNext move the selection and wrap at both ends.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

// The Gallery_Sound class extends Gallery Class

public class Gallery_Sound extends Gallery {
	private MediaSwitcher mMediaSwitcher;
	private boolean mAllSoundsAvailable;
	private CharSequence[] mImageDesc;
	private boolean mInitializing;
	private TextView mwText;
	private boolean mHintSwitchTrackDisplayed;

	/**
	 * Scales by display density and truncates; for example 100 dp at density 1.5 gives 150 px.
	 */
	public int dipToPixels(int dips) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dips, r.getDisplayMetrics());
		return (int)px;
	}
	public Gallery_Sound(Context context) {
		super(context);
		init(context);
	}

	public Gallery_Sound(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public Gallery_Sound(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Indexed by gallery position, so its order must match mImageIds and it needs at least as
		// many entries.
		mImageDesc = this.getResources().getTextArray(R.array.sounds);
		// Remains true until the first onItemSelected call clears it.
		mInitializing = true;
		setFocusableInTouchMode(true);
		setAdapter(new ImageAdapter(context));
		// Provisional click handler that only focuses the tapped item while enabled; initGallery
		// replaces it.
		setOnItemClickListener(new OnItemClickListener() { @Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			if( isEnabled()){
				v.requestFocus();
			}
		}});
	}
	
	public void initGallery( MediaSwitcher mediaSwitcher, TextView  _text,
			int thesound, boolean all_available, boolean hintSwitchTrack){
		Log.v( getClass(), "initGallery id="+thesound );
		mAllSoundsAvailable = all_available;
		mMediaSwitcher = mediaSwitcher;
		mMediaSwitcher.setCurrentSound( thesound );
		// The sound id is used directly as the gallery position, so ids and positions must
		// coincide.
		setSelection( (int) mMediaSwitcher.getCurrentSound());
		mwText = _text;

		setOnItemClickListener( new OnItemClickListener(){ @Override
			public void onItemClick(AdapterView<?> parent, View v, int pos,
					long id) {
			// After the first selection, a click marks the hint flag; nothing shown here clears
			// it.
			if ( !mInitializing && !mHintSwitchTrackDisplayed){
				mHintSwitchTrackDisplayed = true;
			}
		}});
		
		setOnItemSelectedListener( new OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				Log.v( Gallery_Sound.class, "onImageSelected "+position);
				if( isEnabled()){
					if (mAllSoundsAvailable){
						mwText.setText( mImageDesc[ position ]);
						// keep a sound that is already playing while the gallery initializes
						if (!(mInitializing && mMediaSwitcher.isPlaying())){
							mMediaSwitcher.newSound( position );
						}
					} else {
						// When not all sounds are available the caption points to the download and
						// the current sound stays as it was.
						mwText.setText(R.string.msg_available_download);
					}
				}
				// Cleared even while disabled, so the first selection event always ends
				// initialization.
				mInitializing = false;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}
	
	public void selectPrev(){
		int pos = getSelectedItemPosition();
		// Wraps backwards: with 12 items, position 0 goes to 11.
		setSelection(pos==0?getAdapter().getCount()-1:pos-1);
	}
	public void selectNext(){
		int pos = getSelectedItemPosition();
		// Wraps forwards: position 11 goes to 0.
		setSelection(pos == getAdapter().getCount()-1? 0 : pos+1);
	}

	private class ImageAdapter extends BaseAdapter {
		int mGalleryItemBackground;
		private Context mContext;

		private Integer[] mImageIds = {
				R.drawable.snd_0,
				R.drawable.snd_1,
				R.drawable.snd_2,
				R.drawable.snd_3,
				R.drawable.snd_4,
				R.drawable.snd_5,
				R.drawable.snd_6,
				R.drawable.snd_7,
				R.drawable.snd_8,
				R.drawable.snd_9,
				R.drawable.snd_10,
				R.drawable.snd_11
		};

		public ImageAdapter(Context c) {
			mContext = c;
			TypedArray a = c.obtainStyledAttributes( R.styleable.SoundGallery );
			// Background resource from the first SoundGallery attribute, or 0 for none when it is
			// not set.
			mGalleryItemBackground = a.getResourceId( 0, 0 );
			a.recycle();
		}
		
		public int getCount() {
			return mImageIds.length;
		}

		public Object getItem(int position) {
			// Item and id are both just the position, which initGallery and newSound treat as the
			// sound index.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is created for every call; convertView is not reused.
			ImageView iv = new ImageView( mContext);
			if( position >= 0 && position < mImageIds.length){
				iv.setImageResource( mImageIds[ position ]);
				iv.setLayoutParams( new Gallery.LayoutParams( 
						dipToPixels(100), dipToPixels(82)));
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setBackgroundResource( mGalleryItemBackground );
			} else {
				// An out-of-range position is logged and gets an empty ImageView instead of an
				// exception.
				Log.e( getClass(), null, new RuntimeException("getView position="+position));
			}
			return iv;
		}
	}
}
