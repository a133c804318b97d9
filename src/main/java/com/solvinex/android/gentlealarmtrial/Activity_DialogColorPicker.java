/*
 * A dialog-style activity where the user picks a color from a hue wheel, plus seek bars for
 * saturation, brightness and optional transparency. The result is stored or returned depending on
 * who launched it. The launch intent gives the caller as an enum ordinal, the starting ARGB color,
 * an optional window brightness and whether transparency is shown. Moving a seek bar recomputes
 * alpha, saturation and value and pushes them to the wheel, and the wheel reports hue back through
 * hsvChanged. Each bar's label is drawn by TextSeekBarDrawable, which slides it away from the
 * filled side using ScrollAnimation.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.StateSet;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

public class Activity_DialogColorPicker extends Activity implements SeekBar.OnSeekBarChangeListener, View_ColorPickerWheel.OnColorChangedListener
{
	public static final String EXTRA_CALLER = "caller";   //caller
	CallerDialogColorPicker mCaller;
	public static enum CallerDialogColorPicker { WIDGET_FONT, WIDGET_BG, DISPLAY, WALLPAPER_DIALOG };
	public static final String EXTRA_COLOR = "col";       //current color in argb value
	public static final String EXTRA_BRIGHTNESS = "bright";       //current brightness
	public static final String EXTRA_TRANSPARENCY = "trans";       //transparency control

	/**
	 * State sets matched in TextSeekBarDrawable.onStateChange so a bar's label turns fully opaque
	 * while the bar is focused or pressed.
	 */
	static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
	static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
		
	private View_ColorPickerWheel mwWheel;
	/**
	 * Alpha from 0 to 255, kept at 255 when the transparency bar is hidden.
	 */
	private int mAlpha;
	/**
	 * Hue in degrees, with saturation and value as percentages from 0 to 100, mirrored in mH, mS
	 * and mV.
	 */
	private int[] mHSV;
	private TextView mH, mS, mV;
	private SeekBar mSaturation, mValue, mTransparency;
	
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        App.updateConfigLang(this);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.dialog_color_picker);
        
        setRequestedOrientation( Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())) );
        
        final Intent intent = getIntent();
        // The extra is an ordinal of CallerDialogColorPicker, and a missing extra means 0, which
        // is WIDGET_FONT. An ordinal outside the enum throws ArrayIndexOutOfBoundsException.
        mCaller = CallerDialogColorPicker.values()[intent.getIntExtra(EXTRA_CALLER, 0)];
        final int initialColor = intent.getIntExtra(EXTRA_COLOR, 0xFF000000);
        final int brightness = intent.getIntExtra(EXTRA_BRIGHTNESS, 0);
        final boolean showTransparency = intent.getBooleanExtra(EXTRA_TRANSPARENCY, false);
        
        // Only a positive brightness is applied to the window; the default 0 leaves the window as
        // it is.
        if (brightness > 0)
        	App.setDisplayHardwareBrightness(brightness, getWindow());
        
		mwWheel = (View_ColorPickerWheel) findViewById(R.id.wheel);
		mwWheel.setOnColorChangedListener(this);
        
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Widget colors are saved and the widget is refreshed. The display color is saved
				// and pushed to App.mDisplay. The wallpaper dialog gets the color back as an
				// activity result. Every case then finishes the activity.
				switch (mCaller)
				{
					case WIDGET_FONT:
						Preferences.setPrefWidgetColor(Activity_DialogColorPicker.this, mwWheel.getColor());
						updateWidget();
						break;
					case WIDGET_BG:
						Preferences.setPrefWidgetBgColor(Activity_DialogColorPicker.this, mwWheel.getColor());
						updateWidget();
						break;
					case DISPLAY:
						Preferences.setPrefTimeColor(Activity_DialogColorPicker.this, App.getCurrentActivity(), mwWheel.getColor());
						App.mDisplay.onColorChanged(mwWheel.getColor());
						break;
					case WALLPAPER_DIALOG:
						Intent result = new Intent();
						result.putExtra(EXTRA_COLOR, mwWheel.getColor());
						setResult(RESULT_OK, result);
						break;
				}
				finish();
			}
		});
		
		mSaturation = (SeekBar)findViewById(R.id.saturation);
		mValue = (SeekBar)findViewById(R.id.value);
		mTransparency =(SeekBar)findViewById(R.id.transparency) ;
		
		mH = (TextView)findViewById(R.id.h);
		mS = (TextView)findViewById(R.id.s);
		mV = (TextView)findViewById(R.id.v);
		
		if (showTransparency)
			mTransparency.setVisibility(View.VISIBLE);
		
		float[] hsv = new float[3];
		Color.colorToHSV(initialColor, hsv);
		
		// With transparency hidden, the incoming alpha is discarded, so the chosen color is always
		// opaque.
		mAlpha = (showTransparency) ? Color.alpha(initialColor) : 255;
		// Example: 0xFF808080 gives an hsv of about {0, 0, 0.502}, which is stored as {0, 0, 50}.
		mHSV = new int[] { Math.round(hsv[0]), Math.round(hsv[1] * 100f), Math.round(hsv[2] * 100f) }; 
		
        final Resources res = getResources();
        
        // Progress is the HSV fraction scaled to each bar's max, so the bars follow whatever max
        // the layout sets.
        setupSeekBar(mSaturation, R.string.text_saturation, Math.round(hsv[1] * mSaturation.getMax()) , res);
        setupSeekBar(mValue, R.string.text_brightness, Math.round(hsv[2] * mValue.getMax()) , res);
        // Progress rises as alpha falls: alpha 255 gives 0 and alpha 0 gives the full max, scaled
        // by mValue's max.
        setupSeekBar(mTransparency, R.string.text_transparency, (255 - mAlpha) * mValue.getMax() / 255 , res);
        
        mwWheel.setColorAHSV(mAlpha, mHSV[0], mHSV[1], mHSV[2]);
        
        displayHSV();
    }
    
    private void setupSeekBar(SeekBar seekBar, int stringResId, int percent, Resources res)
    {
        // When the start progress is below half, the label begins on the right, over the unfilled
        // part of the bar.
        seekBar.setProgressDrawable(new TextSeekBarDrawable(res, stringResId, (percent < (seekBar.getMax() / 2)) ));
        seekBar.setProgress(percent);
        seekBar.setOnSeekBarChangeListener(this);
    }
    
    /**
     * A progress drawable that paints the platform horizontal bar and overlays an outlined label.
     * The label's horizontal position is mTextXScale, where 0 is the left edge and 1 is the right.
     */
    static class TextSeekBarDrawable extends Drawable implements Runnable
    {
        /**
         * Milliseconds between animation frames scheduled through scheduleSelf.
         */
        private static final long DELAY = 50;
        private Drawable mProgress;
        private String mText;
        private boolean mActive;
        private Paint mPaint;
        private Paint mOutlinePaint;
        private float mTextWidth;
        private float mTextXScale;
        private ScrollAnimation mAnimation;
        /**
         * Direction of the last scroll: 1 toward the right, -1 toward the left, 0 before any
         * scroll. It stops each level change from restarting the same scroll.
         */
        private int mDelta;

        public TextSeekBarDrawable(Resources res, int textId, boolean labelOnRight)
        {
            mText = res.getString(textId);

            mProgress = res.getDrawable(android.R.drawable.progress_horizontal);
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setTypeface(Typeface.DEFAULT_BOLD);
            mPaint.setTextSize(16);
            mPaint.setColor(0xff000000);

            mOutlinePaint = new Paint(mPaint);
            mOutlinePaint.setStyle(Paint.Style.STROKE);
            mOutlinePaint.setStrokeWidth(3);
            mOutlinePaint.setColor(0xbbffc300);
            mOutlinePaint.setMaskFilter(new BlurMaskFilter(1, BlurMaskFilter.Blur.NORMAL));

            mTextWidth = mOutlinePaint.measureText(mText);

            mTextXScale = labelOnRight ? 1 : 0;
            mAnimation = new ScrollAnimation();
        }

        @Override
        protected void onBoundsChange(Rect bounds)
        {
            mProgress.setBounds(bounds);
        }

        @Override
        protected boolean onStateChange(int[] state)
        {
            // The label is fully opaque while focused or pressed and half transparent otherwise;
            // draw reads this flag.
            mActive = StateSet.stateSetMatches(STATE_FOCUSED, state) | StateSet.stateSetMatches(STATE_PRESSED, state);
            invalidateSelf();
            return false;
        }

        @Override
        public boolean isStateful()
        {
            return true;
        }

        @Override
        protected boolean onLevelChange(int level)
        {
            // Drawable levels run from 0 to 10000. Below 4000 the label slides right and above
            // 6000 it slides left. The dead band in between stops it from flipping back and forth
            // near the middle.
            if (level < 4000 && mDelta <= 0)
            {
                mDelta = 1;
                mAnimation.startScrolling(mTextXScale, 1);
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            } else if (level > 6000 && mDelta >= 0) {
                mDelta = -1;
                mAnimation.startScrolling(mTextXScale, 0);
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            }
            // Forwarding the level lets the wrapped progress drawable draw its fill.
            return mProgress.setLevel(level);
        }

        public void draw(Canvas canvas)
        {
            mProgress.draw(canvas);
            // While the animation runs, draw samples it too, so the label moves between the
            // scheduled run frames.
            if (mAnimation.hasStarted() && !mAnimation.hasEnded())
            {
                mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), null);
                mTextXScale = mAnimation.getCurrent();
            }
            final Rect bounds = getBounds();
            final float padding = 6;
            // Example: width 200 and text width 60 give x = 6 at scale 0 and 6+(200-60-12) = 134
            // at scale 1.
            final float x = padding + mTextXScale * (bounds.width() - mTextWidth - padding - padding);
            // Puts the baseline near the middle by offsetting by the text size.
            final float y = (bounds.height() + mPaint.getTextSize()) / 2f;
            mOutlinePaint.setAlpha(mActive ? 255 : 127);
            mPaint.setAlpha(mActive ? 255 : 127);
            // The blurred outline is drawn first and the solid text on top of it, so the label
            // gets a glow.
            canvas.drawText(mText, x, y, mOutlinePaint);
            canvas.drawText(mText, x, y, mPaint);
        }

        public int getOpacity()
        {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha)
        {
            // Does nothing
        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {
            // Does nothing
        }

        /**
         * Animation tick: advances the scroll, reschedules itself every DELAY ms until the scroll
         * ends, and redraws each time.
         */
        public void run()
        {
            mAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), null);
            mTextXScale = mAnimation.getCurrent();
            if (!mAnimation.hasEnded())
                scheduleSelf(this, SystemClock.uptimeMillis() + DELAY);
            invalidateSelf();
        }
    }

    /**
     * An Animation used only as a timer. applyTransformation stores the interpolated position in
     * mCurrent instead of changing the Transformation, and the drawable reads it through
     * getCurrent.
     */
    static class ScrollAnimation extends Animation
    {
        private static final long DURATION = 750;
        private float mCurrent;
        private float mFrom;
        private float mTo;

        public ScrollAnimation()
        {
            setDuration(DURATION);
            setInterpolator(new DecelerateInterpolator());
        }

        public void startScrolling(float from, float to)
        {
            mFrom = from;
            mTo = to;
            // startNow restarts the clock, so a new scroll interrupts a running one and starts
            // from the label's current position.
            startNow();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            mCurrent = mFrom + (mTo - mFrom) * interpolatedTime;
        }

        public float getCurrent()
        {
            return mCurrent;
        }
    }
	
	/**
	 * A change on any of the three bars recomputes the whole color through update.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		update();
	}
	
	public void onStartTrackingTouch (SeekBar seekBar){}
	public void onStopTrackingTouch (SeekBar seekBar){}

	public void colorChanged(int color)
	{
		//nothing
	}

	/**
	 * Only hue comes from the wheel; saturation and value are owned by the seek bars.
	 */
	public void hsvChanged(int[] hsv)
	{
		mHSV[0] = hsv[0];
		displayHSV();
	}
	
	private void displayHSV()
	{
		// Locale.ENGLISH keeps ASCII digits whatever the app language, and %3d right-aligns each
		// number to width 3.
		mH.setText(String.format(Locale.ENGLISH, "%3d", mHSV[0]));
		mS.setText(String.format(Locale.ENGLISH, "%3d", mHSV[1]));
		mV.setText(String.format(Locale.ENGLISH, "%3d", mHSV[2]));
	}
	
	private void update()
	{
		// Example with max 100: progress 25 gives 255 - 6375/100 = 255 - 63 = 192, using integer
		// division.
		mAlpha = 255 - mTransparency.getProgress() * 255 / mTransparency.getMax();
		// The float division keeps rounding exact: progress 33 of max 50 gives 66.
		mHSV[1] = Math.round((float)(mSaturation.getProgress() * 100) / mSaturation.getMax());
		mHSV[2] = Math.round((float)(mValue.getProgress() * 100) / mValue.getMax());
		
		// Hue is not passed because the wheel keeps its own hue.
		mwWheel.setColorASV(mAlpha, mHSV[1], mHSV[2]);
		displayHSV();
	}
	
	private void updateWidget()
	{
		// Resends the current alarm's type, display time and name so the widget redraws with the
		// new color.
		final Alarm alarm = Alarm.getCurrentAlarm(this);
		Alarm.sendAlarmInfoToWidget(this, alarm.getAlarmType(), alarm.getAlarmDisplayTime(), alarm.getAlarmName());
	}
}
