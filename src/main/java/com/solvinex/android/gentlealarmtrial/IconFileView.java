/*
 * Horizontal row, vertically centred, that shows an IconFile's icon followed by its file name,
 * both sized to their content. The setters change only what this row displays, not the IconFile it
 * was built from.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// IconFileView class is a custom view (from LinearLayout) that contains the layout to bind the text and the Icon

public class IconFileView extends LinearLayout {
	private ImageView mIcon;
	private TextView mText;
	
	public IconFileView(Context context, IconFile aIconifiedText) {
		super(context);
		setOrientation( HORIZONTAL );
		setGravity( Gravity.CENTER_VERTICAL );
		
		mIcon = new ImageView(context);
		mIcon.setImageDrawable( aIconifiedText.getIcon());
		// Raw pixel padding: 10 on the left and 15 on the other sides, not scaled for density.
		mIcon.setPadding( 10, 15, 15, 15 );
		addView( mIcon, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		
		mText = new TextView(context);
		mText.setText(aIconifiedText.getText());
		addView( mText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	public void setText(String words) {
		mText.setText(words);
	}
	public void setTextColor( int color ){
		mText.setTextColor( color );
	}
	public void setIcon(Drawable bullet) {
		mIcon.setImageDrawable(bullet);
	}
}
