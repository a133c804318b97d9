/*
 * Starts another app's activity by explicit class name, passing the caller's API key and secret,
 * and adds extras that select a wake-up or a sleep punch.
 */
package com.quavoto.sleepbot.extras;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class SleepBotConnect {

	public static final int MODE_BOTH = 0;
	public static final int MODE_WAKEUP  = 1;
	public static final int MODE_SLEEP  = 2;
 
	/**
	 * call sleepbot to punch in or punch out
	 * logs a message if Sleepbot cannot be launched
	 * 
	 * @param context = current activity
	 * @param type = sleep, wakeup or both
	 * @param dialogfree = true to 'punch' without a sleepbot dialog, if supported: wakeup
	 * @param sbApiKey = developer's key
	 * @param sbApiSecret = developer's secret
	 */
	public static void PunchTrigger(Activity context, int type, boolean dialogfree, String sbApiKey, String sbApiSecret){
			String TAG = "Gentle Alarm / Sleepbot";
		    Log.i(TAG,"start " + type);
				Intent intent;
			    intent=new Intent().setAction("android.intent.action.RUN")
                .setClassName("com.quavoto.sleepbot", "com.quavoto.sleepbot.IntentAPI")
                .putExtra("key", sbApiKey)
                .putExtra("secret", sbApiSecret)
                //api #1 for key & secret
                .putExtra("api",1)
                .putExtra("debug","alarm1");
			    // Only MODE_WAKEUP adds the wake-up flag and the optional DialogFree flag.
			    // MODE_BOTH matches neither branch, so no mode extra is sent.
			    if (type == MODE_WAKEUP) {
			    	//wake up
			    	intent.putExtra("Wake up",true);
			    	if (dialogfree) {
			    		intent.putExtra("DialogFree",true);
			    	}
                }
			    if (type == MODE_SLEEP) {
			    	//sleep
			    	intent.putExtra("Sleep",true);
                }
	    		// If the activity can't be started, for example because the target app isn't
	    		// installed, the exception is swallowed and only logged.
	    		try{
					context.startActivity(intent);
				}catch(Exception e){
				    Log.i(TAG,"not found");

	    	}	
		    Log.i(TAG,"end");
	    
	}
	
}
