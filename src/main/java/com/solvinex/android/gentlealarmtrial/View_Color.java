/*
 * Draws a fixed-size colour swatch: a filled rounded rectangle in the current colour under a thin
 * white outline. Its size comes from the width of text measured with the stroke paint, and
 * setColor stores the colour and triggers a redraw.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view that displays a color swatch as an outlined rounded rectangle.
 */
public class View_Color extends View {

	int mColor;
	int mWidth;
	int mHeight;
	Paint mFillPaint;
	Paint mStrokePaint;
	final private static int ROUND_RECT = 10;
	
	public View_Color(Context context) {
		super(context);
		initView();
	}
	
	public View_Color(Context context, AttributeSet ats) {
		super(context, ats);
		initView();
	}
	
	public View_Color(Context context, AttributeSet ats, int defaultStyle) {
		super(context, ats, defaultStyle);
		initView();
	}
	
	protected void initView() {
		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setColor(Color.WHITE);
		mStrokePaint.setStrokeWidth(1.8f);
		mStrokePaint.setStyle(Paint.Style.STROKE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure specs are ignored; height is the width of "WWWW" at the paint's default text
		// size, and width is 1.5 times that, so 60 pixels high gives 90 wide.
		mHeight = (int) mStrokePaint.measureText("WWWW");
		mWidth = mHeight * 3 / 2;
		setMeasuredDimension(mWidth, mHeight);
	}
  
	@Override
	protected void onDraw(Canvas canvas) {
		// The fill paint is rebuilt from mColor on every draw, so the latest colour set is always
		// the one used.
		mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mFillPaint.setColor(mColor);
		mFillPaint.setStrokeWidth(0f);
		mFillPaint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(0,0,mWidth,mHeight), ROUND_RECT, ROUND_RECT, mFillPaint);
		canvas.drawRoundRect(new RectF(0,0,mWidth,mHeight), ROUND_RECT, ROUND_RECT, mStrokePaint);
	}
	
	public void setColor(int color) { mColor = color; invalidate(); }
}
