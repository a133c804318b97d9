/*
 * Stores alarms, alarm profiles and skipped alarm times in a local SQLite database, and works out
 * when the next alarm rings. DbAdapter is an SQLiteOpenHelper. Its constructor opens the database,
 * which lets the helper create or upgrade the schema, then runs a data conversion that depends on
 * the upgrade and picks a default profile. The public methods work on the shared handle mSQL. Most
 * of them catch and log SQLException and return a neutral value instead. Reads go through three
 * SQLiteCursor subclasses that hold the column-name constants and typed getters, and
 * AlarmDetailCursor joins each alarm to its profile. Bundles keyed by those column names carry
 * rows from cursors into the create and update methods.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.os.Bundle;

import com.solvinex.android.gentlealarmtrial.Dialog_Puzzle.PuzzleType;
import com.solvinex.android.gentlealarmtrial.Display.DisplayID;
import com.solvinex.android.gentlealarmtrial.Media.SoundType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Most public methods first check isValid(). When mSQL is null they return null, 0, -1 or false,
 * or do nothing, instead of touching the database. Any method that hands out a cursor leaves it
 * positioned on its first row, and the caller must close it.
 */
public class DbAdapter extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "GentleAlarm";
	
	/**
	 * Raising this number makes the helper call onUpgrade with the stored version. A new
	 * upgradeToVersionN step and a matching case in onUpgrade's switch must be added as well. A
	 * version with no case leaves result unchanged, so the transaction is still marked successful
	 * without any schema change.
	 */
	private static final int DATABASE_VERSION = 9;

	// this variable stores the last db version that was upgraded
	private int mUpgradedToVersion = 0;
	
	private Context mContext;
	/**
	 * This is the single writable handle that every query uses. It is set to null when opening
	 * fails or when validateDb fails, and isValid() reports that state to all later calls.
	 */
	private SQLiteDatabase mSQL;


	public DbAdapter(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// This must be assigned before getWritableDatabase below. onCreate and the upgrade steps
		// run inside that call, and they read localized strings and preferences through mContext.
		mContext = context;

		Log.v(getClass(), "constructor");
		try {
			// Opening the database runs onCreate for a new file, or onUpgrade when the stored
			// version is lower than DATABASE_VERSION. onUpgrade leaves mUpgradedToVersion set for
			// updateData on the next line.
			mSQL = getWritableDatabase();
			Log.i(getClass(), String.valueOf(mSQL == null ? "no valid db" : mSQL.getVersion()));
			
			// This has to run after mSQL is assigned. The version 8 conversion reads profiles
			// through getProfiles() and writes through mSQL, and neither is usable while onUpgrade
			// is still running.
			updateData();
	
			// A stored value of -1 means no default profile has been chosen yet. In that case the
			// bundled profile whose name equals the localized nap string becomes the default. If
			// no profile has exactly that name, the preference stays at -1.
			if (Preferences.getPrefDefaultProfile(mContext) == -1) {
				long prof = getProfileFromName(mContext, mContext.getString(R.string.db_nap));
				if (prof != -1) {
					Preferences.setPrefDefaultProfile(mContext, prof);
				}					
			}					

		} catch (SQLException ex) {
			// When opening fails, mSQL is left null, so every guarded method afterwards behaves as
			// if there were no database.
			Log.e(getClass(), null, new RuntimeException("constructor db failed"));
			mSQL = null;
		}
	}

	
	/**
	 * Counts the rows of a freshly run query and closes its cursor. Count-only checks such as
	 * isProfileInUse and getProfileCount therefore never hold a cursor open.
	 */
	private int cntAndClose(Cursor cur) {
		int c = cur.getCount();
		cur.close();
		Log.v(getClass(), "cntAndClose " + c);
		return c;
	}
	
	
	/**
	 * Runs the statements one after another. Pieces that are empty or only whitespace are skipped,
	 * such as what split("\n") can produce around the separators.
	 */
	private void execMultipleSQL(SQLiteDatabase db, String[] statements) {
		for (String statement : statements) {
			if (statement.trim().length() > 0) {
				execSQL(db, statement);
			}
		}
	}


	/**
	 * Joins the pieces with ", ". For example {"a", "b", "c"} gives "a, b, c", a single element
	 * comes back unchanged, and an empty array gives "". The SQL builders use this join to place
	 * the commas between column names.
	 */
	public static String sqlBuild(String[] strings) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < strings.length; i++) {
			if (i != 0) {
				buf.append(", ");
			}
			buf.append(strings[i]);
		}
		return buf.toString();
	}

	
	@Override
	public void close() {
		Log.d(getClass(), "close");
		super.close();
		if (isValid()) {
			mSQL.close();
		}
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.v(getClass(), "onCreate");
		
		// Each comma-separated column list is joined by sqlBuild. A statement ends with a "\n"
		// inside an element, so splitting on "\n" later yields exactly one CREATE TABLE per piece.
		// The column list here must match the INSERT lists below and the constants in the cursor
		// classes.
		String sPre = sqlBuild(new String[]{
				"CREATE TABLE Alarms (_id integer primary key autoincrement",
				"system integer",
				"enabled integer",
				"shift integer",
				"safeAlarm integer",
				"weekdays text",
				"schedule integer",
				"date text",
				"time text",
				"profile_id integer",
				"name text",
				"msg text)\n" +
				"CREATE TABLE Profiles (_id integer primary key autoincrement",
				"name text",
				"bg text",
				"bgint integer",
				"UIint integer",
				"captcha integer",
				"snooze integer",
				"snoozeFac integer",
				"snoozeMax integer",
				"snoozeCaptcha integer",
				"snoozeCaptchaAfter integer",
				"sound integer",
				"soundChk integer",
				"soundURI text",
				"soundType integer",
				"shuffle integer",
				"volume integer",
				"fadeIn integer",
				"duration integer",
				"repeat integer",
				"light integer",
				"lightFade integer",
				"tts integer",
				"ttsdismiss integer",
				"earlyAlarm integer",
				"eaSound integer",
				"eaSoundChk text",
				"eaSoundURI text",
				"eaSoundType integer",
				"eashuffle integer",
				"eaVolume integer",
				"eaFadeIn integer",
				"eaDuration integer",
				"eaRepeat integer",
				"eaLight integer",
				"eaLightFade integer",
				"eaTts integer",
				"app text)\n" + 
				"CREATE TABLE Skip (_datetime integer",
				"alarmId integer)\n"
		});

		// This is the shared "INSERT INTO Profiles (...) VALUES " prefix, reused for all three
		// bundled profiles. Its column order decides how the value lists in sBundled are read, so
		// the two must be changed together.
		String sProf = sqlBuild(new String[]{
				"INSERT INTO Profiles (_id",
				"name",
				"bg",
				"bgint",
				"UIint",
				"captcha",
				"snooze",
				"snoozeFac",
				"snoozeMax",
				"snoozeCaptcha",
				"snoozeCaptchaAfter",
				"sound",
				"soundChk",
				"soundURI",
				"soundType",
				"shuffle",
				"volume",
				"fadeIn",
				"duration",
				"repeat",
				"light",
				"lightFade",
				"tts",
				"ttsdismiss",
				"earlyAlarm",
				"eaSound",
				"eaSoundChk",
				"eaSoundURI",
				"eaSoundType",
				"eashuffle",
				"eaVolume",
				"eaFadeIn",
				"eaDuration",
				"eaRepeat",
				"eaLight",
				"eaLightFade",
				"eaTts",
				"app) VALUES "
		});
		
		// bundled profiles use localized names
		String sBundled = sqlBuild(new String[] { 
				sProf + "(NULL",
				"'" + mContext.getString(R.string.db_dayoff) + "', 'wallpaper', 6, 10, 0, 480, 0, 1000, 0, 0",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 1, 80, 300, 900, 1, 50, 1, 0, 0",
				"1800",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 1, 25, 300, 360, 1, 15, 1, 0, '')\n" +
				
				sProf + "(NULL, '" + mContext.getString(R.string.db_workday) + "', 'wallpaper', 6, 10, " + PuzzleType.DOTS.ordinal() + ", 480, 120, 3, 0, 0",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 0, 80, 300, 600, 1, 50, 1, 120, 1",
				"1800",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 0, 25, 300, 360, 1, 50, 1, 0, '')\n" +
				
				sProf + "(NULL, '" + mContext.getString(R.string.db_nap) + "', 'wallpaper', 6, 10, 0, 480, 0, 2, 0, 0",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 0, 80, 180, 180, 1, 100, 1, 0, 1",
				"0",
				"-1, '', '', "  + SoundType.RINGTONE.ordinal() + ", 0, 25, 180, 300, 1, 50, 0, 0, '')\n" +
				
				"INSERT INTO Alarms (_id",
				"system", 
				"enabled", 
				"shift",
				"safeAlarm",
				"weekdays", 
				"schedule",
				"date", 
				"time", 
				"profile_id", 
				"msg",
				"name) VALUES (NULL, 0, 0, 0, 1, '1111100', 0, '', '080000', 1, '', '')\n"			
		});
		
		// Table creation and the bundled rows commit together. On the empty tables, AUTOINCREMENT
		// gives the three profiles _id 1, 2 and 3 in insertion order. The bundled alarm's
		// profile_id of 1 therefore points at the first profile inserted. That alarm starts
		// disabled, with weekdays '1111100' and time '080000'.
		db.beginTransaction();
		try {
			execMultipleSQL(db, sPre.split("\n"));
			execMultipleSQL(db, sBundled.split("\n"));
			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e(getClass(), "Error creating tables and debug data", e);
		} finally {
			db.endTransaction();
		}
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(getClass(), "Upgrading database from version " + oldVersion + " to "
				+ newVersion);
		if (newVersion > oldVersion) {
			db.beginTransaction();

			boolean result = true;
			for (int version = oldVersion; version < newVersion; ++version) {
				switch (version) {
					case 1: 
						result = upgradeToVersion2(db);
						break;
		
					case 2:
						result = upgradeToVersion3(db);
						break;
		
					case 3:
						result = upgradeToVersion4(db);
						break;

					case 4:
						result = upgradeToVersion5(db);
						break;

					case 5:
						result = upgradeToVersion6(db);
						break;
						
					case 6:
						result = upgradeToVersion7(db);
						break;

					case 7:
						result = upgradeToVersion8(db);
						break;
						
					case 8:
						result = upgradeToVersion9(db);
						break;
				}
				// The first step that returns false ends the loop. setTransactionSuccessful is
				// then skipped, so the steps that already succeeded in this run are rolled back
				// with it.
				if (!result) {
					break;
				}			
	
			}	
			if (result) {
				db.setTransactionSuccessful();
			}			
			db.endTransaction();
			
			// An upgrade that crosses from 7 or below to 8 or above records 8, which is the only
			// value updateData acts on. For example, 5 to 9 gives 8. An upgrade from 8 to 9
			// records 9, and then updateData converts nothing.
			mUpgradedToVersion = (oldVersion <= 7 && newVersion >= 8) ? 8 : newVersion;
		}

	}
	

	/**
	 * Logs the statement, then runs it. An SQLException is not caught here; it goes back to the
	 * caller, which decides whether to log it or fail the upgrade step.
	 */
	private void execSQL(SQLiteDatabase db, String sql) {
		Log.v(getClass(), sql);
		db.execSQL(sql);	
	}
	
	/**
	 * Same as above, with bound arguments. The arguments appear in the log next to the SQL text,
	 * so a mismatch with the placeholders shows up there.
	 */
	private void execSQL(SQLiteDatabase db, String sql, Object[] args) {
		Log.v(getClass(), sql + " " + Arrays.toString(args));
		db.execSQL(sql, args);	
	}
	
	
	/**
	 * This step and the ones below share a pattern. Any SQLException is logged and turned into
	 * false, and onUpgrade uses that to abort and roll back. ADD COLUMN without a DEFAULT leaves
	 * the new column NULL in existing rows.
	 */
	private boolean upgradeToVersion2(SQLiteDatabase db) {
		boolean result;
		try {			
			execSQL(db, "ALTER TABLE Alarms ADD COLUMN name text");

			result = true;
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion2", ex);
			result = false;
		}
		return(result);
	}

	
	
	private boolean upgradeToVersion3(SQLiteDatabase db) {
		boolean result;
		
		try {
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN soundURI text");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eaSoundURI text");
			
			result = true;
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion3", ex);
			result = false;
		}
		return(result);
	}
	


	private boolean upgradeToVersion4(SQLiteDatabase db) {
		boolean result;
		
		try {
			// The DEFAULT clauses give existing rows a defined value. For example, every old
			// profile gets light 50 instead of NULL.
			execSQL(db, "ALTER TABLE Alarms ADD COLUMN system integer DEFAULT 0"); 
			execSQL(db, "ALTER TABLE Alarms ADD COLUMN shift integer DEFAULT 0");
			
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN snoozeFac integer DEFAULT 0");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN light integer DEFAULT 50");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eaLight integer DEFAULT 50");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN lightFade integer DEFAULT 0");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eaLightFade integer DEFAULT 0");
			
			result = true; 
			
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion4", ex);
			result = false;
		}
		return(result);
	}
	

	
	
	private boolean upgradeToVersion5(SQLiteDatabase db) {
		boolean result;
		
		try {
			execSQL(db, "ALTER TABLE Alarms ADD COLUMN schedule integer DEFAULT 0"); 
			execSQL(db, "ALTER TABLE Alarms ADD COLUMN msg text");

			execSQL(db, "ALTER TABLE Profiles ADD COLUMN captcha integer DEFAULT 0");
			// Copies the old global preference into every profile as 1 or 0, so profiles keep
			// behaving as that setting did before.
			execSQL(db, "UPDATE Profiles SET captcha=?", 
					new Object[] { Preferences._getPrefCaptchaOnDismiss(mContext) ? 1 : 0 });

			execSQL(db, "ALTER TABLE Profiles ADD COLUMN snoozeCaptcha integer DEFAULT 0"); 
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN snoozeCaptchaAfter integer DEFAULT 0");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN snoozeMax integer DEFAULT 0"); 
			int snoozeMax = Preferences._getPrefSnoozeMax(mContext);
			// A limit of zero or below becomes 1000. For example, a preference of 0 gives
			// snoozeMax 1000, while 5 stays 5.
			execSQL(db, "UPDATE Profiles SET snoozeMax=?", new Object[] { snoozeMax <= 0 ? 1000 : snoozeMax });
			// This must run before the next statement. Rows with snooze 0 get snoozeMax 0 first,
			// and only then is their snooze set to 400. In the reverse order no row would still
			// have snooze 0, so these rows would keep the preference limit.
			execSQL(db, "UPDATE Profiles SET snoozeMax=0 WHERE snooze=0");
			
			execSQL(db, "UPDATE Profiles SET snooze=400 WHERE snooze=0");
			
			
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN soundChk text");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eaSoundChk text");
			
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN shuffle integer"); 
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eashuffle integer");
			
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN tts integer default 0"); 
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN eaTts integer default 0"); 
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN ttsdismiss integer default 0"); 
			
			// Maps the old stored sound codes to SoundType ordinals in both the main and the
			// early-alarm columns. Each UPDATE matches on the value currently stored. If a new
			// ordinal equals an old code that a later call handles, those rows would be converted
			// again, so the order of these calls matters.
			upgradeProfileSoundType(db, 0, SoundType.RINGTONE, false);
			upgradeProfileSoundType(db, 1, SoundType.MUSIC, false);
			upgradeProfileSoundType(db, 2, SoundType.PLAYLIST, true);
			upgradeProfileSoundType(db, 3, SoundType.VIBRATION_ONLY, false);
			upgradeProfileSoundType(db, 7, SoundType.COLLECTION, true);
			upgradeProfileSoundType(db, 6, SoundType.PLAYLIST, false);
			upgradeProfileSoundType(db, 4, SoundType.ARTIST, true);
			upgradeProfileSoundType(db, 5, SoundType.GENRE, true);
			
			result = true; 
			
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion5", ex);
			result = false;
		}
		return(result);
	}
	

	private boolean upgradeToVersion6(SQLiteDatabase db) {
		boolean result;
		
		try {
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN bg text");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN bgint integer");
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN UIint integer");
			
			// Recreating the table discards every skip entry that existed before the upgrade.
			execSQL(db, "DROP TABLE Skip");
			execSQL(db, "CREATE TABLE Skip (_datetime integer, alarmId integer)");
			
			Object[] objs = {
					Preferences.getPrefBg(mContext, DisplayID.MAIN),
					Preferences.getPrefBgIntensity(mContext, DisplayID.MAIN),
					Preferences.getPrefUiIntensity(mContext)
			};
			// Copies the current main-screen background settings into every profile, because the
			// statement has no WHERE clause.
			execSQL(db, "UPDATE Profiles SET bg=?,bgint=?, UIint=?", objs);
		
			result = true; 
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion6", ex);
			result = false;
		}
		return(result);
	}


	private boolean upgradeToVersion7(SQLiteDatabase db) {
		boolean result;
		
		try {
			execSQL(db, "ALTER TABLE Profiles ADD COLUMN app text");
			
			result = true; 
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion7", ex);
			result = false;
		}
		return(result);
	}

	
	private boolean upgradeToVersion8(SQLiteDatabase db) {
		boolean result;
		
		try {
			// Appends a seconds field to every stored time, so "0800" becomes "080000". The
			// getters that read times later take the seconds from positions 4 to 6.
			execSQL(db, "UPDATE Alarms SET time=time||'00'");
			
			result = true; 
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion8", ex);
			result = false;
		}
		return(result);
	}

	private boolean upgradeToVersion9(SQLiteDatabase db) {
		boolean result;
		
		try {
			// Only values that are still four characters long are extended, so "0730" becomes
			// "073000" and a time already stored as "080000" is left alone.
			execSQL(db, "UPDATE Alarms SET time=time||'00' WHERE length(time)=4");
			
			result = true; 
		} catch (SQLException ex) {
			Log.e(getClass(), "upgradeToVersion9", ex);
			result = false;
		}
		return(result);
	}

	
	/**
	 * Converts data that the SQL upgrade steps could not convert, because it needs MediaSupport
	 * lookups for each profile. Only the value 8 does any work, and the field is reset afterwards,
	 * so the conversion happens at most once per upgrade.
	 */
	private void updateData() {
		switch (mUpgradedToVersion) {
			case 8:
				
				ProfileCursor curProf = getProfiles();
				while (!curProf.isAfterLast()) {
					long profId = curProf.getColId();
					// Only the sound types listed in upgrade_8_SoundType are rewritten. The main
					// columns and the early-alarm (ea) columns are checked separately, so a
					// profile can have one of them converted and not the other.
					if (upgrade_8_SoundType(curProf.getColSoundType(false))) {
						execSQL(mSQL, "UPDATE Profiles SET sound=?, soundChk=?, soundURI=? WHERE _id=?",
								upgrade_8_SoundURI(profId, curProf.getColSound(false), curProf.getColSoundType(false), curProf.getColSoundChk(false), curProf.getColSoundURI(false)));
					}
					if (upgrade_8_SoundType(curProf.getColSoundType(true))) {
						execSQL(mSQL, "UPDATE Profiles SET eaSound=?, eaSoundChk=?, eaSoundURI=? WHERE _id=?",
								upgrade_8_SoundURI(profId, curProf.getColSound(true), curProf.getColSoundType(true), curProf.getColSoundChk(true), curProf.getColSoundURI(true)));
					}

					curProf.moveToNext();
				}
				curProf.close();
				break;
		}
		
		// Cleared so that a later call does not repeat the conversion.
		mUpgradedToVersion = 0;
	}


	/**
	 * Lists the sound types whose stored reference changed shape at version 8. All other types
	 * keep their existing sound, soundChk and soundURI values.
	 */
	private boolean upgrade_8_SoundType(SoundType st) {
		return(st == SoundType.ALBUM || st == SoundType.ARTIST || st == SoundType.GENRE || st == SoundType.MUSIC || st == SoundType.PLAYLIST);
	}
	
	/**
	 * Returns the bind values for the UPDATE statements in updateData, in the order {sound,
	 * soundChk, soundURI, _id}. soundChk always receives the label built from the old data. The
	 * switch decides the sound id and the new URI. Types that the switch does not list produce
	 * null instead of an array.
	 */
	private Object[] upgrade_8_SoundURI(long profId, long id, SoundType st, String chk, String oldURI) {
		Object[] obj = (new Object[]{ id, "", "", profId});
		
		String oldSound = MediaSupport.getSoundLabel(mContext, id, st, chk, oldURI, ": ", false);
		obj[1] = oldSound;
		
		switch (st) {
		case MUSIC:
			// For MUSIC the id is replaced by -1 and the file path of the old media id becomes the
			// URI, so from then on the file is addressed by its path.
			obj[0] = -1L;
			obj[2] = MediaSupport.getSoundFilePath(mContext, id);
			Log.w(getClass(), "converting " + st.toString() + " " + oldSound + " --> path '" + obj[2] + "'");
			break;
		
		case ARTIST:
		case GENRE:
			obj[2] = oldSound;
			break;
			
		case ALBUM:
			// Unlike ARTIST and GENRE, ALBUM asks for the label a second time with the last
			// argument set to true, and stores that result as the URI.
			obj[2] = MediaSupport.getSoundLabel(mContext, id, st, chk, oldURI, ": ", true);
			break;
			
		default:
			obj = null;
		}
		
		return obj;
	}
	
	/**
	 * The bind array {new ordinal, shuffle flag, old code} fits both statements, because each one
	 * has its placeholders in the order SET type, SET shuffle, WHERE type.
	 */
	private void upgradeProfileSoundType(SQLiteDatabase db, int fromST, SoundType toST, boolean shuffle) {
		Object[] obj = new Object[3];
		obj[0] = toST.ordinal(); obj[1] = shuffle ? 1 : 0; obj[2] = fromST;
		execSQL(db, "UPDATE Profiles SET soundType=?,shuffle=? WHERE soundType=?", obj); 
		execSQL(db, "UPDATE Profiles SET eaSoundType=?,eashuffle=? WHERE eaSoundType=?", obj);
	}
	
	
	
	/**
	 * Logs an error on every call while mSQL is null, so each rejected operation shows up in the
	 * log.
	 */
	private boolean isValid() {
		if (mSQL == null) {
			Log.e(getClass(), null, new RuntimeException("isValid failed"));
		}
		return(mSQL != null);
	}


	/**
	 * Runs the full alarm and profile join once to check that the schema can be queried. Any
	 * exception clears mSQL, and from then on every guarded method treats the database as
	 * unavailable.
	 */
	public boolean validateDb() {
		boolean result = false;
		
		if (isValid()) {
			try {
				AlarmDetailCursor curAlarm = getAlarmDetails();
				curAlarm.close();
				
				result = true;
			} catch (Exception ex) {
				Log.e(getClass(), "validateDb failed", ex);
				mSQL = null;
			}
		}
		return(result);
	}

	
	/**
	 * Writes every alarm row to the verbose log in the order used by getAlarmDetails().
	 */
	public void showAlarms() {
		AlarmDetailCursor curAlarm = getAlarmDetails();
		
        while (!curAlarm.isAfterLast()) {
        	Log.v(Activity_Main.class, curAlarm.getColId()  + " '" + curAlarm.getColName() + "' " + curAlarm.getColWeekdays() + " " + curAlarm.getColDate() + " " + curAlarm.getColTime());
        	curAlarm.moveToNext();
        }
        curAlarm.close();
	}

	
	/**
	 * Writes each profile to the verbose log twice: first with the early-alarm sound fields
	 * (true), then with the main sound fields (false).
	 */
	public void showProfiles() {
		ProfileCursor curProf = getProfiles();
		
        while (!curProf.isAfterLast()) {
        	Log.v(Activity_Main.class, curProf.getColId() + " '" + curProf.getColName() + "' " + curProf.getColSoundType(true).toString() + " " + curProf.getColSound(true) + " '" + curProf.getColSoundChk(true) + "' : '" + curProf.getColSoundURI(true) + "'");
        	Log.v(Activity_Main.class, curProf.getColId() + " '" + curProf.getColName() + "' " + curProf.getColSoundType(false).toString() + " " + curProf.getColSound(false) + " '" + curProf.getColSoundChk(false) + "' : '" + curProf.getColSoundURI(false) + "'");
        	curProf.moveToNext();
        }
        curProf.close();	
	}
	

    /***********************************************************************
     * Skip times
     **********************************************************************/	

	public static class SkipCursor extends SQLiteCursor {
		/**
		 * A Skip row pairs an alarm ring time in epoch milliseconds (_datetime) with an alarm id.
		 * A negative alarmId marks an entry that unhideSkipTime can turn positive. The methods
		 * named ForUser count or purge only positive ids. The methods named ForAll compare
		 * abs(alarmId), so they match both signs.
		 */
		public static final String DB = "Skip";
		public static final String DATETIME = "_datetime";
		public static final String ALARMID  = "alarmId";

		/**
		 * rawQueryWithFactory calls this factory to build the cursor, which is why the results can
		 * be cast to SkipCursor.
		 */
		private static class Factory implements SQLiteDatabase.CursorFactory {
			@Override
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver masterQuery, String editTable,
					SQLiteQuery query) {
				return new SkipCursor(db, masterQuery, editTable, query);
			}
		}		
		
		private SkipCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
				String editTable, SQLiteQuery query) {
			super(db, masterQuery, editTable, query);
		}
	}
	

	
	/**
	 * Returns null when the database is unavailable. Otherwise the cursor is already on its first
	 * row, and is after the last row when the table is empty.
	 */
	public SkipCursor getSkipTimes(boolean orderByTime) {
		SkipCursor curTimes = null;

		if (isValid()) {
			curTimes = (SkipCursor)mSQL.rawQueryWithFactory(
					new SkipCursor.Factory(), 
					"SELECT * FROM " + SkipCursor.DB
						+ (orderByTime ? (" ORDER BY " + SkipCursor.DATETIME) : ""),
						null, null);
			curTimes.moveToFirst();
		}
		return(curTimes);
	}

	
	/**
	 * Turns a negative entry for this alarm and time into a positive one. For example, with
	 * alarmId 7 the row (time, -7) becomes (time, 7). Rows that are already positive do not match
	 * "-?" and are left as they are.
	 */
	public void unhideSkipTime(long alarmId, long alarmTime) {
		if (isValid()) {
			try {
                String qry = sqlBuild(new String[]{
                		"UPDATE " + SkipCursor.DB +
                		    " SET " + SkipCursor.ALARMID + "=" + "abs(?)" +
                		  " WHERE " + SkipCursor.DATETIME + "=?" +
                		    " AND " + SkipCursor.ALARMID  + "=" + "-?"});
                // The arguments follow the placeholders in order: abs(?) in SET, then _datetime,
                // then the negated alarmId in the WHERE clause.
                Object[] objs = new Object[] { alarmId, alarmTime, alarmId };
                execSQL(mSQL, qry, objs);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error unhideSkipTime", ex);
			}
		}			
	}

	
	/**
	 * Does nothing unless the debug preference is set. When it is set, it logs every skip entry
	 * sorted by time.
	 */
	public void logSkipTimes() {
		if (Preferences.getXMLPrefDebug(mContext)) {
			try {
				Cursor curSkip = getSkipTimes(true);
				if (curSkip != null) {
					Log.v(getClass(), "skip times");
					while (!curSkip.isAfterLast()) {
						Log.v(getClass(), curSkip.getLong(curSkip.getColumnIndexOrThrow(SkipCursor.ALARMID)) + ":  " + Util.getLogTimeStr(curSkip.getLong(curSkip.getColumnIndexOrThrow(SkipCursor.DATETIME))));
	
						curSkip.moveToNext();
					}				
					curSkip.close();
				}
			} catch (SQLException ex) {
				Log.e(getClass(), "getSkipTimes", ex);
			}
		}						
	}
	
	
	/**
	 * Inserts the pair without checking for duplicates, so skipping the same time twice stores two
	 * rows. Lookups only ask whether a match exists, so duplicates do not change their result.
	 * alarmId is stored with the sign it was given.
	 */
	public void addSkipTime(long alarmId, long alarmTime) {
		if (isValid()) {
			try {
                String qry = sqlBuild(new String[]{
						"INSERT INTO " + SkipCursor.DB + " (" + SkipCursor.DATETIME,
						SkipCursor.ALARMID + ") VALUES (?, ?)"});
                Object[] objs = new Object[] { alarmTime, alarmId };
                execSQL(mSQL, qry, objs);
                
                Log.v(getClass(), "skip " + Util.getLogMilliTimeStr(alarmTime));
			} catch (SQLException ex) {
				Log.e(getClass(), "Error adding new datetime", ex);
			}
			// The table is logged after the insert, including when the insert failed.
			logSkipTimes();
		}					
	}

	
	
	// Purge skip times for this user (positive alarm ids)
	public void purgeSkipTimesForUser() {
		if (isValid()) {
			try {
				String qry = "DELETE FROM " + SkipCursor.DB + " WHERE alarmId > 0" ;
				execSQL(mSQL, qry);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error purging table Skip", ex);
			}
		}		
	}


	
	
	/**
	 * Note that the parameter order (time, id) is the reverse of addSkipTime. Because abs() is
	 * used, entries for this alarm and time are removed whether their id is stored positive or
	 * negative.
	 */
	public void deleteSkipTimeForAll(long alarmTime, long alarmId) {
		if (isValid()) {
			try {
				String qry = "DELETE " +
						"FROM Skip " +
						"WHERE Skip._datetime = ? AND abs(Skip.alarmId) = ?" ;
				Object[] objs = new Object[] {alarmTime, alarmId};
				execSQL(mSQL, qry, objs);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error deleteSkipTime", ex);
			}
		}		
	}

	
	/**
	 * Empties the whole Skip table, whatever the sign of the ids.
	 */
	public void deleteAllSkipTimesForAll() {
		if (isValid()) {
			try {
				String qry = "DELETE FROM " + SkipCursor.DB;
				execSQL(mSQL, qry);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error deleteAllSkipTimes", ex);
			}
		}		
	}

	
	
	/**
	 * This overload removes every skip time of a single alarm, for both signs. An id of -1 matches
	 * no row, because abs() is never negative.
	 */
	public void deleteAllSkipTimesForAll(long alarmId) {
		if (isValid()) {
			try {
				String qry = "DELETE FROM " + SkipCursor.DB + " WHERE abs(alarmId) = " + alarmId;
				execSQL(mSQL, qry);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error deleteAllSkipTimes", ex);
			}
		}		
	}
	

	
	// Purge old values from the Skip table
	public void purgeOldSkipTimesForAll() {
		// String.format gets no arguments here, and the text has no % sign, so the query is used
		// as written.
		if (isValid()) {
			try {
				String qry = String.format(Locale.ENGLISH, "DELETE FROM " + SkipCursor.DB + " WHERE _datetime <= ?");
				// Keeps entries from the last 5000 ms. A skip time that is ringing right now
				// survives this purge.
				Object[] objs = new Object[] {System.currentTimeMillis() - 5000L};
				execSQL(mSQL, qry, objs);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error purging old values from Skip", ex);
			}
		}		
	}
	
	/**
	 * Returns 0 when the database is unavailable and -1 when the query fails, so callers can tell
	 * an error apart from an empty result.
	 */
	public int getSkipTimesCountForUser() {
		int count;
		
		if (!isValid()) {
			return 0;
		}

		Log.v(getClass(), "getSkipTimesCountForUser");
		
		try {
			String qry = "SELECT * " +
					"FROM Skip " +
					"WHERE Skip.alarmId > 0" ;
			Log.v(getClass(), qry);
			count = cntAndClose(mSQL.rawQuery(qry, null));
		} catch (SQLException ex) {
			Log.e(getClass(), "Error in getSkipTimesCount", ex);
			count = -1;
		}
		
		return count;
	}
	
	/**
	 * Takes a snapshot of the whole Skip table in two parallel arrays. getAlarmTime can then check
	 * many candidate times without one query per check. Changes made to the table after
	 * construction are not seen.
	 */
	class SkipTable {
		private int[] mAlarmId;
		private long[] mAlarmTime;
			
		SkipTable() {
			if (isValid()) {
				SkipCursor curSkip = getSkipTimes(false);
				int count = curSkip.getCount();
				if (count > 0) {
					final int colTime = curSkip.getColumnIndexOrThrow(SkipCursor.DATETIME);
					final int colId = curSkip.getColumnIndexOrThrow(SkipCursor.ALARMID);
					int i = 0;
					// The arrays are only created when rows exist. For an empty table or an
					// unavailable database they stay null, and isAlarmSkipped then answers false.
					mAlarmTime = new long[count];
					mAlarmId = new int[count];
					while (!curSkip.isAfterLast()) {
						mAlarmTime[i] = curSkip.getLong(colTime);
						mAlarmId[i] = curSkip.getInt(colId);
						curSkip.moveToNext(); i++;
					}
				}
				curSkip.close();
			}
		}			

		
		/**
		 * Does a linear scan that compares the absolute stored id with alarmId, so hidden
		 * (negative) entries count as skipped too. The time must equal the millisecond value
		 * exactly.
		 */
		public boolean isAlarmSkipped(long alarmId, long millis) {
			boolean skipped = false;
			if (mAlarmId != null) {
				for (int i = 0; i < mAlarmId.length; i++) {
					if (Math.abs(mAlarmId[i]) == alarmId) {
						if (mAlarmTime[i] == millis) {
							skipped = true;
							break;
						}
					}
				}
			}
			return(skipped);
		}
	}

	/**
	 * Uses the snapshot when one is given. Otherwise it sends one query per call with the same
	 * abs() match. A null skip table combined with an unavailable database returns false.
	 */
	public boolean isAlarmSkipped(SkipTable skip, long alarmId, long millis) {
		boolean skipped = false;

		if (skip != null) {
			skipped = skip.isAlarmSkipped(alarmId, millis);
			
		} else {
			if (isValid()) {
				try {
					String qry = "SELECT * " +
							"FROM Skip " +
							"WHERE Skip._datetime = " + millis + " " +
							" AND abs(Skip.alarmId) = " + alarmId ;
					Log.v(getClass(), qry);
					skipped = cntAndClose(mSQL.rawQuery(qry, null)) > 0;
				} catch (SQLException ex) {
					Log.e(getClass(), "Error checking Skip", ex);
				}
			}			
		}
		
		return(skipped);
	}



	
    /***********************************************************************
     * Profile +++++++++++++++++++++++++++++++++++++++++++++++++++++++
     **********************************************************************/	

	

	// ++++ profiles +++++++++++++++++++++++++++++++++++++++++++++
	
	public static class ProfileCursor extends SQLiteCursor {
		public static final String DB = "Profiles";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String BG = "bg";
		public static final String BGINT = "bgint";
		public static final String UIINT = "UIint";
		public static final String SOUND = "sound";
		public static final String SOUNDCHK = "soundChk";
		public static final String SOUNDURI = "soundURI";
		public static final String SOUNDTYPE = "soundType";
		public static final String FADEIN = "fadeIn";
		public static final String DURATION = "duration";
		public static final String VOLUME = "volume";
		public static final String REPEAT = "repeat";
		public static final String LIGHT = "light";
		public static final String LIGHTFADE = "lightFade";
		public static final String SHUFFLE = "shuffle";
		public static final String TTS = "tts";
		public static final String TTSDISMISS = "ttsdismiss";
		/**
		 * The constant names do not always match the stored column names. PUZZLE and SNOOZEPUZZLE
		 * read the captcha and snoozeCaptcha columns, and LAUNCHAPP reads app.
		 */
		public static final String PUZZLE = "captcha";
		public static final String SNOOZE = "snooze";
		public static final String SNOOZEFAC = "snoozeFac";
		public static final String SNOOZEMAX = "snoozeMax";
		public static final String SNOOZEPUZZLE = "snoozeCaptcha";
		public static final String SNOOZEPUZZLEAFTER = "snoozeCaptchaAfter";
		public static final String EARLYALARM = "earlyAlarm";
		public static final String LAUNCHAPP = "app";
		public static final String EASOUND = "eaSound";
		public static final String EASOUNDCHK = "eaSoundChk";
		public static final String EASOUNDURI = "eaSoundURI";
		public static final String EASOUNDTYPE = "eaSoundType";
		public static final String EAFADEIN = "eaFadeIn";
		public static final String EADURATION = "eaDuration";
		public static final String EAVOLUME = "eaVolume";
		public static final String EAREPEAT = "eaRepeat";
		public static final String EALIGHT = "eaLight";
		public static final String EALIGHTFADE = "eaLightFade";
		public static final String EASHUFFLE = "eashuffle";
		public static final String EATTS = "eaTts";

		/**
		 * QUERY ends with a space, so that either ORDER or a WHERE clause can be appended
		 * directly.
		 */
		private static final String QUERY = "SELECT * FROM " + DB + " ";
		private static final String ORDER = "ORDER BY " + NAME;
		
		private static class Factory implements SQLiteDatabase.CursorFactory  {
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver masterQuery, String editTable,
					SQLiteQuery query) {
				return new ProfileCursor(db, masterQuery, editTable, query);
			}
		}

		private ProfileCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
				String editTable, SQLiteQuery query) {
			super(db, masterQuery, editTable, query);
		}		
		
		/**
		 * SQL NULL comes back as "". Every string getter in this class is built on this method, so
		 * none of them returns null.
		 */
		@Override
		public String getString(int columnIndex) {
			String s = super.getString(columnIndex);
			return s == null ? "" : s;
		}

		public long getColId() {
			return getLong(getColumnIndexOrThrow(ID));
		}

		public String getColName() {
			return getString(getColumnIndexOrThrow(NAME));
		}

		public String getColBg() {
			return getString(getColumnIndexOrThrow(BG));
		}
		

		public int getColBgInt() {
			return getInt(getColumnIndexOrThrow(BGINT));
		}
		
		public int getColUiInt() {
			return getInt(getColumnIndexOrThrow(UIINT));
		}
		
		public int getColPuzzle() {
			return getInt(getColumnIndexOrThrow(PUZZLE));
		}
		

		public int getColSnooze() {
			return getInt(getColumnIndexOrThrow(SNOOZE));
		}

		public int getColSnoozeFac() {
			return getInt(getColumnIndexOrThrow(SNOOZEFAC));
		}

		public int getColSnoozeMax() {
			return getInt(getColumnIndexOrThrow(SNOOZEMAX));
		}

		public int getColSnoozePuzzle() {
			return getInt(getColumnIndexOrThrow(SNOOZEPUZZLE));
		}

		public int getColSnoozePuzzleAfter() {
			return getInt(getColumnIndexOrThrow(SNOOZEPUZZLEAFTER));
		}
		

		public long getColSound(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? EASOUND : SOUND);
			return getLong(col);
		}
		
		public String getColSoundChk(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? EASOUNDCHK : SOUNDCHK); 
			return getString(col);
		}
		

		public String getColSoundURI(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? EASOUNDURI : SOUNDURI); 
			return getString(col);
		}
		
		public SoundType getColSoundType(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? EASOUNDTYPE : SOUNDTYPE);
			// Uses the stored integer as an index into the current SoundType order. The stored
			// ordinals and the declaration order of the enum must therefore stay in step. A value
			// outside the enum range throws.
			return(Media.SoundType.values()[getInt(col)]);
		}
		
		public boolean getColShuffle(boolean preAlarm) {
			// Only a stored 1 counts as true. NULL (read as 0) and every other value read as
			// false.
			return(getInt(getColumnIndexOrThrow(preAlarm ? EASHUFFLE : SHUFFLE)) == 1);
		}
		
		public int getColVolume(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? EAVOLUME : VOLUME));
		}

		public int getColFadeIn(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? EAFADEIN : FADEIN));
		}
		
		public int getColDuration(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? EADURATION : DURATION));
		}

		public int getColLight(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? EALIGHT : LIGHT));
		}

		public boolean getColLightFade(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? EALIGHTFADE : LIGHTFADE)) == 1;
		}

		public int getColTTS(boolean preAlarm) {
			int val = getInt(getColumnIndexOrThrow(preAlarm ? EATTS : TTS)); 
			// For example, a stored 10 is returned as 30, 45 stays 45, and 0 stays 0, which means
			// disabled.
			if (val != 0) {
				// enabled TTS is spoken at least every 30
				val = Math.max(30, val); 
			}
			return(val);
		}

		public boolean getColTTSDismiss() {
			return getInt(getColumnIndexOrThrow(TTSDISMISS)) == 1;
		}
		
		public int getColEarlyAlarm() {
			return getInt(getColumnIndexOrThrow(EARLYALARM));
		}

		public String getColLaunchAppPkg() {
			return getString(getColumnIndexOrThrow(LAUNCHAPP));
		}

		
		/** seek position to ID
		 * 
		 * @param id , if not found 0 is returned
		 * 
		 * @return new position
		 */
		public int seekPos(long id) {
			// Walks from the first row until the id matches. The cursor is left on the matching
			// row, or after the last row when nothing matches, and in that case 0 is returned.
			int pos = 0;
			
			moveToFirst();
			while (id != getColId()) {
				if (!moveToNext()) {
					break;
				}
			}
			if (!isAfterLast()) {
				pos = getPosition();
			}			
			return(pos);
		}

	}

	

	
     /**
      * Alarms that point at this profile are not changed. AlarmDetailCursor uses an INNER JOIN, so
      * those alarms disappear from getAlarmDetails results. isProfileInUse can tell beforehand
      * whether such alarms exist.
      */
     public void deleteProfile(long _id) {
		String qry = String.format(Locale.ENGLISH, "DELETE FROM %s WHERE %s = %d ", 
				ProfileCursor.DB, ProfileCursor.ID, _id);
		  
		try {
			if (isValid()) {
				execSQL(mSQL, qry);
			}				  
		} catch (SQLException ex) {
			Log.e(getClass(), "Error deleting profile", ex);
		}
	}
	 


	/**
	 * Copies the row through a Bundle without an id, so createProfile inserts a new row with a new
	 * _id and the given name. Values pass through the getters, so a stored tts of 10 becomes 30 in
	 * the copy, and repeat is set to 1 by createProfile.
	 */
	public void duplicateProfile(long id, String name) {
		Log.v(getClass(), "duplicateProfile " + id + " '" + name + "'");
		if (isValid()) {
			ProfileCursor curProf = getProfiles(id);
			Bundle setNew = setBundleProfile(null, curProf);
			curProf.close();
			setNew.putString(ProfileCursor.NAME, name);
			createProfile(setNew);
		}
	}



	/**
	 * The id is formatted directly into the SQL. An id with no row changes nothing and raises no
	 * error.
	 */
	public void enableAlarm(long id, boolean enabled) {
		String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s = %d WHERE %s = %d", 
				AlarmDetailCursor.DB, AlarmDetailCursor.ENABLED, (enabled ? 1 : 0), AlarmDetailCursor.ID, id);

		try {
			execSQL(mSQL, qry);
		} catch (SQLException ex) {
			Log.e(getClass(), "Error in enableAlarm", ex);
		}
	}
 
	/**
	 * Stores the shift in minutes. getAlarmTime adds this value to the alarm's base time unless
	 * ignoreShift is set.
	 */
	public void setAlarmShift(long id, int min) {
		String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s = %d WHERE %s = %d", 
				AlarmDetailCursor.DB, AlarmDetailCursor.SHIFT, min, AlarmDetailCursor.ID, id);

		try {
			execSQL(mSQL, qry);
		} catch (SQLException ex) {
			Log.e(getClass(), "Error in setAlarmShift", ex);
		}
	} 

	/**
	 * Selects only the shift column. getColShift looks its column up by name, so it still works
	 * with this narrow cursor. A missing row leaves the cursor off the first position, and 0 is
	 * returned.
	 */
	public int getAlarmShift(long id) {
		int min = 0;
		
		try {
			if (!isValid()) {
				min = 0;								
			} else { 
				AlarmDetailCursor curAlarm = (AlarmDetailCursor)mSQL.rawQueryWithFactory(
						new AlarmDetailCursor.Factory(),
						"SELECT " + AlarmDetailCursor.SHIFT + " FROM " + AlarmDetailCursor.DB + " WHERE " + AlarmDetailCursor.ID + "=" + id,
						null,
						null
				);
				curAlarm.moveToFirst();
				min = curAlarm.isFirst() ? curAlarm.getColShift() : 0;
				curAlarm.close();
			}
		} catch (SQLException ex) {
			Log.e(getClass(), "Error in getAlarmShift", ex);
		}
		return(min);
	}
	
	
	/**
	 * Returns the new alarm id, or -1 when the source is not found or the database is unavailable.
	 * setBundleAlarm does not copy the system flag and createAlarm writes shift 0, so the copy is
	 * a user alarm without a shift.
	 */
	public long duplicateAlarm(long id, String name) {
		Log.v(getClass(), "duplicateAlarm " + id + " '" + name + "'");
		long newAlarmId = -1;
		
		if (isValid()) {
			AlarmDetailCursor curAlarm = getAlarmDetails(id);
			// A query by id yields at most one row. isLast() right after moveToFirst() is true
			// only when exactly that one row exists.
			if (curAlarm.isLast()) {
				Bundle setNew = setBundleAlarm(null, curAlarm);
				setNew.putString(AlarmDetailCursor.NAME, name);
				newAlarmId = createAlarm(setNew);
			} else {
				Log.e(getClass(), null, new RuntimeException("duplicateAlarm id=" + id + " not found"));
			}
			curAlarm.close();
		}

		return(newAlarmId);
	}
	

	// moves the alarm to a one-shot date/time, shifted by the profile's early alarm seconds
	public void setAlarmTimeForPrealarm(long _id, long datetime) {
		AlarmDetailCursor curAlarm = getAlarmDetails(_id);
		if (curAlarm.isFirst()) {
			// Adds the profile's early-alarm seconds as milliseconds. For example, earlyAlarm 1800
			// moves datetime 1,800,000 ms later. A value of 0 or below leaves it unchanged.
			long millis = curAlarm.getColEarlyAlarm() > 0 ? datetime + curAlarm.getColEarlyAlarm() * 1000L : datetime;
			curAlarm.close();
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(millis);
			// Converts the instant into the yyyyMMdd and HHmmss text layouts stored in Alarms,
			// using the default time zone.
			String day = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
			String time = String.format("%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
			
			try {
				String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s=1, %s=?, %s=?, %s=?, %s=? WHERE %s=?",
						AlarmDetailCursor.DB,
						AlarmDetailCursor.ENABLED,
						AlarmDetailCursor.WEEKDAYS,
						AlarmDetailCursor.SCHEDULE,
						AlarmDetailCursor.DATE,
						AlarmDetailCursor.TIME,
						AlarmDetailCursor.ID);
				// Weekdays "0000000" together with schedule 0 and an eight-character date turn the
				// alarm into a one-shot dated alarm. getAlarmTime then reads it from the date and
				// time columns instead of the weekdays.
				Object[] objs = new Object[] { "0000000", 0, day, time, _id };
				execSQL(mSQL, qry, objs);
			} catch (SQLException ex) {
				Log.e(getClass(), "Error in setAlarmTime", ex);
			}
		} else {
			Log.e(getClass(), null, new RuntimeException("setAlarmTime not found, id=" + _id));
			curAlarm.close();
		}
	}


	/**
	 * Copies the alarm's user-editable fields into a Bundle keyed by column name, in the shape
	 * that createAlarm and updateAlarm read. The id is added only when one is passed, which
	 * decides between update and insert. The system flag is not copied.
	 */
	public Bundle setBundleAlarm(Long id, AlarmDetailCursor curAlarm) {
		Bundle setBundle = new Bundle();
		
		if (id != null) {
			setBundle.putLong(AlarmDetailCursor.ID, id);
		}
		
		setBundle.putBoolean(AlarmDetailCursor.ENABLED, curAlarm.getColEnabled());
		setBundle.putInt(AlarmDetailCursor.SHIFT, curAlarm.getColShift());
		setBundle.putBoolean(AlarmDetailCursor.SAFEALARM, curAlarm.getColSafeAlarm());
		setBundle.putString(AlarmDetailCursor.WEEKDAYS, curAlarm.getColWeekdays());
		setBundle.putString(AlarmDetailCursor.TIME, curAlarm.getColTime());
		setBundle.putString(AlarmDetailCursor.DATE, curAlarm.getColDate());
		setBundle.putInt(AlarmDetailCursor.SCHEDULE, curAlarm.getColSchedule());
		setBundle.putLong(AlarmDetailCursor.PROFILE_ID, curAlarm.getColProfileId());
		setBundle.putString(AlarmDetailCursor.MESSAGE, curAlarm.getColMessage());
		setBundle.putString(AlarmDetailCursor.NAME, curAlarm.getColAlarmName());

		return(setBundle);
	}


	/**
	 * Any alarm row that references the profile counts, whether the alarm is enabled or not.
	 */
	public boolean isProfileInUse(long id) {
		boolean inUse = false;
		String qry = String.format(Locale.ENGLISH, "SELECT " + AlarmDetailCursor.ID 
				+ " FROM " + AlarmDetailCursor.DB + " WHERE " + AlarmDetailCursor.PROFILE_ID
				+ "=%d ", id);
		try {
			if (isValid() && (cntAndClose(mSQL.rawQuery(qry, null)) > 0)) {
				inUse = true;
			}
		} catch (SQLException ex) {
			Log.e(getClass(), "isProfileInUse", ex);
		}
		return(inUse);
	}
	 

	/**
	 * Returns 0 when the database is unavailable and -1 when the query fails.
	 */
	public int getProfileCount() {
		int count = 0;
		String qry = String.format(Locale.ENGLISH, "SELECT " + ProfileCursor.ID 
				+ " FROM " + ProfileCursor.DB);
		try {
			if (isValid()) {
				count = cntAndClose(mSQL.rawQuery(qry, null));
			}
		} catch (SQLException ex) {
			Log.e(getClass(), "Error in getProfileCount", ex);
			count = -1;
		}
		return(count);
	}
	 

	/**
	 * The result is sorted by name. Methods that pick "the first profile", such as
	 * checkDefaultProfile, therefore get the alphabetically first one.
	 */
	public ProfileCursor getProfiles() {
		ProfileCursor curProf = null;
		if (isValid()) {
			curProf = (ProfileCursor)mSQL.rawQueryWithFactory(
					new ProfileCursor.Factory(), 
					ProfileCursor.QUERY + ProfileCursor.ORDER, null, null);
			curProf.moveToFirst();
		}
		return(curProf);
	}
	
	/**
	 * Returns at most one row. When the id is missing, the cursor is empty and already after the
	 * last row.
	 */
	public ProfileCursor getProfiles(long id) {
		ProfileCursor curProf = null;
		if (isValid()) {
			curProf = (ProfileCursor)mSQL.rawQueryWithFactory(
					new ProfileCursor.Factory(), 
					ProfileCursor.QUERY + " WHERE " + ProfileCursor.ID
						+ " = " + id, 
					null, null);
			curProf.moveToFirst();
		}
		return(curProf);
	}	
	

	/** check profile, if not found query DB; save result in preferences
	 * 
	 * @param desiredProfile
	 * 
	 * @return id of profile to be used, defaults to first available
	 */
	public long checkDefaultProfile(Context ctx, long desiredProfile) {
		Log.d(DbAdapter.class, "checkDefaultProfile " + desiredProfile);
		if (!existsProfile(desiredProfile)) {
			ProfileCursor curProf = getProfiles();
			if (curProf != null) {
				// When the desired profile does not exist, the first profile by name replaces it.
				// If there are no profiles at all, the desired value is kept. The preference is
				// written whenever the profile query returned a cursor, even when the value did
				// not change.
				desiredProfile = curProf.getCount() > 0 ? curProf.getColId() : desiredProfile;
				curProf.close();

				Preferences.setPrefDefaultProfile(ctx, desiredProfile);
			}				
		}
		Log.d(DbAdapter.class, "checkDefaultProfile --> " + desiredProfile);
		return(desiredProfile);
	}
	
	
	/**
	 * Returns the first profile, in name order, whose name occurs inside msg, compared in lower
	 * case. For example, the msg "workday meeting" matches a profile named "Workday". An empty msg
	 * or no match falls back to the checked default profile.
	 */
	public long getProfileFromMsg(Context ctx, String msg) {
		long id = -1;
		ProfileCursor curProf = getProfiles();
		if (curProf != null) {
			while (!curProf.isAfterLast()) {
				if (Util.isEmpty(msg)) {
					break;
				}
				String name = curProf.getColName();
				if (!Util.isEmpty(name)) {
					if (msg.toLowerCase(Locale.US).contains(curProf.getColName().toLowerCase(Locale.US))) {
						id = curProf.getColId();
						break;
					}
				}
				curProf.moveToNext();
			}
			curProf.close();
		}
		
		return(id == -1 ? checkDefaultProfile(ctx, Preferences.getPrefDefaultProfile(ctx)) : id);
	}

	

	/**
	 * Same scan as above, but the whole name must match, ignoring case. Returns -1 when nothing
	 * matches, with no fallback to the default profile.
	 */
	public long getProfileFromName(Context ctx, String profileName) {
		long id = -1;
		ProfileCursor curProf = getProfiles();
		if (curProf != null) {
			while (!curProf.isAfterLast()) {
				if (Util.isEmpty(profileName)) {
					break;
				}
				String curName = curProf.getColName();
				if (!Util.isEmpty(curName)) {
					if (profileName.toLowerCase(Locale.US).equals(curProf.getColName().toLowerCase(Locale.US))) {
						id = curProf.getColId();
						break;
					}
				}
				curProf.moveToNext();
			}
			curProf.close();
		}
		return(id);
	}



	/**
	 * Inserts a new profile from a Bundle with the keys that setBundleProfile writes. Passing NULL
	 * for _id lets AUTOINCREMENT assign it. Returns the new id, or -1 when the SQL fails.
	 */
	public long createProfile(Bundle setBundle) {
		long newId;
        String qry = "";
        try {
			qry = sqlBuild(new String[]{
		        	"INSERT INTO " + ProfileCursor.DB + " (" + ProfileCursor.ID, 
		        	ProfileCursor.NAME, 
		        	ProfileCursor.BG, 
		        	ProfileCursor.BGINT, 
		        	ProfileCursor.UIINT, 
		        	ProfileCursor.PUZZLE,
		        	ProfileCursor.SNOOZE,
		        	ProfileCursor.SNOOZEFAC,
		        	ProfileCursor.SNOOZEMAX,
		        	ProfileCursor.SNOOZEPUZZLE,
		        	ProfileCursor.SNOOZEPUZZLEAFTER,
		        	
		        	ProfileCursor.SOUND,
		        	ProfileCursor.SOUNDCHK,
		        	ProfileCursor.SOUNDURI,
		        	ProfileCursor.SOUNDTYPE,
		        	ProfileCursor.SHUFFLE,
		        	ProfileCursor.VOLUME,
		        	ProfileCursor.FADEIN, 
		        	ProfileCursor.DURATION, 
		        	ProfileCursor.REPEAT, 
		        	ProfileCursor.LIGHT,
		        	ProfileCursor.LIGHTFADE,
		        	ProfileCursor.TTS,
		        	ProfileCursor.TTSDISMISS,
		        	ProfileCursor.EARLYALARM, 
		        	ProfileCursor.EASOUND, 
		        	ProfileCursor.EASOUNDCHK, 
		        	ProfileCursor.EASOUNDURI, 
		        	ProfileCursor.EASOUNDTYPE, 
		        	ProfileCursor.EASHUFFLE, 
		        	ProfileCursor.EAVOLUME, 
		        	ProfileCursor.EAFADEIN, 
		        	ProfileCursor.EADURATION, 
		        	ProfileCursor.EAREPEAT, 
		        	ProfileCursor.EALIGHT, 
		        	ProfileCursor.EALIGHTFADE,
		        	ProfileCursor.EATTS,
		        	ProfileCursor.LAUNCHAPP +
		        ") VALUES (NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
			});
            // The values must follow the column list above in the same order. The two literal 1
            // values fill repeat and eaRepeat, which are not taken from the Bundle. Missing int
            // keys read as 0 and missing string keys as null.
            Object[] objs = new Object[] { 
                	setBundle.getString(ProfileCursor.NAME), 
                	setBundle.getString(ProfileCursor.BG),
                	setBundle.getInt(ProfileCursor.BGINT),
                	setBundle.getInt(ProfileCursor.UIINT),
                	setBundle.getInt(ProfileCursor.PUZZLE),
                	setBundle.getInt(ProfileCursor.SNOOZE),
                	setBundle.getInt(ProfileCursor.SNOOZEFAC),
                	setBundle.getInt(ProfileCursor.SNOOZEMAX),
                	setBundle.getInt(ProfileCursor.SNOOZEPUZZLE),
                	setBundle.getInt(ProfileCursor.SNOOZEPUZZLEAFTER),
                	
                	setBundle.getLong(ProfileCursor.SOUND), 
                	setBundle.getString(ProfileCursor.SOUNDCHK), 
                	setBundle.getString(ProfileCursor.SOUNDURI), 
                	setBundle.getInt(ProfileCursor.SOUNDTYPE), 
                	setBundle.getBoolean(ProfileCursor.SHUFFLE) ? 1 : 0, 
                	setBundle.getInt(ProfileCursor.VOLUME), 
                	setBundle.getInt(ProfileCursor.FADEIN),
                	setBundle.getInt(ProfileCursor.DURATION),
                	1, 
                	setBundle.getInt(ProfileCursor.LIGHT),
                	setBundle.getBoolean(ProfileCursor.LIGHTFADE) ? 1 : 0,
                	setBundle.getInt(ProfileCursor.TTS),
                	setBundle.getBoolean(ProfileCursor.TTSDISMISS) ? 1 : 0,
                	setBundle.getInt(ProfileCursor.EARLYALARM), 
                	setBundle.getLong(ProfileCursor.EASOUND), 
                	setBundle.getString(ProfileCursor.EASOUNDCHK), 
                	setBundle.getString(ProfileCursor.EASOUNDURI), 
                	setBundle.getInt(ProfileCursor.EASOUNDTYPE), 
                	setBundle.getBoolean(ProfileCursor.EASHUFFLE) ? 1 : 0, 
                	setBundle.getInt(ProfileCursor.EAVOLUME), 
                	setBundle.getInt(ProfileCursor.EAFADEIN),
                	setBundle.getInt(ProfileCursor.EADURATION), 
                	1,
                	setBundle.getInt(ProfileCursor.EALIGHT),
                	setBundle.getBoolean(ProfileCursor.EALIGHTFADE) ? 1 : 0,
                	setBundle.getInt(ProfileCursor.EATTS),
                	setBundle.getString(ProfileCursor.LAUNCHAPP),
			};
	        execSQL(mSQL, qry, objs);
        
	        // The new id is taken as the largest _id. With AUTOINCREMENT this is the row just
	        // inserted, as long as no other insert ran in between.
	        Cursor idCursor = mSQL.rawQuery("SELECT MAX(" + ProfileCursor.ID + ") FROM " + ProfileCursor.DB, null);
	        idCursor.moveToFirst();
	        newId = !idCursor.isAfterLast() ? idCursor.getLong(0) : -1;
	        idCursor.close();
	        
        } catch (SQLException ex) {
        	Log.e(getClass(), "Error writing new profile", ex);
        	newId = -1;
        } 
		
		return(newId);
	}
	
	
	/**
	 * Needs an ID entry in the Bundle. Without one, nothing is written and -1 is returned. The id
	 * is returned even when the UPDATE fails. repeat and eaRepeat are not part of the SET list, so
	 * they keep their stored values.
	 */
	public long updateProfile(Bundle setBundle) {
        long id = setBundle.getLong(ProfileCursor.ID, -1);
    	if (id != -1) {
	        try {
	    		String qry = sqlBuild(new String[]{
	                	"UPDATE " + ProfileCursor.DB + " SET " + ProfileCursor.NAME + "=?", 
	                	ProfileCursor.BG + "=?", 
	                	ProfileCursor.BGINT + "=?", 
	                	ProfileCursor.UIINT + "=?", 
	                	ProfileCursor.PUZZLE + "=?",
	                	ProfileCursor.SNOOZE + "=?",
	                	ProfileCursor.SNOOZEFAC + "=?",
	                	ProfileCursor.SNOOZEMAX + "=?",
	                	ProfileCursor.SNOOZEPUZZLE + "=?",
	                	ProfileCursor.SNOOZEPUZZLEAFTER + "=?",

	                	ProfileCursor.SOUND + "=?",
	                	ProfileCursor.SOUNDCHK + "=?",
	                	ProfileCursor.SOUNDURI + "=?",
	                	ProfileCursor.SOUNDTYPE + "=?",
	                	ProfileCursor.SHUFFLE + "=?",
	                	ProfileCursor.VOLUME + "=?",
	                	ProfileCursor.FADEIN + "=?",
	                	ProfileCursor.DURATION + "=?",
	                	ProfileCursor.LIGHT + "=?",
	                	ProfileCursor.LIGHTFADE + "=?",
	                	ProfileCursor.TTS + "=?",
	                	ProfileCursor.TTSDISMISS + "=?",
	                	ProfileCursor.EARLYALARM + "=?", 
	                	ProfileCursor.EASOUND + "=?", 
	                	ProfileCursor.EASOUNDCHK + "=?", 
	                	ProfileCursor.EASOUNDURI + "=?", 
	                	ProfileCursor.EASOUNDTYPE + "=?", 
	                	ProfileCursor.EASHUFFLE + "=?",
	                	ProfileCursor.EAVOLUME + "=?", 
	                	ProfileCursor.EAFADEIN + "=?", 
	                	ProfileCursor.EADURATION + "=?", 
	                	ProfileCursor.EALIGHT + "=?",
	                	ProfileCursor.EALIGHTFADE + "=?",
	                	ProfileCursor.EATTS + "=?",
	                	ProfileCursor.LAUNCHAPP + "=? WHERE " + ProfileCursor.ID + "=?"
	    		});
	    		// The values follow the SET list in order, and the profile id is last, for the
	    		// WHERE placeholder.
	    		Object[] objs = new Object[]{ 
	                	setBundle.getString(ProfileCursor.NAME), 
	                	setBundle.getString(ProfileCursor.BG),
	                	setBundle.getInt(ProfileCursor.BGINT), 
	                	setBundle.getInt(ProfileCursor.UIINT), 
	                	setBundle.getInt(ProfileCursor.PUZZLE),
	                	setBundle.getInt(ProfileCursor.SNOOZE), 
	                	setBundle.getInt(ProfileCursor.SNOOZEFAC), 
	                	setBundle.getInt(ProfileCursor.SNOOZEMAX), 
	                	setBundle.getInt(ProfileCursor.SNOOZEPUZZLE), 
	                	setBundle.getInt(ProfileCursor.SNOOZEPUZZLEAFTER), 

	                	setBundle.getLong(ProfileCursor.SOUND), 
	                	setBundle.getString(ProfileCursor.SOUNDCHK), 
	                	setBundle.getString(ProfileCursor.SOUNDURI), 
	                	setBundle.getInt(ProfileCursor.SOUNDTYPE), 
	                	setBundle.getBoolean(ProfileCursor.SHUFFLE) ? 1 : 0, 
	                	setBundle.getInt(ProfileCursor.VOLUME),
	                	setBundle.getInt(ProfileCursor.FADEIN), 
	                	setBundle.getInt(ProfileCursor.DURATION), 
	                	setBundle.getInt(ProfileCursor.LIGHT),
	                	setBundle.getBoolean(ProfileCursor.LIGHTFADE) ? 1 : 0,
	                	setBundle.getInt(ProfileCursor.TTS),
	                	setBundle.getBoolean(ProfileCursor.TTSDISMISS) ? 1 : 0,
	                	setBundle.getInt(ProfileCursor.EARLYALARM), 
	                	setBundle.getLong(ProfileCursor.EASOUND), 
	                	setBundle.getString(ProfileCursor.EASOUNDCHK), 
	                	setBundle.getString(ProfileCursor.EASOUNDURI), 
	                	setBundle.getInt(ProfileCursor.EASOUNDTYPE), 
	                	setBundle.getBoolean(ProfileCursor.EASHUFFLE) ? 1 : 0, 
	                	setBundle.getInt(ProfileCursor.EAVOLUME), 
	                	setBundle.getInt(ProfileCursor.EAFADEIN), 
	                	setBundle.getInt(ProfileCursor.EADURATION), 
	                	setBundle.getInt(ProfileCursor.EALIGHT),
	                	setBundle.getBoolean(ProfileCursor.EALIGHTFADE) ? 1 : 0,
	                	setBundle.getInt(ProfileCursor.EATTS),
	                	setBundle.getString(ProfileCursor.LAUNCHAPP),
	                	id,
	    		};
	    		execSQL(mSQL, qry, objs);
	    		
	        } catch (SQLException ex) {
	        	Log.e(getClass(), "Error updating profile", ex);
	        }    		
    	}
    	return(id);
	}
    
	/**
	 * Returns a Bundle in the shape that createProfile and updateProfile read. Leaving id null
	 * makes the Bundle insert a new row, for example in duplicateProfile. The enum fields are
	 * stored as their ordinals, and TTS values pass through the clamping in getColTTS.
	 */
	public Bundle setBundleProfile(Long id, ProfileCursor curProf) {
		Bundle setBundle = new Bundle();
		
		if (id != null) {
			setBundle.putLong(ProfileCursor.ID, id);
		}
		
		setBundle.putString(ProfileCursor.NAME, curProf.getColName());
		setBundle.putString(ProfileCursor.BG, curProf.getColBg());
		setBundle.putInt(ProfileCursor.BGINT, curProf.getColBgInt());
		setBundle.putInt(ProfileCursor.UIINT, curProf.getColUiInt());
		setBundle.putInt(ProfileCursor.PUZZLE, curProf.getColPuzzle());
		
		setBundle.putInt(ProfileCursor.SNOOZE, curProf.getColSnooze());
		setBundle.putInt(ProfileCursor.SNOOZEFAC, curProf.getColSnoozeFac());
		setBundle.putInt(ProfileCursor.SNOOZEMAX, curProf.getColSnoozeMax());
		setBundle.putInt(ProfileCursor.SNOOZEPUZZLE, curProf.getColSnoozePuzzle());
		setBundle.putInt(ProfileCursor.SNOOZEPUZZLEAFTER, curProf.getColSnoozePuzzleAfter());

		setBundle.putLong(ProfileCursor.SOUND, curProf.getColSound(false));
		setBundle.putString(ProfileCursor.SOUNDCHK, curProf.getColSoundChk(false));
		setBundle.putString(ProfileCursor.SOUNDURI, curProf.getColSoundURI(false));
		setBundle.putInt(ProfileCursor.SOUNDTYPE, curProf.getColSoundType(false).ordinal());
		setBundle.putBoolean(ProfileCursor.SHUFFLE, curProf.getColShuffle(false));
		setBundle.putInt(ProfileCursor.VOLUME, curProf.getColVolume(false));
		setBundle.putInt(ProfileCursor.FADEIN, curProf.getColFadeIn(false));
		setBundle.putInt(ProfileCursor.DURATION, curProf.getColDuration(false));
		setBundle.putInt(ProfileCursor.LIGHT, curProf.getColLight(false));
		setBundle.putBoolean(ProfileCursor.LIGHTFADE, curProf.getColLightFade(false));
		setBundle.putInt(ProfileCursor.TTS, curProf.getColTTS(false));
		setBundle.putBoolean(ProfileCursor.TTSDISMISS, curProf.getColTTSDismiss());
		setBundle.putString(ProfileCursor.LAUNCHAPP, curProf.getColLaunchAppPkg());
		
		setBundle.putInt(ProfileCursor.EARLYALARM, curProf.getColEarlyAlarm());
		setBundle.putLong(ProfileCursor.EASOUND, curProf.getColSound(true));
		setBundle.putString(ProfileCursor.EASOUNDCHK, curProf.getColSoundChk(true));
		setBundle.putString(ProfileCursor.EASOUNDURI, curProf.getColSoundURI(true));
		setBundle.putInt(ProfileCursor.EASOUNDTYPE, curProf.getColSoundType(true).ordinal());
		setBundle.putBoolean(ProfileCursor.EASHUFFLE, curProf.getColShuffle(true));
		setBundle.putInt(ProfileCursor.EAVOLUME, curProf.getColVolume(true));
		setBundle.putInt(ProfileCursor.EAFADEIN, curProf.getColFadeIn(true));
		setBundle.putInt(ProfileCursor.EADURATION, curProf.getColDuration(true));
		setBundle.putInt(ProfileCursor.EALIGHT, curProf.getColLight(true));
		setBundle.putBoolean(ProfileCursor.EALIGHTFADE, curProf.getColLightFade(true));
		setBundle.putInt(ProfileCursor.EATTS, curProf.getColTTS(true));

		return(setBundle);
	}
	
	



	//  ++++ alarms +++++++++++++++++++++++++++++++++++++++++++++
	
	public static class AlarmDetailCursor extends SQLiteCursor {
		public static final String DB = "Alarms";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String SYSTEM = "system";
		public static final String SHIFT = "shift";
		public static final String SAFEALARM = "safeAlarm";
		public static final String WEEKDAYS = "weekdays";
		public static final String SCHEDULE = "schedule";
		public static final String DATE = "date";
		public static final String TIME = "time";
		public static final String ENABLED = "enabled";
		public static final String MESSAGE = "msg";
		public static final String PROFILE_ID = "profile_id";
		/**
		 * These aliases tell the alarm name and the profile name apart in the joined result,
		 * because both tables have a name column.
		 */
		public static final String ANAME = "aName";
		public static final String PNAME = "pName";

		/**
		 * Joins each alarm to its profile. Alarms whose profile_id has no profile row are left
		 * out. The alarm _id is qualified and aliased, because Profiles also has _id. The profile
		 * columns have names that exist only in Profiles, so they need no qualification.
		 */
		private static final String QUERY = sqlBuild(new String[] {
				"SELECT " + DB + "." + ID + " " + ID,
				DB + "." + NAME + " " + ANAME,
				SYSTEM,
				ENABLED,
				SHIFT, 
				SAFEALARM, 
				WEEKDAYS,
				SCHEDULE,
				DATE,
				TIME,
				PROFILE_ID,
				MESSAGE,
				ProfileCursor.DB + "." + ProfileCursor.NAME + " " + PNAME,
				ProfileCursor.BG,
				ProfileCursor.BGINT,
				ProfileCursor.UIINT,
				ProfileCursor.PUZZLE,
				ProfileCursor.SNOOZE,
				ProfileCursor.SNOOZEFAC,
				ProfileCursor.SNOOZEMAX,
				ProfileCursor.SNOOZEPUZZLE,
				ProfileCursor.SNOOZEPUZZLEAFTER,

				ProfileCursor.SOUND,
				ProfileCursor.SOUNDCHK,
				ProfileCursor.SOUNDURI,
				ProfileCursor.SOUNDTYPE,
				ProfileCursor.SHUFFLE,
				ProfileCursor.VOLUME,
				ProfileCursor.FADEIN,
				ProfileCursor.DURATION,
				ProfileCursor.REPEAT,
				ProfileCursor.LIGHT,
				ProfileCursor.LIGHTFADE,
				ProfileCursor.TTS,
				ProfileCursor.TTSDISMISS,
				ProfileCursor.EARLYALARM, 
				ProfileCursor.EASOUND, 
				ProfileCursor.EASOUNDCHK, 
				ProfileCursor.EASOUNDURI, 
				ProfileCursor.EASOUNDTYPE, 
				ProfileCursor.EASHUFFLE, 
				ProfileCursor.EAVOLUME, 
				ProfileCursor.EAFADEIN, 
				ProfileCursor.EADURATION, 
				ProfileCursor.EAREPEAT, 
				ProfileCursor.EALIGHT, 
				ProfileCursor.EALIGHTFADE,
				ProfileCursor.EATTS,
				ProfileCursor.LAUNCHAPP + " FROM " + DB + " INNER JOIN " + ProfileCursor.DB
				+ " ON " + DB + "." + PROFILE_ID + "=" + ProfileCursor.DB + "." + ProfileCursor.ID
		});
		
		/**
		 * (date='') evaluates to 0 for dated alarms and 1 for weekly ones, so the dated ones come
		 * first. Then the fixed-width yyyyMMdd and HHmmss texts sort in chronological order.
		 */
		private static final String ORDER = " ORDER BY (date=''), date, time";
		

		private static class Factory implements SQLiteDatabase.CursorFactory  {
			public Cursor newCursor(SQLiteDatabase db,
					SQLiteCursorDriver masterQuery, String editTable,
					SQLiteQuery query) {
				return new AlarmDetailCursor(db, masterQuery, editTable, query);
			}
		}

		private AlarmDetailCursor(SQLiteDatabase db, SQLiteCursorDriver masterQuery,
				String editTable, SQLiteQuery query) {
			super(db, masterQuery, editTable, query);
		}		
		
		/**
		 * Turns SQL NULL into "", like ProfileCursor does, so the string getters below never
		 * return null.
		 */
		@Override
		public String getString(int columnIndex) {
			String s = super.getString(columnIndex);
			return s == null ? "" : s;
		}

		public long getColId() {
			return getLong(getColumnIndexOrThrow(ID));
		}

		public boolean getColEnabled() {
			return getInt(getColumnIndexOrThrow(ENABLED)) == 1;
		}

		public boolean getColSystem() {
			return getInt(getColumnIndexOrThrow(SYSTEM)) == 1;
		}
		
		public int getColShift() {
			return getInt(getColumnIndexOrThrow(SHIFT));
		}

		public boolean getColSafeAlarm() {
			return getInt(getColumnIndexOrThrow(SAFEALARM)) == 1;
		}
		
		public String getColWeekdays() {
			return getString(getColumnIndexOrThrow(WEEKDAYS));
		}

		public int getColSchedule() {
			return getInt(getColumnIndexOrThrow(SCHEDULE));
		}

		public String getColDate() {
			return getString(getColumnIndexOrThrow(DATE));
		}
		
		public boolean isWeeklyAlarm() {
			// Any date that is not exactly eight characters, including the empty string, treats
			// the alarm as weekly, driven by its weekday mask.
			return getString(getColumnIndexOrThrow(DATE)).length() != 8;
		}
		
		public String getColTime() {
			return getString(getColumnIndexOrThrow(TIME));
		}

		public long getColProfileId() {
			return getLong(getColumnIndexOrThrow(PROFILE_ID));
		}
		
		public String getColMessage() {
			String s = getString(getColumnIndexOrThrow(MESSAGE));
			return new String(s == null ? "" : s);
		}

		/**
		 * Returns the alarm's own name, or the profile's name when the alarm name is empty.
		 */
		public String getColName() {
			String s = getColAlarmName();
			return new String("".equals(s) ? getColProfileName() : s);
		}
	
		public String getColAlarmName() {
			String s = getString(getColumnIndexOrThrow(ANAME));
			return new String(s == null ? "" : s);
		}

		public String getColProfileName() {
			String s = getString(getColumnIndexOrThrow(PNAME));
			return s == null ? "" : s;
		}

		public String getColBg() {
			return getString(getColumnIndexOrThrow(ProfileCursor.BG));
		}
		
		public int getColBgInt() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.BGINT));
		}

		public int getColUiInt() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.UIINT));
		}

		public int getColPuzzle() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.PUZZLE));
		}
		
		public int getColSnooze() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.SNOOZE));
		}
		
		public int getColSnoozeFac() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.SNOOZEFAC));
		}
		
		public int getColSnoozeMax() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.SNOOZEMAX));
		}
		
		public int getColSnoozePuzzle() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.SNOOZEPUZZLE));
		}
		
		public int getColSnoozePuzzleAfter() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.SNOOZEPUZZLEAFTER));
		}
		

		public long getColSound(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? ProfileCursor.EASOUND : ProfileCursor.SOUND); 
			return getLong(col);
		}
		
		public String getColSoundChk(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? ProfileCursor.EASOUNDCHK : ProfileCursor.SOUNDCHK);
			return getString(col);
		}
		

		public String getColSoundURI(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? ProfileCursor.EASOUNDURI : ProfileCursor.SOUNDURI); 
			return getString(col);
		}
		
		public SoundType getColSoundType(boolean preAlarm) {
			int col = getColumnIndexOrThrow(preAlarm ? ProfileCursor.EASOUNDTYPE : ProfileCursor.SOUNDTYPE);
			return Media.SoundType.values()[getInt(col)];
		}
		 
		public boolean getColShuffle(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EASHUFFLE : ProfileCursor.SHUFFLE)) == 1;
		}
		
		public int getColVolume(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EAVOLUME : ProfileCursor.VOLUME));
		}
		
		public int getColFadeIn(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EAFADEIN : ProfileCursor.FADEIN)); 
		}
		
		public int getColDuration(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EADURATION : ProfileCursor.DURATION));
		}
		
		public int getColLight(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EALIGHT : ProfileCursor.LIGHT));
		}

		public boolean getColLightFade(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EALIGHTFADE : ProfileCursor.LIGHTFADE)) == 1;
		}

		/**
		 * Unlike ProfileCursor.getColTTS, this returns the stored value without raising it to the
		 * minimum of 30.
		 */
		public int getColTTS(boolean preAlarm) {
			return getInt(getColumnIndexOrThrow(preAlarm ? ProfileCursor.EATTS : ProfileCursor.TTS));
		}

		public boolean getColTTSDismiss() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.TTSDISMISS)) == 1;
		}
		
		public int getColEarlyAlarm() {
			return getInt(getColumnIndexOrThrow(ProfileCursor.EARLYALARM));
		}
		
		public String getColLaunchAppPkg() {
			return getString(getColumnIndexOrThrow(ProfileCursor.LAUNCHAPP));
		}
	}
	


	/**
	 * All alarms, with dated alarms first in time order and weekly ones last. Returns null when
	 * the database is unavailable.
	 */
	public AlarmDetailCursor getAlarmDetails() {
		AlarmDetailCursor curAlarm = null;
		if (isValid()) {
			curAlarm = (AlarmDetailCursor)mSQL.rawQueryWithFactory(
					new AlarmDetailCursor.Factory(),
					AlarmDetailCursor.QUERY  + AlarmDetailCursor.ORDER,
					null, null
			);
			curAlarm.moveToFirst();
		}
		return(curAlarm);
	}

	/**
	 * The id is formatted into the WHERE clause. The result holds the one alarm, or no row when
	 * the alarm is missing or its profile no longer exists.
	 */
	public AlarmDetailCursor getAlarmDetails(long id) {
		AlarmDetailCursor curAlarm = null;
		if (isValid()) {
			curAlarm = (AlarmDetailCursor)mSQL.rawQueryWithFactory(
					new AlarmDetailCursor.Factory(),
					AlarmDetailCursor.QUERY + " WHERE " + AlarmDetailCursor.DB + "." + AlarmDetailCursor.ID + "=" + id,
					null, null
			);
			curAlarm.moveToFirst();
		}
		return(curAlarm);
	}

	/**
	 * Matches with SQL LIKE, so % and _ in alarmName act as wildcards. Returns null when nothing
	 * matches, and the cursor is then not closed here.
	 */
	public AlarmDetailCursor getAlarmDetails(String alarmName) {
		AlarmDetailCursor curAlarm = null;
		if (isValid()) {
			curAlarm = (AlarmDetailCursor)mSQL.rawQueryWithFactory(
					new AlarmDetailCursor.Factory(),
					AlarmDetailCursor.QUERY + " WHERE " + AlarmDetailCursor.DB + "." + AlarmDetailCursor.NAME + " LIKE ?",
					new String[]{ alarmName },
					null
			);
			curAlarm.moveToFirst();
			if (curAlarm.getCount() <= 0) {
				curAlarm = null;
			}
		}
		return(curAlarm);
	}


    /**
     * Goes through the profile join, so an alarm whose profile was deleted counts as not existing.
     */
    public boolean existsAlarm(long alarmId) {
    	boolean exists = false;
    	if (isValid()) {
	    	Cursor cur = getAlarmDetails(alarmId);
			if (cur.getCount() > 0) {
				exists = true;
			}
			cur.close();
    	}
    	return(exists);
    }
    

    /**
     * True when a profile row with this id exists.
     */
    public boolean existsProfile(long profId) {
    	boolean exists = false;
    	if (isValid()) {
	    	Cursor cur = getProfiles(profId);
			if (cur.getCount() > 0) {
				exists = true;
			}
			cur.close();
    	}
    	return(exists);
    }
    

    
	/**
	 * Inserts an alarm from a Bundle shaped like setBundleAlarm's output and returns the new id.
	 * It returns -1 when the SQL fails, or when a system alarm with the same date and time already
	 * exists. Shift always starts at 0.
	 */
	public long createAlarm(Bundle setBundle) {
        long newId; 
        
		try {
            final boolean isSystem = setBundle.getBoolean(AlarmDetailCursor.SYSTEM);
			// The date and time go through String.valueOf, so a missing key is compared as the
			// text "null" and matches no real row.
			if (isSystem) {
				// a system alarm is created only once per date and time
				Cursor cur = mSQL.rawQuery("SELECT " + AlarmDetailCursor.ID + " FROM " + AlarmDetailCursor.DB + " WHERE "
						+ AlarmDetailCursor.SYSTEM + "=1 AND "
						+ AlarmDetailCursor.DATE + "=? AND "
						+ AlarmDetailCursor.TIME + "=?"
				, new String[] {
						String.valueOf(setBundle.getString(AlarmDetailCursor.DATE)),
						String.valueOf(setBundle.getString(AlarmDetailCursor.TIME)) }
				);
				boolean exists = cur.getCount() > 0;
				cur.close();
				if (exists) {
					return(-1);
				}					
			}
			
            String qry = sqlBuild(new String[]{
					"INSERT INTO " + AlarmDetailCursor.DB + " (" + AlarmDetailCursor.ID, 
					AlarmDetailCursor.SYSTEM,
					AlarmDetailCursor.SHIFT,
					AlarmDetailCursor.ENABLED, 
					AlarmDetailCursor.SAFEALARM,
					AlarmDetailCursor.WEEKDAYS, 
					AlarmDetailCursor.SCHEDULE,
					AlarmDetailCursor.DATE, 
					AlarmDetailCursor.TIME, 
					AlarmDetailCursor.PROFILE_ID, 
					AlarmDetailCursor.MESSAGE,
					AlarmDetailCursor.NAME + ") VALUES (NULL, ?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
				});
			
			Object[] objs = new Object[] {
					setBundle.getBoolean(AlarmDetailCursor.SYSTEM, false) ? 1 : 0,
					setBundle.getBoolean(AlarmDetailCursor.ENABLED) ? 1 : 0,
					setBundle.getBoolean(AlarmDetailCursor.SAFEALARM) ? 1 : 0,
					setBundle.getString(AlarmDetailCursor.WEEKDAYS), 
					setBundle.getInt(AlarmDetailCursor.SCHEDULE, 0),
					setBundle.getString(AlarmDetailCursor.DATE),
					setBundle.getString(AlarmDetailCursor.TIME),
					setBundle.getLong(AlarmDetailCursor.PROFILE_ID),
					setBundle.getString(AlarmDetailCursor.MESSAGE),
					setBundle.getString(AlarmDetailCursor.NAME) 
				};
			execSQL(mSQL, qry, objs);
			
			// As in createProfile, the new id is read as the largest _id right after the insert.
			Cursor idCursor = mSQL.rawQuery("SELECT MAX(" + AlarmDetailCursor.ID + ") FROM " + AlarmDetailCursor.DB, null);
			idCursor.moveToFirst();
			newId = !idCursor.isAfterLast() ? idCursor.getLong(0) : -1;
			idCursor.close();
        
		} catch (SQLException ex) {
        	Log.e(getClass(), "Error creating new alarm", ex);
        	newId = -1;
        }
        return(newId);
	}
	
	

	/**
	 * Forces the system and enabled flags and an empty weekday mask into the caller's Bundle.
	 * createAlarm then treats the alarm as dated and rejects a second one with the same date and
	 * time.
	 */
	public long createSystemAlarm(Bundle setBundle) {
		setBundle.putBoolean(AlarmDetailCursor.SYSTEM, true);
		setBundle.putBoolean(AlarmDetailCursor.ENABLED, true);
		setBundle.putString(AlarmDetailCursor.WEEKDAYS, "0000000");
		return(createAlarm(setBundle));
	}
	
	

	/**
	 * Rewrites all editable fields, resets shift to 0 and leaves the system flag unchanged.
	 * Afterwards every skip entry of this alarm is deleted, because old skip times may no longer
	 * match the new schedule. A Bundle without an id only logs an error. The skip deletion for -1
	 * then matches no row.
	 */
	public long updateAlarm(Bundle setBundle) {
		long id = setBundle.getLong(AlarmDetailCursor.ID, -1);
		if (id == -1) {
			Log.e(getClass(), null, new RuntimeException("updateAlarm no id"));
		} else {
	    	try {
				String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s=0, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE %s=?",
						AlarmDetailCursor.DB,
						AlarmDetailCursor.SHIFT,
						AlarmDetailCursor.ENABLED,
						AlarmDetailCursor.SAFEALARM,
						AlarmDetailCursor.WEEKDAYS,
						AlarmDetailCursor.SCHEDULE,
						AlarmDetailCursor.DATE,
						AlarmDetailCursor.TIME,
						AlarmDetailCursor.PROFILE_ID,
						AlarmDetailCursor.MESSAGE,
						AlarmDetailCursor.NAME, 
						AlarmDetailCursor.ID);
				Object[] objs = new Object[] {
						setBundle.getBoolean(AlarmDetailCursor.ENABLED) ? 1 : 0,
						setBundle.getBoolean(AlarmDetailCursor.SAFEALARM) ? 1 : 0,
						setBundle.getString(AlarmDetailCursor.WEEKDAYS),
						setBundle.getInt(AlarmDetailCursor.SCHEDULE), 
						setBundle.getString(AlarmDetailCursor.DATE),
						setBundle.getString(AlarmDetailCursor.TIME),
						setBundle.getLong(AlarmDetailCursor.PROFILE_ID),
						setBundle.getString(AlarmDetailCursor.MESSAGE),
						setBundle.getString(AlarmDetailCursor.NAME),
						id
					};	    		
				execSQL(mSQL, qry, objs);
	    	} catch (SQLException ex) {
	    		Log.e(getClass(), "Error updating alarm", ex);
	    	}
		}
		
		deleteAllSkipTimesForAll(id);
		
		return(id);
	}
	
	
	
	/**
	 * Skip entries are removed only after the DELETE succeeds. When it throws, both the alarm and
	 * its skip times stay.
	 */
	public void deleteAlarm(long _id) {
		String qry = String.format (Locale.ENGLISH, "DELETE FROM %s WHERE %s = '%d' ", AlarmDetailCursor.DB, AlarmDetailCursor.ID, _id);
		
		try {
			execSQL(mSQL, qry);
			
			deleteAllSkipTimesForAll(_id);
		} catch (SQLException ex) {
			Log.e(getClass(), "Error deleting alarm", ex);
		} 
	}
 

	/**
	 * Disables one-shot alarms whose date and time are already past: the date is set and schedule
	 * is 0. The current alarm is left alone. Comparison is text-based on the fixed-width layouts.
	 * For example, at 07:30:15 an alarm dated today at "073000" is disabled, while one at "073100"
	 * is not.
	 */
	public void disableExpiredAlarms() {
		Log.i(getClass(), "disableExpiredAlarms");
		
		Calendar c = new GregorianCalendar();
		
		// The current alarm's id is excluded, so an alarm that is ringing right now is not
		// disabled underneath itself.
		Alarm currentAlarm = Alarm.getCurrentAlarm(mContext);
		
		String day = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
		// The seconds are included, unlike in purgeExpiredAlarms, so alarms from earlier in the
		// current minute already count as expired here.
		String time = String.format("%02d%02d%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		
        try {
            String qry = String.format(Locale.ENGLISH, "UPDATE "
    				+ AlarmDetailCursor.DB
    				+ " SET " + AlarmDetailCursor.ENABLED + "=0"
    				+ " WHERE " + AlarmDetailCursor.ID + "!=?"
					+ " AND " + AlarmDetailCursor.DATE + "!=''"
    				+ " AND "
    					+ AlarmDetailCursor.SCHEDULE + "=" + 0 
    					+ " AND " + AlarmDetailCursor.DATE + ">" + 0
    					+ " AND ("
    						+ AlarmDetailCursor.DATE + "<?"
    					+ " OR ("
       						+ AlarmDetailCursor.DATE + "=?"
    						+ " AND " + AlarmDetailCursor.TIME + "<?))");
            Object[] objs = new Object[] {
					currentAlarm.getAlarmId(),
            		day,
            		day,
            		time
            }; 
			execSQL(mSQL, qry, objs);
		} catch (SQLException ex) {						
			Log.e(getClass(), "Error disabling old alarms", ex);
		} 
	}

	/**
	 * Deletes rows with the same filter that disableExpiredAlarms uses, except that the seconds
	 * are zeroed. Skip entries of deleted alarms are not removed here, unlike in deleteAlarm.
	 */
	public void purgeExpiredAlarms() {
		Log.i(getClass(), "disableExpiredAlarms");
		
		final Calendar c = new GregorianCalendar();
		
		Alarm currentAlarm = Alarm.getCurrentAlarm(mContext);
		
		String day = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
		// For example, at 07:30:15 the cutoff is "073000". An alarm at exactly "073000" is kept,
		// and one at "072959" is deleted.
		String time = String.format("%02d%02d00", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		
        try {
            String qry = String.format(Locale.ENGLISH, "DELETE FROM "
    				+ AlarmDetailCursor.DB
    				+ " WHERE " + AlarmDetailCursor.ID + "!=?"
					+ " AND " + AlarmDetailCursor.DATE + "!=''"
    				+ " AND "
    					+ AlarmDetailCursor.SCHEDULE + "=" + 0 
    					+ " AND " + AlarmDetailCursor.DATE + ">" + 0
    					+ " AND ("
    						+ AlarmDetailCursor.DATE + "<?"
    					+ " OR ("
       						+ AlarmDetailCursor.DATE + "=?" 
    						+ " AND " + AlarmDetailCursor.TIME + "<?))");
            Object[] objs = new Object[] {
					currentAlarm.getAlarmId(),
            		day,
            		day,
            		time
            };
            
			execSQL(mSQL, qry, objs);
		} catch (SQLException ex) {						
			Log.e(getClass(), "Error purging old alarms", ex);
		} 
	}

	
	/**
	 * Moves each repeating dated alarm forward by its schedule in days until its date and time are
	 * no longer before now. Only the date column is rewritten. For example, with schedule 2 and a
	 * base three days ago at 06:00, the date moves one day ago, then one day ahead.
	 */
	public void resetScheduledAlarms() {
		final Calendar cal = new GregorianCalendar();
		
		AlarmDetailCursor curAlarm = getAlarmDetails();
		if (curAlarm != null) {
			while (!curAlarm.isAfterLast()) {
				Calendar c = getAlarmBaseTime(curAlarm);
				if (c != null) {
					int schedule = curAlarm.getColSchedule();
					boolean dateChanged = false;
					// Steps by the schedule, not to today. The repeat cycle stays aligned with the
					// original date.
					while (c.before(cal)) {
						c.add(Calendar.DATE, schedule);
						dateChanged = true;
					}
					if (dateChanged) {
			        	try {
			                String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s=? WHERE %s=?", AlarmDetailCursor.DB,
			                		AlarmDetailCursor.DATE, AlarmDetailCursor.ID);
			                Object[] objs = new Object[] {
									String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)),
									curAlarm.getColId() };
							execSQL(mSQL, qry, objs);
						} catch (SQLException ex) {						
							Log.e(getClass(), "Error updating alarm", ex);
						}
					}
				}
				curAlarm.moveToNext();
			}
			curAlarm.close();
		}
	}
	
	
	/**
	 * For a one-shot dated alarm whose time has passed, moves the date to today, or to tomorrow
	 * when that time of day has passed too. The time column is kept. Weekly and repeating alarms
	 * are left unchanged.
	 */
	public void setAlarmCurrent(long id) {
		Log.d(DbAdapter.class, "setAlarmCurrent " + id);
		
		AlarmDetailCursor curAlarm = getAlarmDetails(id);
		if (curAlarm.getCount() > 0) {
			String day = curAlarm.getColDate();
			if (!"".equals(day)) {
				if (curAlarm.getColSchedule() == 0) {
					String time = curAlarm.getColTime();
					Calendar alarm = new GregorianCalendar(
							Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1, Integer.parseInt(day.substring(6, 8)), 
							Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)), 0);
	
					// This check builds the alarm with seconds set to 0. The new date below uses
					// the stored seconds, taken from time characters 4 to 6.
					if (alarm.getTimeInMillis() < System.currentTimeMillis()) {
						Calendar c = new GregorianCalendar();
						c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(0, 2)));
						c.set(Calendar.MINUTE, Integer.parseInt(time.substring(2, 4)));
						c.set(Calendar.SECOND, Integer.parseInt(time.substring(4, 6)));
						
						// For example, at 09:00 a stored "080000" gives today at 08:00, which is
						// past, so the date becomes tomorrow. A stored "100000" stays today.
						if (c.getTimeInMillis() < System.currentTimeMillis()) {
							c.add(Calendar.DAY_OF_MONTH, 1);
						}
						
			        	try {
			                String qry = String.format(Locale.ENGLISH, "UPDATE %s SET %s=? WHERE %s=?",
			                		AlarmDetailCursor.DB, AlarmDetailCursor.DATE, AlarmDetailCursor.ID);
			                Object[] objs = new Object[] {
									String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH)),
									curAlarm.getColId() };
			                execSQL(mSQL, qry, objs);
						} catch (SQLException ex) {						
							Log.e(getClass(), "Error updating alarm", ex);
						}
					}
				} 
			}
		}			
		curAlarm.close();
	}

	
	/**
	 * Returns the earliest upcoming ring time over all alarms, with its alarm id. An mTime of 0
	 * means none was found. Any exception ends the scan, and the best value found up to that point
	 * is returned.
	 */
	public AlarmTime getNextAlarmTime() {
		AlarmTime nextAlarm = new AlarmTime();
		
		try {
			// Runs first, so that repeating alarms already carry their next date when the times
			// are computed.
			resetScheduledAlarms();
			
			AlarmDetailCursor curAlarms = getAlarmDetails();
			if (curAlarms != null) {
				// One snapshot of the Skip table serves every alarm in this pass, instead of one
				// query per candidate time.
				SkipTable skip = new SkipTable();
				final Calendar cal = new GregorianCalendar();
				
			    while (!curAlarms.isAfterLast()) {
					Long millis = getAlarmTime(skip, curAlarms, cal, false, false);
					if (millis != null) {
						// An mTime of 0 means nothing has been found yet, so the first result is
						// always taken. After that, only strictly earlier times replace it.
						if (nextAlarm.mTime == 0 || millis < nextAlarm.mTime) {
							nextAlarm.mTime = millis;
							nextAlarm.mId = curAlarms.getColId();
						}
					}
			    		
					curAlarms.moveToNext();
				}
			    curAlarms.close();
			}
	        
		} catch (Exception ex) {
		}
		
		return(nextAlarm);
	}


	/**
	 * Computes the next ring time after cal for the alarm at the cursor's current row, or null
	 * when there is none. Disabled alarms give null unless disregardEnabled is set. Skipped times
	 * are matched with the shift already applied, unless ignoreShift is set.
	 */
	public Long getAlarmTime(SkipTable skip, AlarmDetailCursor curAlarms, Calendar cal, boolean ignoreShift,
			boolean disregardEnabled) {
		Long millis = null;
		
		if (curAlarms.isAfterLast()) {
			return(null);
		}
		if (!disregardEnabled) {
			if (!curAlarms.getColEnabled()) {
				return(null);
			}
		} 

		Log.d(DbAdapter.class, "getAlarmTime " + curAlarms.getColId()  + " " + curAlarms.getColAlarmName());
		
		// Weekly alarms test one candidate per day, starting with cal's own day, for at most 30
		// days. Each candidate must be after cal, must not be skipped, and its weekday must be
		// flagged '1' in the mask.
		if (curAlarms.isWeeklyAlarm()) {
			String wDays = curAlarms.getColWeekdays();
			String time = curAlarms.getColTime();
			int hour = Integer.parseInt(time.substring(0, 2));
			int minute = Integer.parseInt(time.substring(2, 4));
			int seconds = Integer.parseInt(time.substring(4, 6));
			
			// A clone is used so that advancing the day does not change the caller's calendar,
			// which is also the reference time for after().
			Calendar c = (Calendar)cal.clone();
			int add = 0;
			do {
				Calendar alarmTime = UtilDateFormat.timeToCalendar(c, hour, minute, seconds);
				
				if (!ignoreShift) {
					alarmTime.add(Calendar.MINUTE, curAlarms.getColShift());
				}

				Log.d(DbAdapter.class, "getAlarmTime " + Util.getLogTimeStr(alarmTime.getTimeInMillis()));
				boolean skipped = isAlarmSkipped(skip, curAlarms.getColId(), alarmTime.getTimeInMillis());
				
				if (!skipped && alarmTime.after(cal)) {
				
					// Maps Calendar's weekday numbers to mask positions 0 for Monday through 6 for
					// Sunday. For example, mask "1111100" rings Monday to Friday.
					int weekDayIndex = alarmTime.get(Calendar.DAY_OF_WEEK);
					switch (weekDayIndex) {
						case Calendar.MONDAY: weekDayIndex = 0; break;
						case Calendar.TUESDAY: weekDayIndex = 1; break;
						case Calendar.WEDNESDAY: weekDayIndex = 2; break;
						case Calendar.THURSDAY: weekDayIndex = 3; break;
						case Calendar.FRIDAY: weekDayIndex = 4; break;
						case Calendar.SATURDAY: weekDayIndex = 5; break;
						case Calendar.SUNDAY: weekDayIndex = 6; break;
					}
					
					// the trial version never rings on Wednesdays
					if (weekDayIndex == 2) {
						Log.w(getClass(), "getAlarmTime TRIAL version - skip day");
						
					} else {
						// For example, mask "1111100" with time "080000", checked on a Friday at
						// 09:00. Friday 08:00 is already past, Saturday and Sunday are '0', so the
						// result is Monday 08:00.
						if (wDays.charAt(weekDayIndex) == '1') {
							millis = alarmTime.getTimeInMillis();
							break;
						}
					}
				}
				
				// Runs on every pass, hit or miss, until the break. When no day matches within 30
				// days, millis stays null.
				c.add(Calendar.DAY_OF_MONTH, 1); add++;				
			} while (add < 30);
			
		} else {
			// Dated alarms have a single candidate: their date and time plus the shift. It is
			// returned only when it is not skipped, not on a Wednesday, and after cal.
			Calendar alarmTime = UtilDateFormat.dateStrToCalendar(curAlarms.getColDate());
			alarmTime = UtilDateFormat.timeStrToCalendar(alarmTime, curAlarms.getColTime());
			if (!ignoreShift) {
				alarmTime.add(Calendar.MINUTE, curAlarms.getColShift());
			}
			
			Log.d(DbAdapter.class, "getAlarmTime time=" + Util.getLogTimeStr(alarmTime.getTimeInMillis()));
			boolean skipped = isAlarmSkipped(skip, curAlarms.getColId(), alarmTime.getTimeInMillis());
			if (skipped) {
				return(null);
			}
			
			// the trial version never rings on Wednesdays
			if (alarmTime.get(Calendar.DAY_OF_WEEK) == 4) {
				Log.w(getClass(), "getAlarmTime TRIAL version - bail out");
				return(null);
			}
			
			if (alarmTime.after(cal)) {
				millis = alarmTime.getTimeInMillis();
			}
		}
		
		return(millis);
	}
	

	/**
	 * Returns the stored date and time of a repeating dated alarm, meaning date set and schedule
	 * not 0, without the shift. For weekly alarms, one-shot alarms, or a cursor past the end, it
	 * returns null, and resetScheduledAlarms then leaves them alone.
	 */
	public Calendar getAlarmBaseTime(AlarmDetailCursor curAlarms) {
		Calendar alarmTime = null;
		
		if (!curAlarms.isAfterLast() && !curAlarms.isWeeklyAlarm() && curAlarms.getColSchedule() != 0) {
			alarmTime = UtilDateFormat.dateStrToCalendar(curAlarms.getColDate());
			alarmTime = UtilDateFormat.timeStrToCalendar(alarmTime, curAlarms.getColTime());
			Log.v(getClass(), "getAlarmTime " + Util.getLogTimeStr(alarmTime.getTimeInMillis()));
		}
		
		return(alarmTime);
	}
	
		
	/**
	 * Looks up one alarm and computes its next time from now. Without a skip table, each candidate
	 * goes to the database. Returns null when the alarm is not found, is disabled, or has no
	 * upcoming time.
	 */
	public Long getAlarmTime(long id, boolean ignoreShift) {
		Long millis = null;
		AlarmDetailCursor cur = getAlarmDetails(id);
		if (cur.isLast()) {
			millis = getAlarmTime(null, cur, new GregorianCalendar(), ignoreShift, false);
		} else {
			Log.e(getClass(), null, new RuntimeException("getAlarmTime id=" + id + " not found"));
		}
		cur.close();
		return(millis);
	}

	
	/**
	 * Deletes system alarms that are disabled or whose date and time lie in the past. Enabled
	 * system alarms with an empty date are kept. Reading and deleting both go through the shared
	 * App.mDb adapter.
	 */
	public void deleteUnusedSystemAlarms() {
		Log.i(getClass(), "deleteUnusedSystemAlarms");

		AlarmDetailCursor curAlarms = App.mDb.getAlarmDetails();
		if (curAlarms != null) {
			while (!curAlarms.isAfterLast()) {
				if (curAlarms.getColSystem()) {
					boolean delete = false;
					if (!curAlarms.getColEnabled()) {
						delete = true;
					} else {
						String date = curAlarms.getColDate();
						String time = curAlarms.getColTime();
						if (!"".equals(date)) {
							Calendar c = UtilDateFormat.dateStrToCalendar(date);
							c = UtilDateFormat.timeStrToCalendar(c, time);
							// older than two hours
							if (c.getTimeInMillis() < System.currentTimeMillis() - 7200000L) {
								delete = true;
							}
						}					
					}
					if (delete) {
						App.mDb.deleteAlarm(curAlarms.getColId());
					}
				}
				curAlarms.moveToNext();
			}
			curAlarms.close();
		}
	}



}
