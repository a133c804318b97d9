/*
 * Applies a typeface to a text view by passing it straight to the view.
 */
package com.solvinex.android.gentlealarmtrial;

import android.graphics.Typeface;
import android.widget.TextView;

public class Typefaces {

	public static void setTypeface(TextView view, Typeface typeface) {
		view.setTypeface(typeface);
	}
}
