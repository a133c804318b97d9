/*
 * Shows toasts through one shared static Toast and rations hint toasts with counters kept in
 * preferences. Each hint has three keys: the Hint name prefixed with 't' holds the start of its
 * current show window, 's' holds the shows in that window, and 'o' holds the observations still
 * required. displayHint shows a hint at most HINT_SHOW_MAX times per ten-minute window while the
 * hint is needed. hintObserved lowers the 'o' counter once more than an hour has passed since the
 * window start. hintReset clears all the keys.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.Toast;

public class ToastManager {
	/**
	 * Default for the 'o' counter: how many counted observations end the hint.
	 */
	private static final int HINT_REQ_OBSERVED = 2;
	/**
	 * Maximum shows within one ten-minute window.
	 */
	private static final int HINT_SHOW_MAX = 2;
	/**
	 * Kept static so that later calls with replace can reuse the toast last shown.
	 */
	private static Toast sToast = null;
	
	/* HINTS */
	public static int [] hint_msg =	{
		R.string.hint_settings,
		R.string.hint_nightdisplay_tts
	};

	/**
	 * Ordinals index hint_msg, so constants and array entries must stay in the same order and
	 * count.
	 */
	public enum Hint {
		H_SETTINGS,
		H_NIGHTDISPLAY_TTS
	};
	
	public static void displayToastShort(final Context context, final int textId, final boolean replace) {
		displayToast(context,context.getResources().getString(textId),replace,Toast.LENGTH_SHORT,Gravity.CENTER);
	}
	public static void displayToastShort(final Context context, final String text, final boolean replace) {
		displayToast(context,text,replace,Toast.LENGTH_SHORT,Gravity.CENTER);
	}
	public static void displayToastLong(final Context context, final int textId, final boolean replace) {
		displayToast(context,context.getResources().getString(textId),replace,Toast.LENGTH_LONG,Gravity.CENTER);
	}
	public static void displayToastLong(final Context context, final String text, final boolean replace) {
		displayToast(context,text,replace,Toast.LENGTH_LONG,Gravity.CENTER);
	}
	public static void displayToast(final Context context, final int textId, final boolean replace, final int duration, final int gravity) {
		displayToast(context,context.getResources().getString(textId),replace,duration,gravity);
	}
	public static void displayToast(final Context context, final String text, final boolean replace, final int duration, final int gravity) {
		Log.d(ToastManager.class, "displayToast '"+text+"' "+(replace?"replace, ":"add, ")+duration);
		// With replace and an earlier toast, that toast's text and duration are rewritten. The
		// first call always creates a new toast.
		if (sToast!=null && replace) {
			sToast.setText(text);
			sToast.setDuration(duration);
		} else {
			sToast = Toast.makeText(context, text, duration);
		}
		// Set in both branches so a reused toast also takes the new gravity.
		sToast.setGravity(gravity, 0, 0);
		sToast.show();
	}
	
	/* hints */

	private static long getHintTime(final Context context,final Hint key) {
		// 't' plus the name gives keys like "tH_SETTINGS". The default of 0 makes the first
		// displayHint open a new window.
		return Preferences.getPrefLong(context,'t'+key.toString(),0);
	}

	private static void setHintTime(final Context context,final Hint key, final long newTime) {
		Preferences.setPrefLong(context,'t'+key.toString(),newTime);
	}
	
	private static int getHintCntShown(final Context context,final Hint key) {
		return Preferences.getPrefInt(context,'s'+key.toString(),0);
	}

	private static void setHintCntShown(final Context context,final Hint key, final int cnt) {
		Preferences.setPrefInt(context,'s'+key.toString(),cnt);
	}
	
	private static int getHintReqObserveLeft(final Context context,final Hint key) {
		// An unset counter starts at HINT_REQ_OBSERVED, so a fresh hint counts as needed.
		return Preferences.getPrefInt(context,'o'+key.toString(),HINT_REQ_OBSERVED);
	}

	private static void setHintReqObserve(final Context context,final Hint key, final int cnt) {
		Preferences.setPrefInt(context,'o'+key.toString(),cnt);
	}
	
	public static boolean isHintNeeded(final Context context,final Hint key) {
		return getHintReqObserveLeft(context,key)>0;
	}
	
	public static void displayHint(final Context context,final Hint key) {
		displayHint(context,key,Toast.LENGTH_LONG,Gravity.BOTTOM);
	}
	
	public static void displayHint(final Context context,final Hint key, final int duration, final int gravity) {
		final long now = System.currentTimeMillis();
		boolean showHint = false;
		if (isHintNeeded(context,key)) {
			// Example: the first call opens a window and shows with count 1. A call five minutes
			// later shows and sets count 2. A third call inside the window stays silent. A call
			// more than ten minutes after the window start opens a new window.
			if (getHintTime(context,key)<now-10*60*1000) {
				// if 10 mins no toast
				showHint = true;
				setHintTime(context,key,now);
				setHintCntShown(context,key,1);
			} else {
				final int cnt = getHintCntShown(context,key);
				if (cnt<HINT_SHOW_MAX) {
					showHint = true;
					setHintCntShown(context,key,cnt+1);
				}
			}
		}
		// replace is false, so the hint gets a fresh toast, which becomes the shared one.
		if (showHint) displayToast(context,hint_msg[key.ordinal()],false,duration,gravity);
	}
	
	public static boolean hintObserved(final Context context,final Hint key) {
		boolean result = false;
		int nLeft = getHintReqObserveLeft(context,key); 
		if (nLeft>0) {
			// The window time is not updated here, so each call made more than an hour after the
			// window start takes one off. From 2, two such calls end the hint.
			if (getHintTime(context,key)<System.currentTimeMillis()-60*60*1000) {
				// if more than one hour since last toast
				nLeft = Math.max(0,nLeft-1);
				setHintReqObserve(context,key,nLeft);
			}
		}
		// Also true when the counter was already zero.
		if (nLeft==0) result = true;
		return result;
	}
	
	public static void hintReset(final Context context) {
		final SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(context).edit();
		for (final Hint hint : Hint.values()) {
			// Removes the bare enum-name key as well as the three prefixed ones.
			pref.remove(hint.toString());
			pref.remove('o'+hint.toString());
			pref.remove('s'+hint.toString());
			pref.remove('t'+hint.toString());
		}
		// commit writes synchronously before returning.
		pref.commit();
	}
}
