/*
 * Shows the user guide pages bundled as assets in a WebView and lets the user move through them.
 * mPage is the only state: the "page" extra sets it, the Home and Next buttons change it, and
 * showPage loads the asset that matches it.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

/**
 * The user guide shipped with the app (assets/userguide/pageN.html), shown with Home, Next and
 * Close buttons. Extras: "page" (0 = start page, 1 = alarms and profiles) and "brightness" (> 0 sets
 * the window brightness of the calling screen).
 */
public class Activity_Userguide extends Activity
{
	/**
	 * This is the number of pageN.html assets that Next cycles through; for example, from page 2,
	 * (2 + 1) % 3 = 0 returns to the start page.
	 */
	private static final int PAGES = 3;
	private WebView mwWebView;
	private int mPage;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.v(getClass(), "onCreate");
		super.onCreate(savedInstanceState);
		App.updateConfigLang(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_offline);
		setRequestedOrientation(Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())));

		// A value of 0 or a missing extra leaves the window brightness untouched.
		int brightness = getIntent().getIntExtra("brightness", 0);
		if (brightness > 0)
			App.setDisplayHardwareBrightness(brightness, getWindow());

		mPage = getIntent().getIntExtra("page", 0);
		mwWebView = (WebView) findViewById(R.id.webview);
		showPage();

		findViewById(R.id.btn_home).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mPage = 0;
				showPage();
			}
		});
		findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// after the last page the guide starts over
				mPage = (mPage + 1) % PAGES;
				showPage();
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void showPage()
	{
		// The file name is built straight from the page number, so page 1 loads
		// userguide/page1.html.
		mwWebView.loadUrl("file:///android_asset/userguide/page" + mPage + ".html");
	}
}
