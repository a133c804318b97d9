/*
 * Sends messages to logcat and Crashlytics, and appends them to a size-capped file when file
 * logging is on, through static methods backed by one lazily created instance. setContext must run
 * first for file output, because mLogFile stays null until then and logFile writes nothing. Each
 * level method first appends to the file unless a file write is already in progress, then forwards
 * to logcat or Crashlytics. v is skipped entirely unless debug is on, and e also reports an
 * exception to Crashlytics.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;

public class Log {
    
    public static final String LOGTAG = "GentleAlarmTrial";
    
    // Singleton
    protected Log() { }
    private static Log sInstance = null;

    public static synchronized Log getInstance() {
        if (sInstance == null) {
            sInstance = new Log();
        }
        return sInstance;
    }
    
    private File mLogFile;
    private boolean mDebug;
    
    /**
     * Limit of 2,000,000, compared with the file length in bytes; once exceeded, the file is
     * rewritten to keep only its last 1,000,000 characters.
     */
    private static final int MAX_LOG_SIZE = 1000*2000;
    
    /**
     * Set only while logFile runs, so a log call made during a file write, such as the error from
     * createLogFile, goes to Crashlytics without re-entering the file code.
     */
    private boolean mPreventRecursiveLogToFile;
    
    /**
     * True before any instance exists or while a file write is in progress.
     */
    public static boolean suspendWriteToFile() {
        return sInstance==null || sInstance.mPreventRecursiveLogToFile;
    }
    
    public static void setContext(Context context, boolean noFileLog) {
        
        Log log = getInstance();
        
        synchronized(log) {
        
            // A null context leaves the current file and debug settings unchanged.
            if (context!=null) {
            
                // File logging and the debug flag are switched together: both are on only when
                // noFileLog is false and the debug preference is set.
                if (!noFileLog && Preferences.getXMLPrefDebug(context)) {
                    log.mLogFile = FileData.appFile(context, App.LOGFILE);
                    log.mDebug = true;
                } else {
                    log.mLogFile = null;
                    log.mDebug = false;
                }
            }
        }
    }
    
    public static void v(Class<?> c, String msg) {
        Log log = getInstance();
        if (log.mDebug) {
            if (!log.mPreventRecursiveLogToFile) {
                log.logFile(c, msg);
            }
            android.util.Log.v(LOGTAG, c.getSimpleName() + ": " + msg);
        }
    }
    public static void d(Class<?> c, String msg) {
        Log log = getInstance();
        if (!log.mPreventRecursiveLogToFile) {
            log.logFile(c, msg);
        }
        // In debug mode, debug messages go to Crashlytics; otherwise they go only to logcat.
        if (log.mDebug) {
            Crashlytics.log(android.util.Log.DEBUG, LOGTAG, c.getSimpleName() + ": " + msg);
        } else {
            android.util.Log.d(LOGTAG, c.getSimpleName() + ": " + msg);
        }
    }
    public static void i(Class<?> c, String msg) {
        Log log = getInstance();
        if (!log.mPreventRecursiveLogToFile) {
            log.logFile(c, msg);
        }
        Crashlytics.log(android.util.Log.INFO, LOGTAG, c.getSimpleName() + ": " + msg);
    }
    public static void w(Class<?> c, String msg) {
        Log log = getInstance();
        if (!log.mPreventRecursiveLogToFile) {
            log.logFile(c, msg);
        }
        Crashlytics.log(android.util.Log.WARN, LOGTAG, c.getSimpleName() + ": " + msg);
    }
    /**
     * A null message becomes an empty string; without a Throwable, a RuntimeException built from
     * the message is still reported to Crashlytics.
     */
    public static void e(Class<?> c, String msg, Throwable tr) {
        if (msg==null) {
            msg = "";
        }
        Log log = getInstance();
        if (!log.mPreventRecursiveLogToFile) {
            if (tr==null) {
                log.logFile(c, msg);
            } else {
                log.logFile(c, msg + " -> " + tr.getMessage());
            }
        }
        if (tr==null) {
            Crashlytics.log(android.util.Log.ERROR, LOGTAG, c.getSimpleName() + ": " + msg);
            Crashlytics.logException(new RuntimeException(msg));
        } else {
            Crashlytics.log(android.util.Log.ERROR, LOGTAG, c.getSimpleName() + ": " + msg + " -> " + tr.getMessage());
            Crashlytics.logException(tr);
        }
    }
    
    private synchronized void logFile(Class<?> c, String msg) {
    
        mPreventRecursiveLogToFile = true;
        
        if (mLogFile != null) {
        
            if(!mLogFile.exists()) {
                createLogFile();
            } else if ((int)mLogFile.length() > MAX_LOG_SIZE) {
                // If the file cannot be read, it is deleted and recreated empty instead of being
                // cropped.
                String data = FileData.readFromFile(mLogFile);
                if (data!=null) {
                    final int len = data.length();
                    final String dataCrop = data.substring(len - MAX_LOG_SIZE/2, len);
                    FileData.writeToFile(mLogFile, dataCrop, false);
                } else {
                    mLogFile.delete();
                    createLogFile();
                }
            }
            
            // Each entry is appended as one line: millisecond timestamp, class simple name, then
            // the message.
            FileData.writeToFile(
                mLogFile,
                    Util.getLogMilliTimeStr(System.currentTimeMillis()) + " " +
                    c.getSimpleName() + ": " +
                    msg + "\n",
                true);
        }
        
        mPreventRecursiveLogToFile = false;
    }
    
    private void createLogFile() {
        try {
            mLogFile.createNewFile();
        } catch (IOException e) {
            // The recursion flag is set at this point, so this error skips the file and goes only
            // to Crashlytics.
            e(getClass(), "could not recreate logfile", e);
            mLogFile = null;
        }
    }
}
