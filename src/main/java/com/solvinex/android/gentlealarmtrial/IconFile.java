/*
 * Entry for a file chooser and media scan: a File with an icon, a selectable flag and the sort
 * order that its compareTo applies. extractDirectory lists one directory for browsing, with a ".."
 * entry when there is a parent, then subfolders and visible audio files, sorted alphabetically.
 * extractMediaFiles walks a tree recursively and gathers audio files without icons, sorted unless
 * the order is NONE. Audio files are recognized by a lowercase name ending from AUDIO_EXTENSIONS.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// IconFile is a container holding a file, an icon, a flag that indicates if the entry is selectable and a sort order.
public class IconFile implements Comparable<IconFile> {
	/**
	 * Matched with endsWith and no dot, so any name ending in one of these letter sequences counts
	 * as audio.
	 */
	private static final String[] AUDIO_EXTENSIONS = new String[]{"wma", "mp3", "wav", "ogg", "midi", "aac", "m4a"};
	public static enum SortOrder { NONE, ALPHA, DATE }

	private Drawable mIcon;
	private boolean mSelectable;
	private SortOrder mSortOrder;
	private File mFile;
	
	public IconFile( File file, Drawable bullet, SortOrder sortOrder ) {
		mIcon = bullet;
		mFile = file;
		mSelectable = true;
		mSortOrder = sortOrder;
	}
	public boolean isSelectable() {
		return mSelectable;
	}
	public boolean isDirectory(){
		return mFile.isDirectory();
	}
	public void setSelectable(boolean selectable){
		mSelectable = selectable;
	}
	public File getFile(){
		return mFile;
	}
	public String getText(){
		return mFile.getName();
	}
	public void setIcon(Drawable icon){
		mIcon = icon;
	}
	public Drawable getIcon(){
		return mIcon;
	}
	/**
	 * Uses this entry's order only: DATE puts newer files first and gives 0 for equal times; ALPHA
	 * and NONE put directories before files, then compare names case-insensitively.
	 */
	public int compareTo( IconFile dest) {
		int res = -1;
		switch( mSortOrder ){
		case DATE:
			if( mFile.lastModified() == dest.getFile().lastModified()){
				res = 0;
			} else if( mFile.lastModified() < dest.getFile().lastModified()){
				res = 1;
			}
			break;
		case ALPHA:
		default:
			if( isDirectory() && !dest.isDirectory() ){
				res = -1; // this is a directory, dest is not
			} else if (!isDirectory() && dest.isDirectory()) {
				res = 1;  // this is not a directory, dest is one
			} else {
				res = getText().toLowerCase(Locale.US).compareTo(
						dest.getText().toLowerCase(Locale.US));
			}
		}
		return res;
	}
	
	public static List<IconFile> extractDirectory(Context context, File file ){
		List<IconFile> lstIconifiedDecription = new ArrayList<IconFile>();
		if( file.getParent() != null ){
			IconFile ift = new IconFile( new File(".."), 
					context.getResources().getDrawable(R.drawable.file_folder), SortOrder.ALPHA );
			lstIconifiedDecription.add( ift );
		}
		// listFiles gives null for a file or an unreadable directory, so the result then holds
		// only the ".." entry, if any.
		File[] dirLst = file.listFiles();
		if( dirLst != null ){
			for( File currentFile : dirLst ){
				Drawable d;
				if( currentFile.isDirectory()){
					d = context.getResources().getDrawable( R.drawable.file_folder);
				} else {
					String filename = currentFile.getName();
					// Skips empty names, hidden names starting with '.', and anything without an
					// audio ending.
					if( !(filename.length() > 0
							&& filename.charAt( 0 ) != '.'
							&& checkEndsWithInStringArray( filename, AUDIO_EXTENSIONS ))){
						continue;
					}
					d = context.getResources().getDrawable( R.drawable.file_audio );
				}
				lstIconifiedDecription.add( new IconFile( currentFile, d, SortOrder.ALPHA ));
			}
		}
		Collections.sort( lstIconifiedDecription );
		return lstIconifiedDecription;
	}
	public static List<IconFile> extractMediaFiles( File rootDirectory, SortOrder sortOrder ){
		List<IconFile> lstFileContentDescription = new ArrayList<IconFile>();
		extractMediaFiles( rootDirectory, lstFileContentDescription, sortOrder );
		// With NONE the entries keep the depth-first order of listFiles.
		if( sortOrder != SortOrder.NONE ){
			Collections.sort( lstFileContentDescription );
		}
		return lstFileContentDescription;
	}
	
	private static void extractMediaFiles( File fileRootDirectory, List<IconFile> lstFileContentDescription, 
			SortOrder sortOrder ){
		File[] dirLst = fileRootDirectory.listFiles();
		if( dirLst != null ){
			for( File currentFile : dirLst ){
				// Directories are searched whatever their name, so audio inside hidden directories
				// is still collected.
				if( currentFile.isDirectory()){
					extractMediaFiles( currentFile, lstFileContentDescription, sortOrder );
				} else if( currentFile.getName().charAt( 0 ) != '.'
						&& checkEndsWithInStringArray( currentFile.getName(), AUDIO_EXTENSIONS )){
					lstFileContentDescription.add(new IconFile( currentFile, null, sortOrder ));
				}
			}
		}
	}
	
	private static boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		boolean res = false;
		for( String aEnd : fileEndings ){
			// Lowercasing with Locale.US lets "SONG.MP3" match "mp3" whatever the device locale.
			if (checkItsEnd.toLowerCase( Locale.US ).endsWith( aEnd )){
				res = true;
				break;
			}
		}
		return res;
	}
}
