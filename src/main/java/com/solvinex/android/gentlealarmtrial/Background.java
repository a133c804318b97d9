/*
 * Puts a chosen background into an ImageView and caches the drawable between calls with the same
 * source. The pathname selects the look: "wallpaper" for a transparent view, "internal" for a
 * bundled asset image, "#..." for a hex colour, "solid" for black, and anything else for an image
 * file. Image files are decoded with downsampling against App.mDisplayMaxSize. Intensity sets the
 * view alpha, and any failure falls back to solid black. getBackgroundFromInstance reuses an
 * instance handed back from a previous holder.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Background {
	/**
	 * Cached drawable, valid only for the source held in mSource.
	 */
	private Drawable mBg = null;
	private String mSource = "";

	public static final String SOLID = "solid";
	public static final String TRANSPARENT = "wallpaper";
	public static final String INTERNAL = "internal";
	
	Background() {
	}

	public static Background getBackgroundFromInstance(Object inst) {
		Background bkgr;
		if (inst == null)
			bkgr = new Background();
		else {
			Log.v(Background.class,
					"getBackgroundFromInstance received cached background");
			bkgr = (Background) inst;
		}
		return bkgr;
	}

	public static void releaseImageView(ImageView v) {
		if (v != null) {
			Drawable d = v.getDrawable();
			if (d instanceof BitmapDrawable) {
				// Recycling frees the bitmap's pixels, so the view must not draw it again
				// afterwards.
				Log.v(Background.class, "releaseImageView");
				((BitmapDrawable) d).getBitmap().recycle();
			}
		}
	}

	public void setBackground(Context context, ImageView view,
			String pathname, int intensity) {
		if (view == null)
			Log.v(getClass(), "setBackground null");
		else {
			// A null pathname or one shorter than two characters counts as solid.
			if (pathname == null || pathname.length() < 2)
				pathname = SOLID;
			try {
				Log.v(getClass(), "setBackground " + pathname);
				if (!mSource.equals(pathname)) {
					Log.v(getClass(), "setBackground discarding cache");
					mBg = null;
					mSource = pathname;
					// free the memory of the discarded drawable
					System.gc();
				} else {
					Log.v(getClass(), "setBackground use cached bg");
				}

				// set view content opacity (depending on background)
				if (TRANSPARENT.equals(pathname)) {
					view.setBackgroundColor(Color.TRANSPARENT);
					// nothing to draw: create a dummy drawable so it looks as
					// if
					// we clean up the drawable
					if (mBg == null)
						mBg = new ColorDrawable(Color.BLACK);
					view.setImageDrawable(mBg);
					// Stronger intensity makes the overlay more transparent here, e.g. 3 gives
					// alpha 140; for images it gives 55 + 3 × 20 = 115.
					view.setAlpha(200 - (intensity * 20));
				} else if (INTERNAL.equals(pathname)) {
					view.setBackgroundColor(Color.BLACK);
					AssetManager assetManager = context.getResources()
							.getAssets();
					InputStream istr;
					try {
						istr = new BufferedInputStream(assetManager
								.open("images/beach.jpg"));
						Bitmap bitmap = BitmapFactory.decodeStream(istr);
						view.setScaleType(ScaleType.FIT_XY);
						// The asset bitmap is not kept in mBg, so it is decoded again on every
						// call.
						view.setImageBitmap(bitmap);
						view.setAlpha(55 + (intensity * 20));
					} catch (IOException e) {
						Log.e(getClass(), "asset open", e);
						// use black backgroud as fallback
						pathname = SOLID;
					}
				} else if (pathname.charAt(0) == '#') {
					Integer intColor = getColorFromStr(pathname, Color.BLACK);
					mBg = new ColorDrawable(intColor);
					view.setImageDrawable(mBg);
					view.setAlpha(255);
				} else if (!SOLID.equals(pathname)) {
					view.setBackgroundColor(Color.BLACK);
					view.setScaleType(ScaleType.CENTER_CROP);
					if (mBg == null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// Reads only the dimensions first, to choose the sample size before
						// decoding pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(pathname, options);

						int maxSize = Math.max(options.outWidth,
								options.outHeight);
						int displaySize = App.mDisplayMaxSize;
						int downsampleBy = 1;
						// A size of 0 means the bounds could not be read, which leaves mBg null
						// and leads to the solid fallback; otherwise with a display size of 1280,
						// a 3000 px image is more than twice as large and is decoded at a quarter.
						if (maxSize > 0) {
							if (maxSize > displaySize * 4)
								downsampleBy = 8;
							else if (maxSize > displaySize * 2)
								downsampleBy = 4;
							else if (maxSize > displaySize)
								downsampleBy = 2;
							Log.v(getClass(), "bitmap " + options.outWidth + "x"
									+ options.outHeight + " -> downsample "
									+ downsampleBy);
							if (downsampleBy > 1) {
								options.inJustDecodeBounds = false;
								options.inSampleSize = downsampleBy;
								Bitmap bitmap = BitmapFactory.decodeFile(
										pathname, options);
								if (bitmap != null)
									mBg = new BitmapDrawable(
											context.getResources(), bitmap);
							} else {
								mBg = new BitmapDrawable(pathname);
							}
						}
					}
					if (mBg == null) {
						// use black backgroud as fallback
						pathname = SOLID;
					} else
						view.setImageDrawable(mBg);
					view.setAlpha(55 + (intensity * 20));
				}
			} catch (OutOfMemoryError e) {
				Log.e(getClass(), "setBackground out of memory", e);
				// use black backgroud as fallback
				pathname = SOLID;
			}
			// Also reached by each fallback that switched the pathname to solid.
			if (SOLID.equals(pathname)) {
				// nothing to draw: create a dummy drawable so it looks as if
				// we clean up the drawable
				if (mBg == null)
					mBg = new ColorDrawable(Color.BLACK);
				view.setImageDrawable(mBg);
				view.setAlpha(255);
			}
		}
	}
	
	public static int getColorFromStr(String str, int defaultColor) {
		int color = defaultColor;
		if (str != null && str.length() > 1) {
			if (str.charAt(0) == '#') {
				try {
					// Parsed as a long and cast to int, so eight hex digits give a full ARGB
					// value, while six digits leave the alpha byte 0; text that is not hex keeps
					// the default.
					color = (int)Long.parseLong(str.substring(1), 16);
				}
				catch(NumberFormatException e) {}
			}
		}
		return color;		
	}
}
