/*
 * Exercises the profile list and the profile editor against the bundled database, reached through
 * the static App.mDb. One test clicks a row, follows the edit intent into Activity_ItemProfile,
 * saves a rename and checks that the list re-sorts after pause and resume. The other test feeds
 * context-menu items straight to onContextItemSelected and confirms the dialogs they open. Each
 * action is followed by idling the main looper, since list refreshes and dialog results run there.
 * The helpers build fake menu items, read a row's name and read a profile's duration through a
 * cursor.
 */
package com.solvinex.android.gentlealarmtrial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.widget.AdapterView;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The profile list (Activity_ListProfiles) and the profile editor (Activity_ItemProfile).
 * The bundled DB holds the profiles "Day off" (id 1, used by the bundled alarm), "Workday" and "Nap",
 * listed by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Set before every test, so each activity built here starts with the EULA already
		// accepted.
		Preferences.setVSEula(app);
	}

	/** A click on a row that is not the last bound one edits that profile; only its row changes. */
	@Test
	public void clickEditsTheClickedProfile() {
		ActivityController<Activity_ListProfiles> list = Robolectric.buildActivity(Activity_ListProfiles.class).setup();
		// Rows are bound on the main looper, so the child count only means something after idling.
		idle();
		ListView lv = list.get().getListView();
		// getChildAt and performItemClick work on bound child views, so at least the first two
		// rows must be on screen.
		assertTrue("rows bound: " + lv.getChildCount(), lv.getChildCount() >= 2);
		assertEquals("Day off", rowName(lv, 0));

		shadowOf(lv).performItemClick(0);
		Intent edit = shadowOf(app).getNextStartedActivity();
		assertEquals(Activity_ItemProfile.class.getName(), edit.getComponent().getClassName());
		// The default of -1 makes a missing extra fail the comparison with the row's id.
		long id = edit.getLongExtra("_id", -1);
		assertEquals(lv.getItemIdAtPosition(0), id);
		assertEquals("Day off", edit.getStringExtra("name"));
		// The values the bundled "Day off" profile carries: 900 for duration and 1800 for
		// earlyAlarm.
		assertEquals(900, edit.getIntExtra("duration", 0));
		assertEquals(1800, edit.getIntExtra("earlyAlarm", 0));

		ActivityController<Activity_ItemProfile> item = Robolectric.buildActivity(Activity_ItemProfile.class, edit).setup();
		EditText name = (EditText) item.get().findViewById(R.id.name);
		assertEquals("Day off", name.getText().toString());
		name.setText("Sunday");
		// Confirm writes the edit back and finishes the editor. Idling lets any posted save run
		// before the database is read.
		item.get().findViewById(R.id.buttonConfirm).performClick();
		idle();
		assertTrue(item.get().isFinishing());

		// The id is unchanged and the count stays at 3, so the rename updated the existing profile
		// instead of adding one.
		assertEquals(id, App.mDb.getProfileFromName(app, "Sunday"));
		assertEquals(900, duration(id));
		assertEquals(3, App.mDb.getProfileCount());

		// pause().resume() makes the list reload from the database. Sorted by name, "Nap" now
		// comes before "Sunday", which replaced "Day off".
		list.pause().resume();
		idle();
		lv = list.get().getListView();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Nap", rowName(lv, 0));
		assertEquals("Sunday", rowName(lv, 1));
		// The other profiles keep their durations of 180 and 600, so the save touched only the
		// edited profile.
		assertEquals(180, duration(App.mDb.getProfileFromName(app, "Nap")));
		assertEquals(600, duration(App.mDb.getProfileFromName(app, "Workday")));
	}

	/** Context menu: duplicate with the bumped name; delete refused while in use and for the last profile. */
	@Test
	public void contextMenuDuplicateAndDelete() {
		Activity_ListProfiles a = Robolectric.buildActivity(Activity_ListProfiles.class).setup().get();
		idle();
		long dayOff = App.mDb.getProfileFromName(app, "Day off");
		long workday = App.mDb.getProfileFromName(app, "Workday");
		long nap = App.mDb.getProfileFromName(app, "Nap");

		// duplicate: the name is suggested with " 2"; the copy has the same values
		a.onContextItemSelected(item(Menu.FIRST + 2, dayOff));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// The suggested copy name is the original with " 2" appended, "Day off" giving "Day off
		// 2".
		assertEquals("Day off 2", ((EditText) dlg.findViewById(R.id.textbox)).getText().toString());
		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(4, App.mDb.getProfileCount());
		assertEquals(900, duration(App.mDb.getProfileFromName(app, "Day off 2")));
		assertEquals(4, a.getListView().getAdapter().getCount());

		// the bundled alarm uses "Day off": refused
		delete(a, dayOff);
		// delete() confirms the first dialog, after which the refusal shows as the newest alert.
		// Its message is compared with the string resource.
		assertEquals(app.getString(R.string.error_profile_in_use), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(App.mDb.existsProfile(dayOff));

		// unused profiles go until one is left, which is refused
		App.mDb.deleteAlarm(1);
		delete(a, App.mDb.getProfileFromName(app, "Day off 2"));
		delete(a, workday);
		delete(a, nap);
		assertEquals(1, App.mDb.getProfileCount());
		assertFalse(App.mDb.existsProfile(nap));
		// Only one profile is left, so deleting it is refused with error_profile_1 even though no
		// alarm uses it any more.
		delete(a, dayOff);
		assertEquals(app.getString(R.string.error_profile_1), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(App.mDb.existsProfile(dayOff));
		assertEquals(1, a.getListView().getAdapter().getCount());
	}

	private static void delete(Activity_ListProfiles a, long id) {
		// Clicks the positive button of whichever dialog is newest, then idles so the deletion and
		// the list refresh run before the caller checks.
		a.onContextItemSelected(item(Menu.FIRST + 3, id));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The context menu item a long press on the profile's row hands to onContextItemSelected. */
	private static RoboMenuItem item(int menuId, final long profileId) {
		// Only getMenuInfo is overridden: the profile id travels as AdapterContextMenuInfo.id,
		// while the view and position are left as null and 0.
		return new RoboMenuItem(menuId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, profileId);
			}
		};
	}

	private static String rowName(ListView lv, int pos) {
		// Row text can span several lines, and only the first line, the name, is compared. pos
		// counts bound child views, not adapter positions.
		return ((TextView) lv.getChildAt(pos).findViewById(R.id.profile)).getText().toString().split("\n")[0];
	}

	private static int duration(long id) {
		// The cursor is closed before returning so repeated calls do not leave cursors open. The
		// value read is the one the tests compare, for example 900 for "Day off".
		DbAdapter.ProfileCursor c = App.mDb.getProfiles(id);
		int d = c.getColDuration(false);
		c.close();
		return d;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
