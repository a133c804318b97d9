/*
 * Static logging helpers that tag every message with one shared tag. Verbose output is switched by
 * LOGV, and errors always pass through.
 */
package com.bellator.pausemediator;

class Log {
    public static final String LOGTAG = "PauseMediator";
    static final boolean LOGV = true;

    /**
     * send a VERBOSE message
     */
    public static void v(String msg)
    {
        if (LOGV) {
            android.util.Log.v(LOGTAG, msg);
        }
    }

    /**
     * send an ERROR message
     */
    public static void e(String msg)
    {
        android.util.Log.e(LOGTAG, msg);
    }
}
