/*
 * Hue picker drawn as a ring painted with a sweep gradient, with a centre circle showing the
 * colour made from the picked hue plus the alpha, saturation and value supplied by the caller.
 * Touches map their angle around the centre to a hue. Touches and both setters go through
 * colorChanged, which rebuilds the colour, repaints and notifies the listener. onMeasure must run
 * before drawing or touch handling, because it sets the centre, the radius and the ring width.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class View_ColorPickerWheel extends View {

	private Paint mPaint;
	private Paint mCenterPaint;
	private Paint mCenterPaintWhite;
	/**
	 * The first and last entries are the same red, so both the gradient and the interpolation join
	 * up at angle zero.
	 */
	private int[] mColors;
	private OnColorChangedListener mOnColorChangedListener;
	private int mAlpha;
	/**
	 * Hue in degrees 0 to 360, saturation and value as percentages 0 to 100; colorChanged divides
	 * the last two by 100.
	 */
	private int[] mHSV = new int[3];
	private int CENTER_X;
	private int CENTER_Y;
	private int CENTER_RADIUS;
	private final static float PI = 3.1415926f;

	public View_ColorPickerWheel(Context c) {
		super(c);
		init();
	}

	public View_ColorPickerWheel(Context c, AttributeSet ats) {
		super(c, ats);
		init();
	}

	public View_ColorPickerWheel(Context c, AttributeSet ats, int defaultStyle) {
		super(c, ats, defaultStyle);
		init();
	}

	private void init() {
		mOnColorChangedListener = null;

		mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000 };
		Shader s = new SweepGradient(0, 0, mColors, null);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		
		mCenterPaintWhite = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaintWhite.setStrokeWidth(5);
		mCenterPaintWhite.setColor(0xFFFFFFFF);
		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setStrokeWidth(5);
	}

	private void colorChanged() {
		// For example, mHSV {120, 50, 100} becomes hsv {120, 0.5, 1.0}.
		float[] hsv = { mHSV[0], mHSV[1] / 100.f, mHSV[2] / 100.f };
		int color = Color.HSVToColor(mAlpha, hsv);
		mCenterPaint.setColor(color);
		invalidate();
		if (mOnColorChangedListener != null) {
			mOnColorChangedListener.colorChanged(color);
			// The listener receives the internal array itself, so any change it makes to the array
			// changes the picker's state.
			mOnColorChangedListener.hsvChanged(mHSV);
		}
	}
	
	public static interface OnColorChangedListener {
		/**
		 * Color has been changed.
		 *
		 * @param color
		 *            The new color.
		 */
		void colorChanged(int color);
		
		/**
		 * HSV has been changed.
		 * 
		 * @param hsv
		 *            The new HSV.
		 */
		void hsvChanged(int hsv[]);
	}

	/**
	 * set colour change listener
	 * 
	 * @param colorListener
	 *            The listener.
	 */
	public void setOnColorChangedListener(OnColorChangedListener colorListener) {
		mOnColorChangedListener = colorListener;
	}

	/**
	 * set color value for the color picker.
	 * 
	 * @param a
	 *            for the alpha
	 * @param h, s, v
	 *            for hue, saturation and value
	 */
	public void setColorAHSV(int a, int h, int s, int v) {
		mHSV[0] = h;
		setColorASV(a, s, v);
	}

	/**
	 * set alpha, saturation and value for the color picker, keeping the hue.
	 * 
	 * @param int a, s, v
	 */
	public void setColorASV(int a, int s, int v) {
		mAlpha = a;
		mHSV[1] = s;
		mHSV[2] = v;
		colorChanged();
	}

	/**
	 * Get the color from the color picker.
	 * 
	 * @return The color value.
	 */
	public int getColor() {
		return mCenterPaint.getColor();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring sits half a stroke inside the half-size, so the stroke's outer edge meets the
		// view edge; at size 150, CENTER_X is 75, the stroke is 25 and r is 62.5.
		float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
		canvas.translate(CENTER_X, CENTER_X);
		// The white cross lies entirely inside the centre circle drawn after it, so it shows only
		// when the centre colour's alpha is low.
		canvas.drawLine(-CENTER_RADIUS/2, -CENTER_RADIUS/2, CENTER_RADIUS/2, CENTER_RADIUS/2, mCenterPaintWhite);
		canvas.drawLine(-CENTER_RADIUS/2, CENTER_RADIUS/2, CENTER_RADIUS/2, -CENTER_RADIUS/2, mCenterPaintWhite);
		canvas.drawOval(new RectF(-r, -r, r, r), mPaint);
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int chosenWidth = chooseSize(widthMode, widthSize);
		int chosenHeight = chooseSize(heightMode, heightSize);
		// The smaller side wins so the view is square; under UNSPECIFIED both sides use the 150
		// default.
		int chosenSize = Math.min(chosenWidth, chosenHeight);
		setMeasuredDimension(chosenSize, chosenSize);

		CENTER_X = chosenSize / 2;
		CENTER_Y = chosenSize / 2;
		// At size 150, the centre is at 75, the centre circle radius is 25, and the ring stroke is
		// 25 wide.
		CENTER_RADIUS = CENTER_X / 3;
		mPaint.setStrokeWidth(CENTER_RADIUS);
	}

	private int chooseSize(int mode, int size) {
		// EXACTLY and AT_MOST both take the full offered size; only UNSPECIFIED falls back to the
		// preferred size.
		return mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST ? size : getPreferredSize();
	}

	private int getPreferredSize() {
		return 150;
	}

	private int ave(int s, int d, float p) {
		// Steps from s toward d by the fraction p and rounds; s 0, d 255, p 0.5 gives 128.
		return s + Math.round(p * (d - s));
	}

	private int interpColor(int[] colors, float unit) {
		if (unit <= 0) {
			return colors[0];
		}
		if (unit >= 1) {
			return colors[colors.length - 1];
		}
		// With seven colours, unit 0.25 gives p 1.5, so i is 1 and the fraction is 0.5, blending
		// 0xFFFF00FF and 0xFF0000FF into 0xFF8000FF.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);
		return Color.argb(a, r, g, b);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;

		float[] hsv = new float[3];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float angle = (float) Math.atan2(y, x);
			// need to turn angle [-PI ... PI] into unit [0....1]
			float unit = angle / (2 * PI);
			if (unit < 0) {
				unit += 1;
			}

			int color = interpColor(mColors, unit);
			Color.colorToHSV(color, hsv);
			// The hue is rounded to whole degrees to fit the int array.
			mHSV[0] = Math.round(hsv[0]); // don't change S and V
			
			colorChanged();
			break;
		}
		return true;
	}

}
