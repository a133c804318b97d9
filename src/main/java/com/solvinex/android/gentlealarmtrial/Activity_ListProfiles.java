/*
 * Lists the alarm profiles stored in App.mDb, one row per profile, showing snooze, volume,
 * fade-in, duration and sound, plus the early-alarm values when a profile has them. populateUI
 * reloads the cursor and installs a new ProfileAdapter on every resume and after each change made
 * from the context menu. Tapping a row, or choosing edit, opens Activity_ItemProfile with that
 * row's values as extras. The context menu can also mark the default profile, duplicate a profile
 * under an editable name, or delete one after checks. A positive "brightness" extra is applied to
 * this window and passed on to each activity started here.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class Activity_ListProfiles extends ListActivity 
{    
	/**
	 * Taken from the launching intent; 0 means none, and only positive values are applied or
	 * forwarded.
	 */
	private int mBrightness; 
	/**
	 * Context menu item ids, all added in group 0 and told apart only by these values in
	 * onContextItemSelected.
	 */
	private static final int EDIT_PROFILE 		= Menu.FIRST;
	private static final int DEFAULT_PROFILE 	= Menu.FIRST + 1;
	private static final int DUPLICATE_PROFILE 	= Menu.FIRST + 2;
	private static final int DELETE_PROFILE 	= Menu.FIRST + 3;
	/**
	 * Cursor behind the current adapter, replaced on each populateUI; editItem moves it to the
	 * clicked row, so it must already be set, which onResume ensures before the list can be
	 * clicked.
	 */
	private DbAdapter.ProfileCursor mCursor;
	/**
	 * The dialog button callbacks run after onContextItemSelected has returned, so the text box
	 * and the chosen profile id are kept in fields for them to read.
	 */
	private EditText mwEditName;
	private long mSelectedProfileId;
	/**
	 * Compared with each row's id in bindView to tag the default profile.
	 */
	private long mDefaultProlifeId;
	private static final int DIALOG_INFO			= 0;
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dlg = null;

		switch (id) 
		{
		case DIALOG_INFO:
			dlg = new Dialog_Info(this, R.style.dialogInfo)
				.setMsg(R.string.help_title_pg_list_profiles, R.string.help_msg_pg_list_profiles);
			// Wrapping adds a dismiss listener, so the dialog is rebuilt each time rather than
			// reused from the activity's managed cache.
			dlg = createDialog(dlg, id);
			break;
		}
		
		return dlg;
	}
	private Dialog createDialog(Dialog dlg, final int id)
	{
		dlg.setOnDismissListener(
			new DialogInterface.OnDismissListener()
			{
				public void onDismiss(DialogInterface dialog)
				{
					// Removing the managed dialog makes the next showDialog for this id call
					// onCreateDialog again.
					Activity_ListProfiles.this.removeDialog(id);
				}
			});
		return dlg;
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        App.updateConfigLang(this);
        setContentView(R.layout.list_profiles);
		setRequestedOrientation( Activity_DialogOrientation.getOrientation(Preferences.getPrefOrientation(this, App.getCurrentActivity())) ); 
   
        Bundle extras = this.getIntent().getExtras();
        if (extras != null)
        {
        	mBrightness = extras.getInt("brightness", 0);
        	if (mBrightness > 0)
          	{
            	App.setDisplayHardwareBrightness(mBrightness, this.getWindow());
          	}
        }
        
        mCursor = null;
		// Resolved once here from the stored preference; afterwards it changes only through the
		// DEFAULT_PROFILE action.
		mDefaultProlifeId = App.mDb.checkDefaultProfile(this, Preferences.getPrefDefaultProfile(this));

		findViewById(R.id.help).setOnClickListener(
				new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						Util.showMyDialog(Activity_ListProfiles.this, DIALOG_INFO);
					}
				});
		// Needed so a long press on a row calls onCreateContextMenu.
		registerForContextMenu(getListView());
    }

    @Override
	public void onResume() 
	{
    	Log.v(this.getClass(),"onResume");
		super.onResume();
		// Reloading on every resume makes profiles added or edited in Activity_ItemProfile show up
		// on return.
		populateUI();
	}

        
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_profiles, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean handled = false;
		switch (item.getItemId()) 
		{
			case R.id.menu_info:
			{
				Intent intent = new Intent(this, Activity_DialogHelp.class);
				if (mBrightness > 0) intent.putExtra("brightness", mBrightness);
				startActivity(intent);
				handled = true;
				break;
			}
			case R.id.menu_help:
			{
				Intent intent = new Intent(this, Activity_Userguide.class);
				intent.putExtra("page", 1);
				if (mBrightness > 0) intent.putExtra("brightness", mBrightness);
				startActivity(intent);
				handled = true;
				break;
			}
			
			case R.id.menu_new_profile:
			{
				Intent intent = new Intent(this, Activity_ItemProfile.class);
				if (mBrightness > 0) intent.putExtra("brightness", mBrightness);
				startActivity(intent);
				handled = true;
				break;
			}
		}
		
		// Unknown items return false so the framework may handle them.
		return handled;
	}
    @Override 
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
	{        
		super.onCreateContextMenu(menu, v, menuInfo);
	    menu.setHeaderTitle(R.string.context_profile);        
        menu.add(0, EDIT_PROFILE, 		0, R.string.context_edit);
        menu.add(0, DEFAULT_PROFILE, 	0, R.string.context_default_profile);
        menu.add(0, DUPLICATE_PROFILE, 	0, R.string.context_duplicate);
        menu.add(0, DELETE_PROFILE, 	0, R.string.context_delete);
    }
	@Override
	public boolean onContextItemSelected(MenuItem item) 
	{
		super.onContextItemSelected(item);
		boolean handled = false;
		// info.id is the row id that CursorAdapter reads from the cursor's _id column, and
		// info.position is the row index.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

		switch (item.getItemId()) 
		{
			case EDIT_PROFILE: 
			{
				editItem(info.position, info.id);
				// This refresh runs as soon as the editor is started; the list is reloaded again
				// when onResume runs on return.
				populateUI();
				handled = true;
				break;
			}
			case DEFAULT_PROFILE: 
			{
				mDefaultProlifeId = info.id;
				// The choice is saved first, then the list is redrawn so the default tag moves to
				// the new row.
				Preferences.setPrefDefaultProfile(this, mDefaultProlifeId);
				populateUI();
				handled = true;
				break;
			}
			case DUPLICATE_PROFILE: 
			{
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.dialog_textbox,null);
				TextView wMsg = (TextView) layout.findViewById(R.id.msg);
				wMsg.setText(R.string.msg_duplicate_profile);

				mwEditName = (EditText) layout.findViewById(R.id.textbox);
				
				DbAdapter.ProfileCursor cursor = App.mDb.getProfiles(info.id);
        		String name = cursor.getColName();
        		// A name ending in a digit '2' to '8' (code points 50 to 56) gets that digit
        		// raised by one, so "Morning 2" becomes "Morning 3"; any other ending, including
        		// '9' or '1', gets " 2" appended, so "Morning 9" becomes "Morning 9 2". An empty
        		// name falls to the else branch and becomes " 2".
        		char suffix = name.length() > 0 ? name.charAt(name.length()-1) : ' ';
        		if (suffix>=50 && suffix <=56)
        		{
        			name = name.substring(0, name.length()-1);
        			name = name + (char) (suffix+1);
        		}
        		else
        		{
        			name = name + " 2";
        		}
        		// This single-profile cursor is only needed for the name, so it is closed before
        		// the dialog opens.
        		cursor.close();
				
				mwEditName.setText(name);				
				mSelectedProfileId = info.id;
				
				new AlertDialog.Builder(this)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						// The name is read when OK is pressed, so any edits the user made in the
						// text box are used.
						App.mDb.duplicateProfile(mSelectedProfileId, mwEditName.getText().toString() );
						populateUI();
						dialog.cancel();
					}
				})
				.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int id) 
					{
						dialog.cancel();
					}
				}).setView(layout).create().show();
				handled = true;
				break;
			}
			case DELETE_PROFILE: 
			{
				mSelectedProfileId = info.id;
				
				new AlertDialog.Builder(this)
					.setMessage(R.string.text_confirm_delete)
					.setCancelable(true)
					.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{														
							// Deletion is refused while the profile is in use, or when it is the
							// only one left, so the table never drops below one profile through
							// this path.
							if (App.mDb.isProfileInUse(mSelectedProfileId))
							{
								new AlertDialog.Builder(Activity_ListProfiles.this)
								.setCancelable(true)
								.setTitle(R.string.error_title)
								.setMessage(R.string.error_profile_in_use)
								.setPositiveButton(R.string.button_ok, null)
								.create().show();				
							}
							else if (App.mDb.getProfileCount() <= 1)
							{
								new AlertDialog.Builder(Activity_ListProfiles.this)
								.setCancelable(true)
								.setTitle(R.string.error_title)
								.setMessage(R.string.error_profile_1)
								.setPositiveButton(R.string.button_ok, null)
								.create().show();
							}
							else
							{
								App.mDb.deleteProfile(mSelectedProfileId);
								populateUI();
							}			
							// The confirm dialog is closed whatever the outcome; each error
							// message is shown in its own dialog.
							dialog.cancel();							
						}
					})
					.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dialog.cancel();
						}
					}).create().show();		
				handled = true;
				break;
			}
		}
		
		return handled;
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) 
	{
		super.onListItemClick(l, v, position, id);
		editItem(position, id);
	}
	 
	private void editItem(int position, long id )
	{
		Intent intent = new Intent(this, Activity_ItemProfile.class);
		if (mBrightness > 0) intent.putExtra("brightness", mBrightness);
		// The profile's values are passed to the editor as extras, built from its id and the
		// list cursor moved to the clicked row.
		mCursor.moveToPosition(position);
		intent.putExtras(App.mDb.setBundleProfile(id, mCursor));
		startActivity(intent);
	}
	private void populateUI() 
	{
		mCursor = App.mDb.getProfiles();
		// A managed cursor follows the activity's lifecycle; each reload builds a fresh cursor and
		// adapter instead of requerying the old one.
		if (mCursor != null) startManagingCursor(mCursor);
		setListAdapter( new ProfileAdapter(this, mCursor) );
	}
	
	public class ProfileAdapter extends CursorAdapter 
	{
		 public ProfileAdapter(Context context, Cursor cursor) 
		 {
			 super(context, cursor);
		 }
		 @Override
		 public void bindView(View view, Context context, Cursor cursor) 
		 {
			 // The cast holds because populateUI always passes the cursor from getProfiles.
			 DbAdapter.ProfileCursor c = (DbAdapter.ProfileCursor) cursor;
			 String name = c.getColName();			 
        	 if (c.getColId() == mDefaultProlifeId)
        	 {
        		name += "\n(" + context.getString(R.string.text_default_profile) + ")";
        	 }
			 ((TextView)view.findViewById(R.id.profile))	.setText(name);
			 int snooze = c.getColSnooze();
			 // When the snooze maximum is 0, the interval is shown as 0 instead of its stored
			 // value.
			 if (c.getColSnoozeMax() == 0) snooze = 0;
			 ((TextView)view.findViewById(R.id.snooze))		.setText(Util.timeToStringMin(snooze, "-", ""));
			 ((TextView)view.findViewById(R.id.volume))		.setText(c.getColVolume(false) + "%");	 	  	 
			 ((TextView)view.findViewById(R.id.fadeIn))		.setText(Util.timeToStringMin(c.getColFadeIn(false), "-", ""));
			 ((TextView)view.findViewById(R.id.duration))	.setText(Util.timeToStringMin(c.getColDuration(false), "-", ""));
	   
			 TextView wSound		= ((TextView)view.findViewById(R.id.sound));
			 TextView wPreSound		= ((TextView)view.findViewById(R.id.preSound));
		       	 
			 // The false argument reads the main alarm's values; the early-alarm block below reads
			 // the same columns with true.
			 wSound.setTextColor(MediaSupport.getSoundTypeColor(context, c.getColSound(false), c.getColSoundType(false)));
			 wSound.setText(MediaSupport.toString(MediaSupport.getSoundVisualDescription(context, c.getColSound(false), c.getColSoundType(false), 
					 													 c.getColSoundChk(false), c.getColSoundURI(false), 0)));
	   
			 int earlyAlarm = c.getColEarlyAlarm();
			 // Row views are recycled, so visibility is set on every bind in both directions.
			 // INVISIBLE still reserves the space, so every row keeps the same layout. Early-alarm
			 // texts are set only when shown; a hidden row may keep stale text, which stays
			 // invisible.
			 int visibility = earlyAlarm > 0 ? View.VISIBLE : View.INVISIBLE;

			 view.findViewById(R.id.ic_list_early_alarm)	.setVisibility(visibility);
			 view.findViewById(R.id.ic_list_volume)			.setVisibility(visibility);
			 view.findViewById(R.id.ic_list_fade_in)		.setVisibility(visibility);
			 view.findViewById(R.id.ic_list_duration)		.setVisibility(visibility);
			 view.findViewById(R.id.earlyAlarm)				.setVisibility(visibility);
			 view.findViewById(R.id.eaVolume)				.setVisibility(visibility);
			 view.findViewById(R.id.eaFadeIn)				.setVisibility(visibility);
			 view.findViewById(R.id.eaDuration)				.setVisibility(visibility);
			 wPreSound										.setVisibility(visibility);
	       	 
			 if (earlyAlarm > 0)
			 {
				 ((TextView)view.findViewById(R.id.earlyAlarm)) .setText(Util.timeToStringMin(earlyAlarm, "-", ""));
				 ((TextView)view.findViewById(R.id.eaVolume))	.setText(c.getColVolume(true) + "%");	 	  	 
				 ((TextView)view.findViewById(R.id.eaFadeIn))	.setText(Util.timeToStringMin(c.getColFadeIn(true), "-", ""));
				 ((TextView)view.findViewById(R.id.eaDuration)) .setText(Util.timeToStringMin(c.getColDuration(true), "-", ""));	 
				 wPreSound.setTextColor(MediaSupport.getSoundTypeColor(context, c.getColSound(true), c.getColSoundType(true)));
				 wPreSound.setText(MediaSupport.toString(MediaSupport.getSoundVisualDescription(context, c.getColSound(true), c.getColSoundType(true), 
						 											  c.getColSoundChk(true), c.getColSoundURI(true), 0)));
			 }    	 
		}
		/**
		 * Inflating against the parent without attaching gives the row the list's layout params,
		 * while leaving attachment to the ListView.
		 */
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			LayoutInflater inflater = LayoutInflater.from(context);
			return inflater.inflate(R.layout.list_profiles_row, parent,false);
		}
	}    
}
