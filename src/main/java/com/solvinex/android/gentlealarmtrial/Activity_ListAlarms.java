/*
 * Shows the alarm list screen and the actions on it. onCreate resets scheduled alarms, disables
 * expired ones and applies an optional "brightness" extra, which is then forwarded to each
 * activity this screen starts. Each onResume deletes unused system alarms and calls populateUI,
 * which rebuilds mCursor and AlarmAdapter. bindView draws each row from the AlarmDetailCursor
 * columns and wires the checkbox to updateCheckbox, which changes the alarm, reschedules and
 * requeries. Context-menu actions read or move mCursor, so they depend on populateUI having run
 * first.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solvinex.android.gentlealarmtrial.DbAdapter.AlarmDetailCursor;
import com.solvinex.android.gentlealarmtrial.Dialog_Info.Info;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Activity_ListAlarms extends ListActivity
{
  /**
   * Id reported by Alarm.getCurrentAlarm, refreshed in populateUI and updateCheckbox; bindView
   * compares each row's id with it to choose the "next" indicator, the "> " time prefix and the h1
   * time color.
   */
  private long   mScheduledAlarmId;
  /**
   * The list's cursor, shared by several methods: populateUI replaces and closes it, editItem and
   * updateCheckbox requery it, and editItem and FIRE_ALARM move it to a row before reading
   * columns.
   */
  private AlarmDetailCursor mCursor;
  /**
   * Zero means no brightness override; when positive it is applied to this window and added as the
   * "brightness" extra to every intent this screen starts.
   */
  private int    mBrightness;
  /**
   * Filled in onCreate in Monday-first order, index 0 holding Monday and index 6 Sunday.
   */
  private String[] mDayName = new String[7];
  /**
   * Kept as a field so the duplicate dialog's OK handler can read the name the user typed at the
   * moment the button is pressed.
   */
  private EditText mwEditName;
  
  private static final int DIALOG_INFO     = 0;
  
  /**
   * Context-menu item ids offset from Menu.FIRST; they must stay distinct because
   * onContextItemSelected dispatches on them.
   */
  private static final int EDIT_ALARM      = Menu.FIRST;
  private static final int DELETE_ALARM    = Menu.FIRST + 1;
  private static final int DUPLICATE_ALARM = Menu.FIRST + 2;
  private static final int FIRE_ALARM    = Menu.FIRST + 3;
  private static final int TEST_ALARM      = Menu.FIRST + 4;
  
  
  /**
   * Only DIALOG_INFO builds a dialog and any other id returns null; section is passed as null, so
   * createDialog always attaches its dismiss listener.
   */
  @Override
  protected Dialog onCreateDialog( int id )
  {
    Dialog dialog = null;
    switch( id )
    {
      case DIALOG_INFO:
        dialog = createDialog( new Dialog_Info( this, R.style.dialogInfo ).setMsg( R.string.help_title_pg_list_alarms, R.string.help_msg_pg_list_alarms), id, null );
        break;
    }
    return dialog;
  }
  
  /**
   * With a section whose Dialog_Info.willBeShown check is false the result is null and nothing is
   * shown; otherwise removeDialog(id) on dismiss makes the next showing build a fresh dialog
   * through onCreateDialog instead of reusing the old one.
   */
  private Dialog createDialog( Dialog dlg, final int id, Info section )
  {
    if( section != null && Dialog_Info.willBeShown( this, section ) == false )
      dlg = null;
    else
      dlg.setOnDismissListener( new OnDismissListener() {
        @Override
        public void onDismiss( DialogInterface dialog )
        {
          removeDialog( id );
        }
      } );
    
    return dlg;
  }
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate( Bundle savedInstanceState )
  {
    Log.v( getClass(), "onCreate" );
    super.onCreate( savedInstanceState );
    App.updateConfigLang( this );
    setContentView( R.layout.list_alarms );
    setRequestedOrientation( Activity_DialogOrientation.getOrientation( Preferences.getPrefOrientation( this, App.getCurrentActivity() ) ) );
    registerForContextMenu( getListView() );

    // reset the scheduled alarms and disable expired alarms
    App.mDb.resetScheduledAlarms();
    // Runs once per creation, before onResume first fills the list, so the first display already
    // reflects the reset schedule and the disabled expired alarms.
    App.mDb.disableExpiredAlarms();
    
    Bundle extras = getIntent().getExtras();
    if( extras != null )
    {
      // A missing key yields 0, which leaves the window brightness unchanged and keeps the extra
      // from being forwarded.
      mBrightness = extras.getInt( "brightness", 0 );
      if( mBrightness > 0 )
        App.setDisplayHardwareBrightness( mBrightness, getWindow() );
    }

    // Starting from null keeps the first populateUI from stopping or closing a cursor that does
    // not exist.
    mCursor = null;
    
    // Info Button
    findViewById( R.id.info ).setOnClickListener( new OnClickListener() {
      public void onClick( View v )
      {
        Util.showMyDialog( Activity_ListAlarms.this, DIALOG_INFO );
      }
    } );
    
    mDayName[0] = getString( R.string.text_mon );
    mDayName[1] = getString( R.string.text_tue );
    mDayName[2] = getString( R.string.text_wed );
    mDayName[3] = getString( R.string.text_thu );
    mDayName[4] = getString( R.string.text_fri );
    mDayName[5] = getString( R.string.text_sat );
    mDayName[6] = getString( R.string.text_sun );
  }
  
  @Override
  public void onPause()
  {
    Log.v( getClass(), "onPause" );
    super.onPause();
    
    // delete unused system alarms
    App.mDb.deleteUnusedSystemAlarms();
  }
  
  @Override
  public void onResume() 
  {
    Log.v( getClass(), "onResume" );
    super.onResume();
    
    // delete unused system alarms
    App.mDb.deleteUnusedSystemAlarms();
    
    // Rebuilding on every resume is how changes made in Activity_ItemAlarm show up here;
    // onActivityResult only logs.
    populateUI();
  }
  
  @Override
  public boolean onCreateOptionsMenu( Menu menu )
  {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate( R.menu.list_alarms, menu );
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected( MenuItem i )
  {
    boolean handled = false;
    // Each known item sets handled to true; an unknown id returns false so the platform can
    // process it.
    switch( i.getItemId() )
    {
      case R.id.menu_info:
      {
        Intent intent = new Intent( this, Activity_DialogHelp.class );
        if( mBrightness > 0 )
          intent.putExtra( "brightness", mBrightness );
        startActivity( intent );
        handled = true;
        break;
      }
      case R.id.menu_help:
      {
        Intent intent = new Intent( this, Activity_Userguide.class );
        // Opens the user guide at page 1.
        intent.putExtra( "page", 1 );
        if( mBrightness > 0 )
          intent.putExtra( "brightness", mBrightness );
        startActivity( intent );
        handled = true;
        break;
      }
      case R.id.menu_new_alarm:
      {
        Intent intent = new Intent( this, Activity_ItemAlarm.class );
        if( mBrightness > 0 )
          intent.putExtra( "brightness", mBrightness );
        // Request code 0 is not checked anywhere; the list refreshes in onResume after the editor
        // closes.
        startActivityForResult( intent, 0 );
        handled = true;
        break;
      }
      case R.id.menu_purge:
      {
        // confirm dialog
        new AlertDialog.Builder( this )
        .setMessage( R.string.text_confirm_purge )
        .setCancelable( false )
        .setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener()
        {
          public void onClick( final DialogInterface dialog, int id )
          {
            App.mDb.purgeExpiredAlarms();
            populateUI();
            dialog.cancel();
          }
        })
        .setNegativeButton( R.string.button_cancel, new DialogInterface.OnClickListener()
        {
          public void onClick( final DialogInterface dialog, int id )
          {
            dialog.cancel();
          }
        })
        .create().show();
        handled = true;
        break;
      }
    }
    return handled;
  }
  
  @Override
  public void onCreateContextMenu( ContextMenu menu, View v, ContextMenuInfo menuInfo )
  {
    super.onCreateContextMenu( menu, v, menuInfo );
    menu.setHeaderTitle( R.string.context_alarm );
    menu.add( 0, EDIT_ALARM, 0, R.string.context_edit );
    menu.add( 0, DELETE_ALARM, 0, R.string.context_delete );
    menu.add( 0, DUPLICATE_ALARM, 0, R.string.context_duplicate );
    menu.add( 0, FIRE_ALARM, 0, R.string.context_fire );
  }
  
  @Override
  public boolean onContextItemSelected( final MenuItem item )
  {
    super.onContextItemSelected( item );
    // info.id is the row id the CursorAdapter reports for the pressed row, and info.position is
    // its list index, which editItem and FIRE_ALARM use to move mCursor.
    final AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
    final long alarmId = info.id;
    boolean handled = false;
    switch( item.getItemId() ) 
    {
      case EDIT_ALARM:
      {
        // edit alarm            
        editItem( info.position, info.id );
        handled = true;
        break;
      }
      case DELETE_ALARM:
      {
        App.mDb.deleteAlarm( alarmId );
        
        // reschedule, keeping the "ongoing" notification
        Alarm.scheduleNextAlarmKeepOngoing( this );
        
        // Redrawing after the reschedule refreshes mScheduledAlarmId, so the "next" indicator
        // moves to whichever alarm is now current.
        populateUI();
        handled = true;
        break;
      }
      case DUPLICATE_ALARM:
      {
        final LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        final View layout = inflater.inflate( R.layout.dialog_textbox, null );
        TextView wMsg = (TextView) layout.findViewById( R.id.msg );
        wMsg.setText( R.string.msg_duplicate_alarm );
        mwEditName = (EditText) layout.findViewById( R.id.textbox );
        AlarmDetailCursor alarm = App.mDb.getAlarmDetails( info.id );
        // isFirst is false when no row exists for the id; that case logs an error, closes the
        // cursor and still reports the item as handled.
        if( alarm.isFirst() )
        {
          String name = alarm.getColName();
          // Builds the suggested copy name: a last character from '2' to '8' is bumped by one
          // ("Wake 3" becomes "Wake 4"), any other ending gets " 2" ("Work" becomes "Work 2",
          // "Wake 9" becomes "Wake 9 2"), and an empty name stays empty.
          if( "".equals( name ) == false )
          {
            char lastChar = name.length() > 0 ? name.charAt( name.length() - 1 ) : ' ';
            if( lastChar >= '2' && lastChar <= '8' )
            {
              name = name.substring( 0, name.length() - 1 );
              name = name + (char) (lastChar + 1);
            }
            else
              name += " 2";
          }
          mwEditName.setText( name );
          // The details cursor is closed before the dialog opens; the OK handler uses only the
          // captured alarmId and the text field.
          alarm.close();
          new AlertDialog.Builder( this )
          .setPositiveButton( getString( R.string.button_ok ), new DialogInterface.OnClickListener()
          {
            public void onClick( final DialogInterface dialog, int id )
            {
              App.mDb.duplicateAlarm( alarmId, mwEditName.getText().toString() );
              populateUI();
              dialog.cancel();
            }
          } )
          .setNegativeButton( getString( R.string.button_cancel ), new DialogInterface.OnClickListener()
          {
            public void onClick( final DialogInterface dialog, int id )
            {
              dialog.cancel();
            }
          } )
          .setView( layout )
          .create().show();
          handled = true;
        }
        else
        {
          Log.e( getClass(), null, new RuntimeException( "onContextItemSelected id=" + info.id + " not found" ) );
          alarm.close();
          handled = true;
        }
        break;
      }
      case FIRE_ALARM:
      {
        // point the cursor at the selected alarm
        mCursor.moveToPosition( info.position );
        // A positive early-alarm value lets the user pick pre-alarm or main alarm, each scheduled
        // 3000 ms ahead; otherwise the main alarm is scheduled for now. The dialog callbacks read
        // mCursor.getColId() when clicked, so they rely on mCursor still being at info.position.
        if( mCursor.getColEarlyAlarm() > 0 )
        {
          new AlertDialog.Builder( this )
          .setMessage( R.string.dialog_text_fire_alarm )
          .setCancelable( true )
          .setPositiveButton( R.string.button_prealarm, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
              dialog.cancel();
              Util.setPower( Activity_ListAlarms.this, true );
              Alarm.scheduleAlarm( Activity_ListAlarms.this, mCursor.getColId(), Alarm.AlarmType.PRE_ALARM, 0, (System.currentTimeMillis() + 3000L), true );
              // Closing the list after scheduling means the firing alarm is not shown on top of
              // this screen.
              finish();
            }
          })
          .setNegativeButton( R.string.button_mainalarm, new DialogInterface.OnClickListener()
          {
            @Override
            public void onClick( DialogInterface dialog, int id )
            {
              dialog.cancel();
              Alarm.scheduleAlarm( Activity_ListAlarms.this, mCursor.getColId(), Alarm.AlarmType.MAIN_ALARM, 0, (System.currentTimeMillis() + 3000L), true );
              finish();
            }
          })
          .create().show();
        }
        else
        {
          Alarm.scheduleAlarm( this, mCursor.getColId(), Alarm.AlarmType.MAIN_ALARM, 0, System.currentTimeMillis(), true );
          finish();
        }
        handled = true;
        break;
      }
      case TEST_ALARM:
      {
        // schedule test: change alarm time to fire its prealarm in 20 seconds
        App.mDb.setAlarmTimeForPrealarm( alarmId, (System.currentTimeMillis() + 20000L) );
        
        // create a test alarm based on this alarm, and fire its prealarm in 40 seconds
        AlarmDetailCursor alarm = App.mDb.getAlarmDetails( alarmId );
        // Uses the same copy-name rule as DUPLICATE_ALARM but without asking the user. The copy's
        // pre-alarm is set 40000 ms ahead and the original's 20000 ms ahead; scheduleNextAlarm
        // runs even when the alarm row was not found.
        if( alarm.isFirst() )
        {
          String name = alarm.getColName();
          if( "".equals( name ) == false )
          {
            char lastChar = name.length() > 0 ? name.charAt( name.length() - 1 ) : ' ';
            if( lastChar >= '2' && lastChar <= '8' )
            {
              name = name.substring( 0, name.length() - 1 );
              name = name + (char) (lastChar + 1);
            }
            else
              name += " 2";
          }
          long newAlarmId = App.mDb.duplicateAlarm( alarmId, name );
          App.mDb.setAlarmTimeForPrealarm( newAlarmId, (System.currentTimeMillis() + 40000L) );
        }
        Alarm.scheduleNextAlarm( this, null );
        populateUI();
        handled = true;
        break;
      }
    }
    return handled;
  }

  @Override
  protected void onListItemClick( ListView l, View v, int pos, long id )
  {
    super.onListItemClick(l, v, pos, id);
    // A plain tap does the same as the context menu's edit item.
    editItem( pos, id );
  }
  
  private void editItem( int pos, long id )
  {
    Log.v( getClass(), "editItem pos=" + pos + ", id=" + id );
    
    // refresh cursor, then move it to position
    mCursor.requery();
    mCursor.moveToPosition( pos );
    
    Intent intent = new Intent( this, Activity_ItemAlarm.class );
    intent.putExtras( App.mDb.setBundleAlarm( id, mCursor ) );
    if( mBrightness > 0 )
      intent.putExtra( "brightness", mBrightness );
    startActivityForResult( intent, 0 );
  }
  
  @Override
  protected void onActivityResult( int requestCode, int resultCode, Intent intent )
  {
    Log.v( getClass(), "onActivityResult" );
    super.onActivityResult( requestCode, resultCode, intent );
  }
  
  private void updateCheckbox( View view )
  {
    Log.d( getClass(), "updateCheckbox" );
    Widget_Checkbox wEnabled;
    // Accepts either the checkbox itself (from the enabled-group tap) or the whole row view (from
    // a checkbox tap), and finds the checkbox inside the row in the latter case.
    if( view instanceof Widget_Checkbox )
      wEnabled = (Widget_Checkbox) view;
    else
      wEnabled = (Widget_Checkbox) view.findViewById( R.id.enabled );

    // The id comes from the checkbox, which bindView tags with its row's alarm id, not from a list
    // position.
    long id = wEnabled.getAlarmId();
    
    // whether disabled or enabled, remove all skip times
    App.mDb.deleteAllSkipTimesForAll( id );
    
    // enable(disable) the checked(unchecked) alarm
    App.mDb.enableAlarm( id, wEnabled.isChecked() );
    
    // IF user is enabling the alarm, set this alarm as the current alarm
    if( wEnabled.isChecked() )
    { 
      // Only enabling marks the alarm as current and calls Util.setPower; disabling just
      // reschedules below.
      App.mDb.setAlarmCurrent( id );
      Util.setPower( this, true );
    }
    
    // display alarm time and schedule next alarm 
    Util.displayAlarmTime( this, App.mDb.getAlarmTime( id, false ) );
    Alarm.scheduleNextAlarmKeepOngoing( this );
    mScheduledAlarmId = Alarm.getCurrentAlarm( this ).getAlarmId(); // we need this to display the indicator bar
    // Requery and notify redraw every row, so checkbox states, indicators and time colors match
    // the new schedule.
    mCursor.requery();
    ((AlarmAdapter)getListAdapter()).notifyDataSetChanged();
  }
  
  /**
   * creates an adapter to the alarm table for the list, and displays list with one alarm per line
   */
  private void populateUI()
  {
    Log.v( getClass(), "populateUI" );
    
    Alarm alarm = Alarm.getCurrentAlarm( this );
    mScheduledAlarmId = alarm.getAlarmId(); 
    
    // startManagingCursor ties the cursor to the activity lifecycle; a new cursor and adapter are
    // built on every resume and after each change, and the cursor they replace is closed.
    if( mCursor != null )
    {
      stopManagingCursor( mCursor );
      mCursor.close();
    }
    mCursor = App.mDb.getAlarmDetails();
    // The adapter is set even when getAlarmDetails returns null; only lifecycle management is
    // skipped.
    if( mCursor != null )
      startManagingCursor( mCursor );

    setListAdapter( new AlarmAdapter( this, mCursor ) );
  }

  public class AlarmAdapter extends CursorAdapter
  {
    public AlarmAdapter( Context context, Cursor cursor )
    {
      super( context, cursor );
    }
    
    @Override
    public void bindView( final View view, final Context context, Cursor cursor )
    {
      // The cast holds because populateUI always builds this adapter on the cursor returned by
      // getAlarmDetails.
      AlarmDetailCursor c = (AlarmDetailCursor) cursor;

      // A null result from getAlarmTime for the current time marks the alarm as having nothing to
      // ring, which later selects the h2 time color.
      boolean notRinging = App.mDb.getAlarmTime( null, c, new GregorianCalendar(), false, true ) == null;
      
      // name
      String name = c.getColAlarmName();
      TextView wName = (TextView) view.findViewById( R.id.name );
      if( "".equals( name ) )
        wName.setVisibility( View.GONE );
      else
      {
        wName.setVisibility( View.VISIBLE );
        wName.setText( name );
      }
      
      TextView wDate = (TextView) view.findViewById( R.id.date );
      TextView wTime = (TextView) view.findViewById( R.id.time );
      View_Weekdays wWeekdays = (View_Weekdays) view.findViewById( R.id.weekdays );
      final Widget_Checkbox wEnabled = (Widget_Checkbox) view.findViewById( R.id.enabled );
      View wEnabledGroup = (View) view.findViewById( R.id.enabledGroup );
      
      View indicator = view.findViewById( R.id.activity_ind );
      // indicator for current alarm
      if( mScheduledAlarmId == c.getColId() )
      {
        indicator.setVisibility( View.VISIBLE );
        indicator.setBackgroundDrawable( getResources().getDrawable( R.drawable.alarm_list_next ) );
      }
      else if( c.getColEnabled() )
      {
        indicator.setVisibility( View.VISIBLE );
        indicator.setBackgroundDrawable( getResources().getDrawable( R.drawable.alarm_list_active ) );
      }
      else
        indicator.setVisibility( View.INVISIBLE );
      
      //----------------
      // Enabled
      //----------------
      wEnabled.setAlarmId( c.getColId() );
      // Listeners are set again on every bind because recycled row views can carry the previous
      // row's alarm id and handlers.
      wEnabled.setChecked( c.getColEnabled() );
      
      wEnabled.setOnClickListener( new OnClickListener() 
      {
          @Override
          public void onClick( View v ) 
          {
            // When this runs the checkbox has already toggled itself, so updateCheckbox reads the
            // new state.
            updateCheckbox( view );
          }
      });

      // allow user to tap anywhere in enableGroup
      wEnabledGroup.setOnClickListener( new OnClickListener() 
      {
          @Override
          public void onClick( View v ) 
          {
            // A tap on the surrounding group does not toggle the box, so it is flipped here before
            // the update.
            wEnabled.setChecked( !wEnabled.isChecked() );
            updateCheckbox( wEnabled );
          }
      });
        
      //----------------
      // Time 
      //----------------
      Calendar cal = Calendar.getInstance();
      // The stored time string is applied to a calendar holding the current date before it is
      // formatted with seconds and AM/PM.
      cal = UtilDateFormat.timeStrToCalendar( cal, c.getColTime() );
      wTime.setText( (mScheduledAlarmId == c.getColId() ? "> " : "") + App.mDateFormat.getTimeSecWithAmPm( cal ) );
      // Color order: nothing to ring uses h2, the scheduled alarm h1, and every other row h3.
      if( notRinging )
        wTime.setTextColor( context.getResources().getColor( R.color.h2 ) );
      else if( mScheduledAlarmId == c.getColId() )
        wTime.setTextColor( context.getResources().getColor( R.color.h1 ) );
      else
        wTime.setTextColor( context.getResources().getColor( R.color.h3 ) );
      //----------------
      // Date (or) Weekdays 
      //----------------
      if( c.isWeeklyAlarm() )
      {
        wDate.setVisibility( View.GONE );
        wWeekdays.setVisibility( View.VISIBLE );
        wWeekdays.setWeekdays( c.getColWeekdays() );
      }
      else
      {
        wWeekdays.setVisibility( View.GONE );
        wDate.setVisibility( View.VISIBLE );
        String date = App.mDateFormat.getDate( UtilDateFormat.dateStrToCalendar( c.getColDate() ) );
        int schedule = c.getColSchedule();
        if( schedule > 0 )
          date += " (" + String.format( getString( R.string.format_every_x_days ), schedule ) + ")";
        wDate.setText( date );
      }
      
      //----------------
      // Safe alarm
      //----------------
      view.findViewById( R.id.safe ).setVisibility( c.getColSafeAlarm() ? View.VISIBLE : View.INVISIBLE );
      
      //----------------
      // Profile 
      //----------------
      ((TextView) view.findViewById( R.id.profile )).setText( c.getColProfileName() );
      
    }

    @Override
    public View newView( Context context, Cursor cursor, ViewGroup parent )
    {
      final LayoutInflater inflater = LayoutInflater.from( context );
      // Passing parent with attach set to false lets the row use the parent's layout parameters
      // while the ListView attaches it.
      return inflater.inflate( R.layout.list_alarms_row, parent, false );
    }

  }

}
