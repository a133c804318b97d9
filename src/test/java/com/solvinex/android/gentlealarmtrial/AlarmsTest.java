/*
 * Drives the alarm screens under Robolectric and checks their effects in the shared database
 * App.mDb, in Preferences and in the shadowed AlarmManager. Each test builds activities and clicks
 * views, menu entries or dialog buttons as a user would. It runs the main looper with idle() so
 * posted work and dialogs settle, then reads rows back through AlarmDetailCursor. Helpers build
 * alarm bundles, type times on View_TimePicker's keypad and find a list row by the alarm id its
 * checkbox carries. Dates are compared as yyyyMMdd strings and times as HHmm followed by "00", the
 * form the stored columns return.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.AlarmClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The alarm list, the alarm editor, the quick alarm, SET_ALARM from other
 * apps, and arming an alarm in the AlarmManager (the build is expired, so scheduleNextAlarm arms
 * nothing; scheduleAlarm, which snooze and fire-now use, is not gated).
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

	private Application app;

	@Before
	public void setUp() {
		// The Robolectric application serves as the Context for preferences, resources and system
		// services in every test.
		app = RuntimeEnvironment.getApplication();
	}

	/** The list's "New": the editor stores the alarm, and the list shows it on return. */
	@Test
	public void newAlarmIsStoredAndListed() {
		// setup() runs create, start and resume, so the list has its adapter and menu before the
		// click.
		ActivityController<Activity_ListAlarms> list = Robolectric.buildActivity(Activity_ListAlarms.class).setup();
		assertTrue(shadowOf(list.get()).clickMenuItem(R.id.menu_new_alarm));
		// The editor is started for a result so the list can pick up the new id on return; the
		// test reads that start instead of running the list's launch.
		Intent intent = shadowOf(list.get()).getNextStartedActivityForResult().intent;
		assertEquals(Activity_ItemAlarm.class.getName(), intent.getComponent().getClassName());

		// Built from the very intent the list sent, so any extras the list added reach the editor.
		Activity_ItemAlarm item = Robolectric.buildActivity(Activity_ItemAlarm.class, intent).setup().get();
		// Only the clock time of this value is typed; the date comes from the Tomorrow button, so
		// crossing midnight does not change the expected date.
		Calendar at = inHours(3);
		((EditText) item.findViewById(R.id.name)).setText("Wake test");
		// The time field opens a dialog holding the picker; idle() lets it show before
		// getLatestDialog reads it.
		item.findViewById(R.id.time).performClick();
		idle();
		View picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
		typeTime(picker, at);
		picker.findViewById(R.id.btnOk).performClick();
		item.findViewById(R.id.dateTomorrow).performClick();
		item.findViewById(R.id.buttonConfirm).performClick();

		assertTrue(item.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(item).getResultCode());
		// The editor returns the stored row id under "id"; the -1 default would make the lookup
		// below find no row.
		long id = shadowOf(item).getResultIntent().getLongExtra("id", -1);
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails(id);
		assertEquals(1, c.getCount());
		assertEquals("Wake test", c.getColAlarmName());
		assertTrue(c.getColEnabled());
		assertFalse(c.getColSystem());
		Calendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		// Calendar months start at 0, hence the plus one: month index 2 formats as "03".
		assertEquals(String.format("%04d%02d%02d", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)), c.getColDate());
		// Seconds are always stored as "00", so 14:07 is expected as "140700".
		assertEquals(String.format("%02d%02d00", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), c.getColTime());
		c.close();

		// each resume builds a new cursor; the one it replaces is closed, not kept until destroy
		Cursor before = ((Activity_ListAlarms.AlarmAdapter) list.get().getListAdapter()).getCursor();
		// Pausing and resuming makes the list build its new cursor, and by then the old one must
		// be closed.
		list.pause().resume();
		idle();
		assertTrue(before.isClosed());
		// row() forces a layout first, so the ListView has children to scan.
		View row = row(list.get(), id);
		assertNotNull("new alarm not in the list", row);
		assertEquals("Wake test", ((TextView) row.findViewById(R.id.name)).getText().toString());
	}

	/** The row checkbox enables/disables, and the context menu deletes and duplicates. */
	@Test
	public void listCheckboxDeleteDuplicate() {
		// Stored disabled, one-shot for tomorrow at 07:30, so ticking the box is the only thing
		// that enables it.
		long id = App.mDb.createAlarm(alarmBundle("Wake 3", false));
		// Power starts off so the test can see enabling an alarm switch it on.
		Util.setPower(app, false);
		Activity_ListAlarms list = Robolectric.buildActivity(Activity_ListAlarms.class).setup().get();
		idle();

		// enable: the row is enabled in the DB and power goes on; untick disables it again
		row(list, id).findViewById(R.id.enabled).performClick();
		assertTrue(enabled(id));
		// Enabling a single alarm also turns on the global power setting.
		assertTrue(Preferences.getVSPower(app));
		row(list, id).findViewById(R.id.enabled).performClick();
		assertFalse(enabled(id));

		// duplicate: the name prompt offers "Wake 4"; OK stores the copy under the edited name
		contextItem(list, id, 2);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dlg.findViewById(R.id.textbox);
		assertEquals("Wake 4", name.getText().toString());
		name.setText("Wake copy");
		// The positive button stores the copy; idle() lets the list refresh before the row lookup.
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Looked up by name, so the copy must carry the edited name; its "073000" time shows the
		// other fields came from the source row.
		DbAdapter.AlarmDetailCursor copy = App.mDb.getAlarmDetails("Wake copy");
		assertNotNull(copy);
		long copyId = copy.getColId();
		assertEquals("073000", copy.getColTime());
		copy.close();
		assertNotNull(row(list, copyId));

		// delete: the row leaves the DB and the list
		contextItem(list, id, 1);
		idle();
		assertFalse(App.mDb.existsAlarm(id));
		assertNull(row(list, id));
		// The copy has its own id, so deleting the source leaves it listed.
		assertNotNull(row(list, copyId));
	}

	/** Quick alarm: OK stores a system alarm at the picked clock time; the same date+time again is refused. */
	@Test
	public void quickAlarmStoresSystemAlarmAndRefusesDuplicate() {
		Calendar at = inHours(3);
		// modeTime selects entry by clock time before the keypad is used.
		Activity_QuickAlarm qa = Robolectric.buildActivity(Activity_QuickAlarm.class).setup().get();
		qa.findViewById(R.id.modeTime).performClick();
		View picker = qa.findViewById(R.id.timePicker);
		typeTime(picker, at);
		picker.findViewById(R.id.btnOk).performClick();
		// OK both stores the alarm and finishes the activity.
		assertTrue(qa.isFinishing());

		// The stored alarm has no seconds or milliseconds, so both are zeroed in the expected
		// value; its date is at's own date, which rolls to the next day when three hours ahead
		// crosses midnight.
		Calendar expected = (Calendar) at.clone();
		expected.set(Calendar.SECOND, 0);
		expected.set(Calendar.MILLISECOND, 0);
		String date = String.format("%04d%02d%02d", expected.get(Calendar.YEAR), expected.get(Calendar.MONTH) + 1, expected.get(Calendar.DAY_OF_MONTH));
		String time = String.format("%02d%02d00", expected.get(Calendar.HOUR_OF_DAY), expected.get(Calendar.MINUTE));
		// Matched among system rows by date and time rather than by name.
		assertEquals(1, countSystemAlarms(date, time));
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails(app.getString(R.string.text_quickalarm));
		assertNotNull(c);
		assertTrue(c.getColEnabled());
		c.close();
		// Storing a quick alarm switches power on too.
		assertTrue(Preferences.getVSPower(app));

		// the second start opens with the stored clock time: same date and time -> no new row
		Activity_QuickAlarm again = Robolectric.buildActivity(Activity_QuickAlarm.class).setup().get();
		// OK without typing reuses the time the picker opened with, which is the stored one.
		again.findViewById(R.id.timePicker).findViewById(R.id.btnOk).performClick();
		assertEquals(1, countSystemAlarms(date, time));
		// The refusal is reported with the msg_alarm_disabled toast.
		assertEquals(app.getString(R.string.msg_alarm_disabled), ShadowToast.getTextOfLatestToast());
	}

	/** SET_ALARM reaches Activity_SetAlarm and stores a system alarm; without an hour it is refused. */
	@Test
	public void setAlarmIntent() {
		// setPackage restricts resolution to this app, so only its own handler can answer.
		Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM).setPackage(app.getPackageName());
		ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
		assertNotNull("SET_ALARM not answered", ri);
		assertEquals(Activity_SetAlarm.class.getName(), ri.activityInfo.name);
		// Row count before, to prove the refused intent adds nothing.
		int before = count();

		// no hour: toast, nothing stored
		Intent noHour = new Intent(intent).putExtra(AlarmClock.EXTRA_MINUTES, 15).putExtra(AlarmClock.EXTRA_MESSAGE, "x");
		// create() alone suffices: the extras are checked while the activity is created.
		Robolectric.buildActivity(Activity_SetAlarm.class, noHour).create();
		assertEquals(app.getString(R.string.msg_alarm_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(before, count());

		Calendar at = inHours(2);
		// A message that begins with a profile's name (db_nap) selects that profile; the rest of
		// the text becomes the alarm message.
		String nap = app.getString(R.string.db_nap);
		Intent set = new Intent(intent)
				.putExtra(AlarmClock.EXTRA_HOUR, at.get(Calendar.HOUR_OF_DAY))
				.putExtra(AlarmClock.EXTRA_MINUTES, at.get(Calendar.MINUTE))
				.putExtra(AlarmClock.EXTRA_MESSAGE, nap + " after lunch");
		// The activity is already finishing right after create once it has stored the alarm.
		assertTrue(Robolectric.buildActivity(Activity_SetAlarm.class, set).create().get().isFinishing());
		assertEquals(before + 1, count());
		// Alarms from SET_ALARM are stored under the text_systemalarm name and flagged as system
		// alarms.
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails(app.getString(R.string.text_systemalarm));
		assertNotNull(c);
		assertTrue(c.getColSystem());
		assertEquals(App.mDb.getProfileFromName(app, nap), c.getColProfileId());
		// Only the profile name is cut off; the leading space stays in the message.
		assertEquals(" after lunch", c.getColMessage());
		assertEquals(String.format("%04d%02d%02d", at.get(Calendar.YEAR), at.get(Calendar.MONTH) + 1, at.get(Calendar.DAY_OF_MONTH)), c.getColDate());
		assertEquals(String.format("%02d%02d00", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)), c.getColTime());
		c.close();
	}

	/** scheduleAlarm arms ALARM_ALERT for the row; scheduleNextAlarm is stopped by the expiry and cancels. */
	@Test
	public void armingScheduleAlarmAndExpiredScheduleNext() {
		// Requires getDeath() to be at most zero, the state the class comment calls expired; the
		// second half of the test depends on it.
		assertTrue(App.mEncryption.getDeath() <= 0);
		Bundle b = alarmBundle("Every day", true);
		// All seven weekday flags set and the date cleared make a repeating alarm, so an upcoming
		// day always matches.
		b.putString("weekdays", "1111111");
		b.putString("date", "");
		long id = App.mDb.createAlarm(b);
		Util.setPower(app, true);
		ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		// The extra arguments are left at 0, null and false; true means an alarm was armed.
		assertTrue(Alarm.scheduleAlarm(app, id, Alarm.AlarmType.MAIN_ALARM, 0, null, false));
		// scheduleAlarm records the armed time, id and type in Preferences, which the assertions
		// read back.
		long time = Preferences.getVSTime(app);
		assertEquals(id, (long) Preferences.getVSId(app));
		assertEquals(Alarm.AlarmType.MAIN_ALARM, Preferences.getVSType(app));
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(time);
		assertTrue(time > System.currentTimeMillis());
		assertEquals(7, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, cal.get(Calendar.MINUTE));
		// Even with every weekday set, the computed time must not fall on a Wednesday.
		assertTrue("trial never rings on Wednesdays", cal.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY);
		// Exactly one AlarmManager entry, whose trigger time equals the recorded one and whose
		// PendingIntent carries the ALARM_ALERT action.
		assertEquals(1, am.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm s = am.getNextScheduledAlarm();
		assertEquals(time, s.getTriggerAtMs());
		assertEquals("com.solvinex.android.gentlealarmtrial.ALARM_ALERT", shadowOf(s.operation).getSavedIntent().getAction());

		// expired build: the next-alarm search arms nothing and clears the stored alarm
		Alarm.scheduleNextAlarm(app, null);
		assertTrue(am.getScheduledAlarms().isEmpty());
		// An id of -1 and type NONE are how the cleared state reads back.
		assertEquals(-1L, (long) Preferences.getVSId(app));
		assertEquals(Alarm.AlarmType.NONE, Preferences.getVSType(app));
	}

	// ---- helpers ----

	private static void idle() {
		// Runs every task queued on the main looper; in Robolectric's paused looper mode, posted
		// work and dialog display wait until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Now + hours. */
	private static Calendar inHours(int hours) {
		Calendar c = new GregorianCalendar();
		// Adding hours rolls the date over midnight: 23:00 plus 3 gives 02:00 the next day.
		c.add(Calendar.HOUR_OF_DAY, hours);
		return c;
	}

	/** Types the clock time of at on View_TimePicker's keypad, picking AM/PM in 12 hour mode. */
	private static void typeTime(View picker, Calendar at) {
		// The picker follows the 12 or 24 hour setting, which decides the digits and whether AM/PM
		// is pressed.
		boolean is24 = ((View_TimePicker) picker).is24HourView();
		int h = at.get(Calendar.HOUR_OF_DAY);
		int m = at.get(Calendar.MINUTE);
		if (!is24) {
			// Folds 0..23 into 1..12: 0 becomes 12, 12 stays 12, 13 becomes 1.
			h = h % 12 == 0 ? 12 : h % 12;
		}
		int[] keys = { R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9 };
		// Always four key presses, hours then minutes: 9:05 presses 0, 9, 0, 5.
		for (int d : new int[] { h / 10, h % 10, m / 10, m % 10 }) {
			picker.findViewById(keys[d]).performClick();
		}
		if (!is24) {
			// AM or PM is chosen from the unfolded hour, since h has already been reduced.
			picker.findViewById(at.get(Calendar.HOUR_OF_DAY) >= 12 ? R.id.btnPm : R.id.btnAm).performClick();
		}
	}

	private static Bundle alarmBundle(String name, boolean enabled) {
		// Tomorrow keeps the alarm in the future; "0000000" weekdays make it a one-shot alarm on
		// that date.
		Calendar tomorrow = new GregorianCalendar();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		Bundle b = new Bundle();
		b.putBoolean("enabled", enabled);
		b.putString("weekdays", "0000000");
		b.putString("date", String.format("%04d%02d%02d", tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)));
		b.putString("time", "073000");
		b.putLong("profile_id", 1L);
		b.putString("msg", "");
		b.putString("name", name);
		return b;
	}

	private static boolean enabled(long id) {
		// Each lookup helper closes its cursor after reading, so no cursor stays open between test
		// steps.
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails(id);
		boolean e = c.getColEnabled();
		c.close();
		return e;
	}

	private static int count() {
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails();
		int n = c.getCount();
		c.close();
		return n;
	}

	private static int countSystemAlarms(String date, String time) {
		int n = 0;
		DbAdapter.AlarmDetailCursor c = App.mDb.getAlarmDetails();
		// The loop starts at the cursor's current position without moveToFirst, so it relies on
		// getAlarmDetails returning the cursor already on its first row.
		for (; !c.isAfterLast(); c.moveToNext()) {
			if (c.getColSystem() && date.equals(c.getColDate()) && time.equals(c.getColTime())) {
				n++;
			}
		}
		c.close();
		return n;
	}

	/** The list row showing alarm id, or null. */
	private static View row(Activity_ListAlarms list, long id) {
		ListView lv = list.getListView();
		// A ListView creates row views only after measure and layout; the fixed 720 by 2000 pixel
		// bounds decide which rows exist, so a row laid out beyond that height is not found.
		lv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 720, 2000);
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			// Each row's Widget_Checkbox carries the id of the alarm it toggles, so rows are
			// matched by that id, not by position.
			if (((Widget_Checkbox) v.findViewById(R.id.enabled)).getAlarmId() == id) {
				return v;
			}
		}
		return null;
	}

	/** Opens the row's context menu as a long press does and picks entry index (0 Edit, 1 Delete, 2 Duplicate, 3 Fire). */
	private static void contextItem(Activity_ListAlarms list, long id, int index) {
		// showContextMenuForChild returns true only when a menu is shown; the entry is then picked
		// from the latest alert dialog, and idle() lets the chosen action run.
		assertTrue(list.getListView().showContextMenuForChild(row(list, id)));
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}
}
