/*
 * Static helpers for the app's files on external storage. isMediaCardMounted and ensureAppDataDir
 * first check Util.hasStoragePermission and answer false or null without it; appFile builds on
 * ensureAppDataDir to place a filename inside the app data directory. The read, write, create,
 * move, copy and delete helpers report failure through a false or null result plus a log entry
 * instead of throwing, so callers must check the return value.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

public class FileData {
	
	
	// --------------------------- report the state of media card
	public static boolean isMediaCardMounted( Context context, boolean requiresWriteAccess ){
		// Stays false when storage permission is missing, so callers cannot tell that case apart
		// from an unmounted card.
		boolean rc = false;
		if( Util.hasStoragePermission( context )){
			// A read-only mount still counts as mounted; write access is judged separately through
			// canWrite.
			boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
			|| Environment.MEDIA_MOUNTED_READ_ONLY.equals( Environment.getExternalStorageState());
			boolean canWrite = Environment.getExternalStorageDirectory().canWrite();
			if( !mounted ){
				// Only one message is logged: a missing card hides the read-only report.
				Log.e( FileData.class, null, new RuntimeException("no ext storage"));
			} else if( !canWrite ){
				Log.e(FileData.class, null, new RuntimeException("ext storage read-only"));
			}
			// Example: a read-only card with requiresWriteAccess false gives true, and with
			// requiresWriteAccess true gives false because canWrite is false.
			rc = mounted && (!requiresWriteAccess || canWrite);
		}
		return rc;
	}
	
	// --------------------------- get our data dir on the media card
	static public File ensureAppDataDir( Context context ){
		File res = null;
		if( Util.hasStoragePermission( context )){
			// The directory is App.APP_DATA directly under the external storage root, not a
			// per-app private folder.
			File dataDir = new File(Environment.getExternalStorageDirectory(), App.APP_DATA);
			res = dataDir;
			// A missing directory is created with any missing parents; if that fails the result is
			// null.
			if( dataDir != null && !dataDir.exists() && !dataDir.mkdirs()){
				Log.e(FileData.class, null, new RuntimeException("ensureAppDataDir couldn't create "+dataDir.getAbsolutePath()));
				res = null;
			} else if( dataDir != null && !dataDir.canWrite()){
				Log.e(FileData.class, "ensureAppDataDir can't write to "+dataDir.getAbsolutePath(), null );
				res = null;
			}
		}
		return res;
	}
	
	static public File appFile( Context context, String filename ){
		File dataDir = ensureAppDataDir(context);
		// Null when ensureAppDataDir failed, so the file helpers below receive null and return
		// false or null.
		return dataDir != null ? new File( dataDir, filename ) : null;
	}
	
	// --------------------------- write to file (or append)
	static public boolean writeToFile( File fileName, String data, boolean append ){
		boolean rc = false;
		try {
			// A null file gives false without logging anything.
			if( fileName != null ){
				// don't log while logging
				if(!Log.suspendWriteToFile()){
					Log.d( FileData.class, "writeFile "+fileName.getAbsolutePath());
				}
				BufferedWriter out = new BufferedWriter( 
						new FileWriter( fileName, append ));
				out.write( data );
				out.flush();
				out.close();
				rc = true;
			}
		} catch (Exception e) {
			if(!Log.suspendWriteToFile()){
				Log.e( FileData.class, "writeFile", e );
			}
		}
		return rc;
	}
	
	// --------------------------- create new file
	static public boolean createFile( File f ){
		boolean rc = false;
		try {
			if( f != null ){
				Log.d( FileData.class, "createFile "+f.getAbsolutePath());
				// An existing file is left untouched and still counts as success; the boolean from
				// createNewFile is not checked.
				if( !f.exists() ){
					f.createNewFile();
				}
				rc = true;
			}
		} catch (Exception e) {
			Log.e(FileData.class, "createFile", e);
		}
		return rc;
	}

	//	---------------------------- read from file
	static public String readFromFile( File file ) {
		String result = null;
		// A missing file or a null argument gives null rather than an empty string.
		if( file != null && file.exists()){
			StringBuilder sb = new StringBuilder();
			try { 
				BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF8")); 
				String line; 
				while (( line = in.readLine()) != null) { 
					// Every line gets a '\n', so a file without a final newline gains one and
					// "\r\n" endings come back as '\n'.
					sb.append(line + '\n'); 
				}
				in.close(); 
				result = sb.toString();
			} catch (FileNotFoundException e) { 
				Log.e( FileData.class, "readFile", e );
			} catch (IOException e){ 
				Log.e( FileData.class, "readFile", e );
			} catch (OutOfMemoryError e) {
				// Very large files are caught here too and yield null instead of crashing.
				Log.e( FileData.class, "readFile", e );
			}
		}
		return result;
	}
	
	//	----------------------------------------------------
	static public boolean moveFile( File sourceFile, File destFile, 
			boolean overwrite ){
		boolean rc = false;
		try {
			// Null arguments throw here and are caught below, so the result is false.
			Log.d( FileData.class, "moveFile "+sourceFile.getAbsolutePath()+
					" -> "+destFile.getAbsolutePath());
			if( sourceFile.exists()){
				// Without overwrite an existing destination is not deleted, and renameTo decides
				// whether the move can replace it.
				if( overwrite && destFile.exists()){
					destFile.delete();
				}
				// renameTo only renames within one file system; across mount points it returns
				// false and nothing is copied.
				rc = sourceFile.renameTo(destFile);
			}
		} catch( Throwable ex ){
			Log.e(FileData.class, "moveFile", ex );
		}
		return rc;
	}
	
	//	------------------------------------------------
	static public boolean copyFile(File in, File out, boolean overwrite) {
		try {
			Log.d( FileData.class, "copyFile "+in.getAbsolutePath()+
					" -> "+out.getAbsolutePath());
			try {
				// A missing source returns false before the destination is touched.
				if( !in.exists()){
					return false;
				}
				// With overwrite the old destination is deleted first, so createNewFile normally
				// succeeds; if it still returns false the copy goes on and FileOutputStream
				// truncates the file.
				if( overwrite && out.exists()){
					out.delete();
				}
				// Without overwrite an existing destination is kept and the copy is refused.
				if( !out.createNewFile() && !overwrite ){
					Log.e( FileData.class, "copyFile (can't overwerite)", null );
					return false;
				}
			} catch( IOException ex ){
				Log.e( FileData.class, "copyFile (can't overwerite)", ex );
				return false;
			}
			
			FileChannel inChannel = new FileInputStream(in).getChannel();
			FileChannel outChannel = new FileOutputStream(out).getChannel();
			try {
				// Copies the whole source length, starting at offset 0, in one channel transfer.
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} 
			catch( IOException ex ){
				Log.e( FileData.class, "copyFile (can't transfer)", ex );
				return false;
			}
			finally { 
				// Closing happens even after a failed transfer; an IOException from close lands in
				// the outer catch.
				if (inChannel != null) inChannel.close();
				if (outChannel != null) outChannel.close();
			}
		} catch (FileNotFoundException ex) {
			Log.e( FileData.class, "copyFile (not found)", ex );
			return false;
		} catch( IOException ex ){
			Log.e( FileData.class, "copyFile (can't close)", ex );
			return false;
		}
		return true;	
	}
	
	static public boolean delete( File aFile ){
		// Deletes depth first: children must be gone before File.delete can remove the directory
		// itself.
		if (aFile.isDirectory()) {
			String[] children = aFile.list();
			for (int i=0; i<children.length; i++) {
				boolean success = delete(new File(aFile, children[i]));
				if (!success) {
					// Stops at the first child that cannot be deleted, leaving the rest and the
					// directory in place.
					return false;
				}
			}
		}
		return aFile.delete();
	}

}
