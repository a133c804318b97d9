/*
 * Drives the night display's toolbox and each customization dialog, checking both the stored
 * preference and its visible effect on the clock. openToolbox builds Activity_Nightmode and enters
 * toolbox mode from its menu. tap clicks a tool, checks which dialog it started, and pauses the
 * night display as the covering dialog would. Each dialog is then built from the very intent the
 * tool started, so it reads the extras the night display supplied. The night display must be
 * resumed between taps: a tap while it is paused starts nothing.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Customizing the screens through the toolbox. Main's "⋮" is refused (expired build); the
 * night display's menu opens the toolbox, whose tools start their dialogs, which store the choice.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomizeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Night display with its toolbox opened from the menu, as the user does. */
	private ActivityController<Activity_Nightmode> openToolbox() {
		ActivityController<Activity_Nightmode> night = Robolectric.buildActivity(Activity_Nightmode.class,
				new Intent(app, Activity_Nightmode.class)).setup();
		// clickMenuItem fires the customization menu item as a tap would.
		shadowOf(night.get()).clickMenuItem(R.id.menu_customization);
		assertTrue(App.mDisplay.isToolboxMode());
		return night;
	}

	/** Taps a tool; the dialog it starts covers (pauses) the night display. */
	private Intent tap(ActivityController<Activity_Nightmode> night, int tool, Class<? extends Activity> dialog) {
		night.get().findViewById(tool).performClick();
		// getNextStartedActivity removes the intent from the queue, so each started intent is seen
		// once and a later null means nothing new was started.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(dialog.getName(), started.getComponent().getClassName());
		// The pause mirrors what the started dialog does to the night display on a device.
		night.pause();
		return started;
	}

	@Test
	public void toolboxRefusedOnMainAndToolsStartTheirDialogs() {
		Preferences.setVSEula(app);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity main = Robolectric.buildActivity(Activity_Main.class, new Intent(app, Activity_Main.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Toasts from Main's start-up are cleared, so the latest toast can only come from the dots
		// click.
		ShadowToast.reset();
		main.findViewById(R.id.menuDots).performClick();
		assertEquals(app.getString(R.string.error_update_required), ShadowToast.getTextOfLatestToast());
		assertFalse(App.mDisplay.isToolboxMode());

		ActivityController<Activity_Nightmode> night = openToolbox();
		tap(night, R.id.setting_btn_font, Activity_DialogFontPicker.class);
		// a second tap before the display is back starts no second dialog
		night.get().findViewById(R.id.setting_btn_date).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
		night.resume();
		tap(night, R.id.setting_btn_orientation, Activity_DialogOrientation.class);
		night.resume();
		tap(night, R.id.setting_btn_date, Activity_DialogDateFormat.class);
		night.resume();
		tap(night, R.id.setting_btn_time, Activity_DialogTimeFormat.class);
		night.resume();
		Intent color = tap(night, R.id.setting_btn_color, Activity_DialogColorPicker.class);
		// The colour dialog receives its caller and the night display's current colour and
		// brightness as extras.
		assertEquals(Activity_DialogColorPicker.CallerDialogColorPicker.DISPLAY.ordinal(), color.getIntExtra("caller", -1));
		assertEquals(Preferences.getPrefTimeColor(app, Display.DisplayID.NIGHT), color.getIntExtra("col", 0));
		assertEquals(Preferences.getPrefBrightness(app), color.getIntExtra("bright", -1));
		night.resume();
		Intent bg = tap(night, R.id.setting_btn_background, Activity_DialogWallpaper.class);
		assertEquals(Activity_DialogWallpaper.CallerDialogWallpaper.NIGHT.ordinal(), bg.getIntExtra("caller", -1));
		// The background dialog starts from "solid", the night background in use here, with the
		// night and UI intensities.
		assertEquals("solid", bg.getStringExtra("bg"));
		assertEquals(Preferences.getPrefBgIntensity(app, Display.DisplayID.NIGHT), bg.getIntExtra("bgint", -1));
		assertEquals(Preferences.getPrefUiIntensity(app), bg.getIntExtra("uiint", -1));
	}

	/** Colour, font and orientation are stored for the night display and shown by its clock at once. */
	@Test
	public void colorFontAndOrientationTakeEffectOnTheClock() {
		ActivityController<Activity_Nightmode> night = openToolbox();
		TextView time = (TextView) night.get().findViewById(R.id.time);

		Activity d = Robolectric.buildActivity(Activity_DialogColorPicker.class,
				tap(night, R.id.setting_btn_color, Activity_DialogColorPicker.class)).setup().get();
		View wheel = d.findViewById(R.id.wheel);
		// touch the ring straight below its centre: another hue
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wheel.getWidth() / 2f, wheel.getHeight(), 0));
		int picked = ((View_ColorPickerWheel) wheel).getColor();
		assertNotEquals(time.getCurrentTextColor(), picked);
		d.findViewById(R.id.ok).performClick();
		assertTrue(d.isFinishing());
		assertEquals(picked, Preferences.getPrefTimeColor(app, Display.DisplayID.NIGHT));
		// The clock takes the new colour while the night display is still paused, without a
		// restart.
		assertEquals(picked, time.getCurrentTextColor());
		night.resume();

		d = Robolectric.buildActivity(Activity_DialogFontPicker.class,
				tap(night, R.id.setting_btn_font, Activity_DialogFontPicker.class)).setup().get();
		d.findViewById(R.id.font2).performClick();
		assertTrue(d.isFinishing());
		assertEquals(2, Preferences.getPrefFontId(app));
		// Font 2 also makes the timeLED view visible.
		assertEquals(Util.getFont(app, 2, false), time.getTypeface());
		assertEquals(View.VISIBLE, night.get().findViewById(R.id.timeLED).getVisibility());
		night.resume();

		d = Robolectric.buildActivity(Activity_DialogOrientation.class,
				tap(night, R.id.setting_btn_orientation, Activity_DialogOrientation.class)).setup().get();
		d.findViewById(R.id.val_2).performClick();
		assertTrue(d.isFinishing());
		assertEquals(2, Preferences.getPrefOrientation(app, Display.DisplayID.NIGHT));
		// Orientation is kept per display, so the main display's value stays 0.
		assertEquals(0, Preferences.getPrefOrientation(app, Display.DisplayID.MAIN));
		// The stored value 2 becomes a landscape request on the night display.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, night.get().getRequestedOrientation());
	}

	/** Date and time formats are stored and loaded; a new background is stored and restarts the night display. */
	@Test
	public void dateTimeAndBackgroundDialogsStoreTheChoice() {
		ActivityController<Activity_Nightmode> night = openToolbox();

		Activity d = Robolectric.buildActivity(Activity_DialogDateFormat.class,
				tap(night, R.id.setting_btn_date, Activity_DialogDateFormat.class)).setup().get();
		// The none option stores an empty date format, which turns the date off.
		d.findViewById(R.id.none).performClick();
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(d.isFinishing());
		assertEquals("", Preferences.getPrefDateFormat(app));
		assertFalse(App.mDateFormat.showDate());
		night.resume();

		d = Robolectric.buildActivity(Activity_DialogTimeFormat.class,
				tap(night, R.id.setting_btn_time, Activity_DialogTimeFormat.class)).setup().get();
		d.findViewById(R.id.custom).performClick();
		((EditText) d.findViewById(R.id.format)).setText("h:m");
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(d.isFinishing());
		assertEquals("h:m", Preferences.getPrefTimeFormat(app));
		assertTrue(App.mDateFormat.is24());
		night.resume();

		int uiInt = Preferences.getPrefUiIntensity(app);
		d = Robolectric.buildActivity(Activity_DialogWallpaper.class,
				tap(night, R.id.setting_btn_background, Activity_DialogWallpaper.class)).setup().get();
		d.findViewById(R.id.internal).performClick();
		((SeekBar) d.findViewById(R.id.wallpaper_transparency)).setProgress(3);
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(d.isFinishing());
		assertEquals("internal", Preferences.getPrefBg(app, Display.DisplayID.NIGHT));
		assertEquals(7, Preferences.getPrefBgIntensity(app, Display.DisplayID.NIGHT));
		// the UI intensity belongs to Main and is left alone from the night display
		assertEquals(uiInt, Preferences.getPrefUiIntensity(app));
		// the night display restarts itself to show it
		assertTrue(night.get().isFinishing());
		// The restart is a freshly started Activity_Nightmode while the old one finishes.
		assertEquals(Activity_Nightmode.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
