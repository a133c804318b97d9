/*
 * Static helpers that control Android stream volume and build display labels for sounds from app
 * resources, ringtones and the MediaStore tables. Volume backup and restore share counters and
 * saved values held in App statics, with one set for the alarm stream and one for every other
 * stream, so nested callers share one saved volume: the first backup stores it and the last
 * restore writes it back. For media types, getSoundVisualDescription picks a type word and then
 * calls getSoundLabel. getSoundLabel queries the content resolver on the table chosen by getURI,
 * with the columns chosen by getMediaLabelColumns. toString turns a description array into one
 * display string.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

public class MediaSupport {

	/**
	 * getSoundLabel starts with this value and keeps it when a media query returns no rows.
	 */
	public static final String MEDIA_LABEL_INVALID = "?";
	
	//get max volume from stream
	public static int getStreamMaxVolume(Context pContext, int pAudioStream) {
		AudioManager am = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
		// The maximum is on the stream's own device scale, and setStreamVolume expects values on
		// the same scale.
		return am.getStreamMaxVolume(pAudioStream);
	}

	//get current volume from stream
	public static int getStreamVolume(Context pContext, int pAudioStream) {
		AudioManager am = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
		return am.getStreamVolume(pAudioStream);
	}

	public static void setStreamVolume(Context pContext, int pAudioStream, int pVolume) {
		Log.i(MediaSupport.class, "setStreamVolume " + pVolume);
		AudioManager am = (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
		// Flags of 0 mean AudioManager shows no volume UI and plays no feedback sound.
		am.setStreamVolume(pAudioStream, pVolume, 0);
	}

	public static void setStreamMaxVolume(Context pContext, int pAudioStream) {
		// Reads the stream's maximum and sets it, so the volume jumps straight to the top of that
		// stream's scale.
		setStreamVolume(pContext, pAudioStream, getStreamMaxVolume(pContext, pAudioStream));
	}

	public static void backupStreamVolume(Context pContext, int pAudioStream) {

		// Every stream other than STREAM_ALARM uses the media counter and the media backup slot.
		if (pAudioStream == AudioManager.STREAM_ALARM) {
			
		//for alarm stream
		Log.d(MediaSupport.class, "backupAlarmStreamVol cnt=" + App.mAlarmStreamVolumeBackupCnt);
		// Only the first of nested backups records the volume, so the saved value is the level
		// from before any caller changed it; for example, two backups in a row take the count from
		// 0 to 1 to 2 but read the volume once.
		if (App.mAlarmStreamVolumeBackupCnt == 0) {
			App.mAlarmStreamVolumeBackup = getStreamVolume(pContext, pAudioStream);
			Log.d(MediaSupport.class, "backup alarmstreamVolume "+App.mAlarmStreamVolumeBackup);
		}
		App.mAlarmStreamVolumeBackupCnt++; 
			
		} else {
			
		//for media stream
		Log.d(MediaSupport.class, "backupMediaStreamVol cnt=" + App.mMediaStreamVolumeBackupCnt);
		if (App.mMediaStreamVolumeBackupCnt == 0) {
			App.mMediaStreamVolumeBackup = getStreamVolume(pContext, pAudioStream);
			Log.d(MediaSupport.class, "backup mediastreamVolume "+App.mMediaStreamVolumeBackup);
		}
		App.mMediaStreamVolumeBackupCnt++;	
			
		}
		
	}

	public static void restoreStreamVolume(Context pContext, int pAudioStream) {

		if (pAudioStream == AudioManager.STREAM_ALARM) {
			
		//for alarm stream	
		Log.d(MediaSupport.class, "restore alarmstreamVolume cnt=" + App.mAlarmStreamVolumeBackupCnt);
		// Only the last outstanding restore writes the volume back; with a count of 2, a restore
		// just lowers the count to 1.
		if (App.mAlarmStreamVolumeBackupCnt == 1) {
			// A saved volume of 0 is never written back, so a stream that was silent at backup
			// time keeps whatever level it was raised to.
			if (App.mAlarmStreamVolumeBackup != 0) {
				Log.d(MediaSupport.class, "restore streamVolume "+App.mAlarmStreamVolumeBackup);
				setStreamVolume(pContext, pAudioStream, App.mAlarmStreamVolumeBackup);
			}
		}
		// The guard keeps the count from going below zero when restore is called more often than
		// backup.
		if (App.mAlarmStreamVolumeBackupCnt > 0) {
			App.mAlarmStreamVolumeBackupCnt--;
		}
			
		} else {
			
		//for media stream
		Log.d(MediaSupport.class, "restore mediastreamVolume cnt=" + App.mMediaStreamVolumeBackupCnt);
		// Same counting and zero rule as the alarm branch, applied to the media slot.
		if (App.mMediaStreamVolumeBackupCnt == 1) {
			if (App.mMediaStreamVolumeBackup != 0) {
				Log.d(MediaSupport.class, "restore streamVolume "+App.mMediaStreamVolumeBackup);
				setStreamVolume(pContext, pAudioStream, App.mMediaStreamVolumeBackup);
			}
		}
		if (App.mMediaStreamVolumeBackupCnt > 0) {
			App.mMediaStreamVolumeBackupCnt--;
		}	
			
		}
	}
	
	/**
	* returns string array (up to 3 elements)
	* 1 type
	* 2 label, maybe multi line
	* 3 duration, when given
	*/
	public static String[] getSoundVisualDescription(Context pContext, long pId, Media.SoundType pSoundType, String pSpecial, String pUri, int pDuration) {
		Resources r;
		String[] info; 
		// The array length depends on the type: one element for built-in sounds, collection,
		// vibration, beep and unknown types, and two or three for media types.
		switch (pSoundType) {	
			
		case GA_SOUNDS:
			r = pContext.getResources();
			CharSequence[] soundList = r.getTextArray(R.array.sounds);
			
			// An out-of-range index gives two elements, for example pId 7 with a 5-entry array
			// gives {"Error: ", "7"}.
			if ((pId < 0) || (pId >= soundList.length)) {
				info = new String[] { "Error: ", ""+pId };
				break;
			}
			// For built-in sounds, pId is an index into the R.array.sounds resource.
			info = new String[] { soundList[(int)pId].toString() }; 
			break;			
		
		case COLLECTION:
			info = new String[] {pContext.getString(R.string.text_collection)}; 	
			break;			
			
		case VIBRATION_ONLY:
			info = new String[] {pContext.getString(R.string.text_vibration_only)}; 
			break;
			
		case BEEP_VIBRATE:
			info = new String[] {pContext.getString(R.string.text_not_chosen)}; 
			break;			
			
		case RINGTONE:
		case MUSIC: 
		case PLAYLIST:
		case ARTIST:
		case GENRE:
		case ALBUM:
		case FOLDER:
		case STREAM:
		case RADIOLINE:
			
			// select appropriate text
			String type = "";
				
			// This inner switch only chooses the type word; MUSIC is the one case that returns
			// early.
			switch (pSoundType) {	
			case RINGTONE:
				type = pContext.getString(R.string.text_ringtone);
				break;
			case MUSIC:
				// MUSIC has no type word: a label such as "Artist:\nTitle" splits into {"Artist:",
				// "Title"}, while a label without a newline, such as "-" or a special entry, gives
				// a single element.
				info = getSoundLabel(pContext, pId, pSoundType, pSpecial, pUri, ":\n", false).split("\n");
				return info;					
			case PLAYLIST:
				type = pContext.getString(R.string.text_playlist);
				break;		
			case ARTIST:
				type = pContext.getString(R.string.text_artist);
				break;	
			case GENRE:
				type = pContext.getString(R.string.text_genre);
				break;	
			case ALBUM:
				type = pContext.getString(R.string.text_album);
				break;	
			case FOLDER:
				type = pContext.getString(R.string.text_folder);
				break;	
			case STREAM:
				type = pContext.getString(R.string.text_internet);
				break;
			// RADIOLINE keeps an empty type word; its label comes from the default branch of
			// getSoundLabel.
			case RADIOLINE:
				break;
			}
				
			//return type specific info
			if (pDuration > 0) {
				info = new String[] {type, 
								 	 getSoundLabel(pContext, pId, pSoundType, pSpecial, pUri, ":\n", false),
								 	 "(" + Util.timeToString(pDuration) + ")"}; 			
				
			} else {			
				info = new String[] {type, 
									 getSoundLabel(pContext, pId, pSoundType, pSpecial, pUri, ":\n", false)};			
			}	            
			break;
			
		default: 
			info = new String[] {pContext.getString(R.string.text_not_chosen)}; 
			break;			
		}
		
		return info;
	}

	/**
	* get single string from info
	*/
	public static String toString(String[] pInfo) {
		
		// The array needs at least one element; any third element (the duration) is dropped, and
		// an empty second element adds no line break.
		String info = pInfo[0];
		
		if (pInfo.length > 1) {
			if (!"".equals(pInfo[1])) {
				info += "\n" + pInfo[1];
			}
		}
		
		return info;
	}	
	
	//get label columns of media database table
	private static String[] getMediaLabelColumns(Media.SoundType pSoundType) {
		String[] proj;
		
		// These columns match what getSoundLabel reads for each type; ALBUM asks for artist and
		// album so the label can show both. Other types get null, which makes ContentResolver
		// return all columns.
		switch (pSoundType) {	

		case PLAYLIST:
			proj = new String[] {MediaStore.Audio.Playlists.NAME };			
			break;	

		case MUSIC:
			proj = new String[] {MediaStore.Audio.Media.TITLE,
				                 MediaStore.Audio.Media.ARTIST,
				                 MediaStore.Audio.Media.DATA };			
			break;	
			
		case GENRE:
			proj = new String[] {MediaStore.Audio.Genres.NAME };			
			break;	

		case ARTIST:
			proj = new String[] {MediaStore.Audio.Artists.ARTIST };			
			break;				
		
		case ALBUM:
			proj = new String[] {MediaStore.Audio.Artists.ARTIST,
				                 MediaStore.Audio.Albums.ALBUM };			
			break;			

		default:
			proj = null;
			break;

		}
		
		return proj;

	}

	//get color for sound type
	public static int getSoundTypeColor(Context pContext, long pId, Media.SoundType pSoundType) {
		int color;
		
		// VIBRATION_ONLY gets color h2, every other listed type gets h3, and any type not listed,
		// such as BEEP_VIBRATE, shows in red.
		switch (pSoundType) {	
	
		case VIBRATION_ONLY:
			color = pContext.getResources().getColor(R.color.h2);
			break;
			
		case RINGTONE:	
		case GA_SOUNDS:	
		case COLLECTION:	
		case PLAYLIST:
		case MUSIC:
		case ARTIST:
		case GENRE:
		case ALBUM:
		case FOLDER:
		case STREAM:
		case RADIOLINE:			
			color = pContext.getResources().getColor(R.color.h3);
			break;			
		
		default:
			color = Color.RED;
			break;			
	
		}
	
		return color;
	}

	//get media label from media database table
	public static String getSoundLabel(Context pContext, long pId, Media.SoundType pSoundType, String pSpecialEntry, String pUri, String pLinebreak, boolean pIdentifier) {
		
			String label = MEDIA_LABEL_INVALID;
			
			switch (pSoundType) {	

			case VIBRATION_ONLY:
			case GA_SOUNDS:
			case COLLECTION:
			case BEEP_VIBRATE:
				label = "";
				break;
	
			case RINGTONE:
				// An id of -1 means no ringtone was picked; in identifier mode this gives an empty
				// string instead of the "not chosen" text.
				if (pId == -1) {
					label = pIdentifier ? "" : pContext.getString(R.string.text_not_chosen);
					break;
				} else {
					// get ringtone label
					Ringtone r = RingtoneManager.getRingtone(pContext, Uri.parse(pUri));
					if (r == null) {
						label = "-";
					} else {
						label = r.getTitle(pContext);
					}	
				}
				break;

			case FOLDER:
			case STREAM:
				// For FOLDER and STREAM the label is the stored URI string itself.
				label = pIdentifier ? "" : pUri;
				break;
	
			default:
				// Here an id of -1 selects the special entry text that the caller passes in, with
				// no database query.
				if (pId == -1) {
					label = pSpecialEntry;
				} else {
					
					//get URI and possible media labels
					Uri uri = getURI(pSoundType, pUri);
					String[] proj = getMediaLabelColumns(pSoundType);
					
					try {
						
						//query media database
						Cursor cursor = pContext.getContentResolver().query(uri, proj, MediaStore.Audio.Media._ID + " = " + pId, null, null);
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							
							switch (pSoundType) {	
							
							case MUSIC:
								if (pIdentifier) {
									//get data = path of sound as identifier
									label = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
								} else {
									// The display label is artist, then pLinebreak, then title;
									// with ":\n" this gives "Artist:\nTitle".
									label = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST)) + pLinebreak;
									label += cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
								}
								break;
		
							case PLAYLIST:
								if (pId == -1) {
									label = pSpecialEntry;
								} else {
									label = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME));
								}
								break;
		
							case ARTIST:
								if (pId == -1) {
									label = pSpecialEntry;
								} else {
									label = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST));
								}
								break;
								
							case GENRE:
								if (pId == -1) {
									label = pSpecialEntry;
								} else {
									label = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME));
								}
								break;
								
							case ALBUM:
								if (pId == -1) {
									label = pSpecialEntry;
								} else {
									// In identifier mode only the album name is returned;
									// otherwise the label is the artist plus pLinebreak plus the
									// album.
									label = pIdentifier ? "" : (cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Artists.ARTIST)) + pLinebreak);
									label += cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM));
								}
								break;
	
							default:
								break;
		
							}
							
						}
						
						//close db query
						cursor.close();

					} catch (Exception e) {
						Log.e(Media.class, "getSoundLabel", e);
						// Any exception while querying or reading columns gives "-" for display,
						// or an empty string in identifier mode.
						label = pIdentifier ? "" : "-";
					}
				}	
			break;			
			
			}
			
			return label;
		}	
		
	//get file path of sound (but not of ringtone)
	public static String getSoundFilePath(Context pContext, long pId) {
		
		// An empty path is returned when no row matches or the query fails.
		String path = "";
		String[] proj = { MediaStore.Audio.Media.DATA };
		
		try {
			
			// This always looks in the external audio table, whatever the sound's type.
			Cursor cursor = pContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Audio.Media._ID + " = " + pId, null, null);
			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			}
			
			cursor.close();
			
		} catch (Exception e) {
			Log.e(Media.class, "getSoundFilePath", e);
		}
		
		return path;
	}
	
	//get URI from URI where sound with pId is stored (not for ringtones)
	public static Uri getURI(Media.SoundType pSoundType, String pUri) {
		Uri uri;

		// COLLECTION and MUSIC both map to the external audio media table; types not listed return
		// null.
		switch (pSoundType) {	

			case COLLECTION:	
			case MUSIC:
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				break;
	
			case PLAYLIST:
				uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
				break;		
			
			case ARTIST:
				uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
				break;	
				
			case GENRE:
				uri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
				break;	
				
			case ALBUM:
				uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
				break;	
				
			default:
				uri = null;
				break;
			
		}
		
		return uri;
	}

	//get URI from URI where ringtone with pId is stored
	public static String getUriRingtone(long pId, String pUri) {
		// The internal audio table is the base URI when pUri is null or empty, or when parsing it
		// throws.
		Uri uri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		
		if ((pUri != null) && (!"".equals(pUri))) {
			//instantiate uri
			try {
				uri = Uri.parse(pUri);
			} catch (Exception e) {
				Log.e(Media.class, "getURI", e);
			}
		}
		
		//append id to the url and use previous uri
		uri = ContentUris.withAppendedId(uri, pId);

		//return uri built
		return uri.toString();
	}
	
}
