/*
 * Button that sizes its text to fit. setAutoText records the text, its line count and the width of
 * its longest line per pixel of text size, then adjustTextSize picks the largest size that fits
 * 75% of the width, 60% of the height shared across the lines and App.mDisplayMinSize / 6.
 * onSizeChanged reruns the fit only for changes larger than 15%.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoTextSizeButton extends Button {

  // we store the views width upon view change
	private int mOldWidth;
	private int mOldHeight;
	private Context mContext;
	private CharSequence mText;
  private float mWidth;
  private int mCntLines;

  public AutoTextSizeButton(Context context) {
        super(context);
        init(context);
  }
  
  public AutoTextSizeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
  }
  
  public AutoTextSizeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
  }
  
  private void init(Context context) {
  	mContext = context;
  	setText(" ");
  }
  
  public void setAutoText(CharSequence text) {
  	mText = text;
  	// determine size of longest line
  	int longestLineLen = 0;
  	int longestLineNum = 0;
  	String[] lines = mText.toString().split("\n");
  	for (int i = 0; i < lines.length; i++) {
			if (lines[i].length() > longestLineLen) {
				longestLineLen = lines[i].length();
				longestLineNum = i;
			}
		}
  	mCntLines = lines.length;
    Paint textPaint = new Paint(0);
    textPaint.setTextSize(10.0f);// set it to something, so the
                                                 // measurement will be
                                                 // valid
    mWidth = textPaint.measureText(lines[longestLineNum]) / 10;
  	adjustTextSize();
  }

  public void setAutoText(int stringResourceID) {
  	setAutoText(mContext.getText(stringResourceID));
  }
  
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
  	// avoid loops: only adjust text if layout has really changed
  	boolean adjust = mOldWidth*115<w*100 || mOldHeight*115<h*100 ||
  		                  mOldWidth*85>w*100 || mOldHeight*85>h*100;
  	mOldWidth = w;
  	mOldHeight = h;
  	if (adjust)
  		adjustTextSize();
  }
  
	public void adjustTextSize() {
    // Does nothing until the view has a width and text has been set through setAutoText.
    int availableWidth = getWidth()*75/100;
		if (availableWidth != 0 
				&& mText != null && !"".equals(mText)) {
			// set to full text
			setText(mText);
			setLines(mCntLines);
			float size1 = availableWidth / mWidth;
			// Integer division happens before the float conversion: a height of 100 gives 60, so 2
			// lines give 30.
			float size2 = (getHeight()*60/100) / mCntLines;
			float size = Math.min(size1, size2);

  		setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.min(size, App.mDisplayMinSize/6));
  	}
  }
}
