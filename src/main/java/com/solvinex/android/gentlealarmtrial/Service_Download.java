/*
 * Runs the nature-sound download as a started service. Each start clears the download
 * notification, then does one of four things: it cancels the running AppTask, leaves a running one
 * alone, starts a new TASK_DOWNLOAD_SOUNDS task when storage is mounted and the sounds are not
 * local, or stops itself. The static postProgress and postResult report under the same
 * NOTIFICATION_DOWNLOAD id, so each notification replaces the previous one. postResult also stops
 * the service.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class Service_Download extends Service
{
    /**
     * The download started by this instance; onStart uses non-null to tell that one is already
     * running.
     */
    private AppTask mTask;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding is not supported; the service is only driven through start intents.
        return null;
    }

    @Override
    public void onCreate()
    {
    	Log.d(getClass(), "onCreate");
    	super.onCreate();
    }
    
    /**
     * Called by the default onStartCommand, so each start intent arrives here.
     */
    @Override
    public void onStart(Intent intent, int startId)
    {
    	Log.d(getClass(), "onStart");

    	super.onStart(intent, startId);
    	
    	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	// Removes any earlier progress or result notification on every start.
    	nm.cancel(App.NOTIFICATION_DOWNLOAD);
    	
    	// A "cancel" extra stops a running download, if there is one, and never starts one.
    	if ((intent != null) && (intent.hasExtra("cancel")))
    	{
	    	if (mTask != null)
	    		mTask.cancel(true);
	    	stopSelf();
	    	mTask = null;
    	}
    	else if (mTask != null)
    	{
	    	// A download is already running in this instance; it carries on.
    	}
    	else if (FileData.isMediaCardMounted(this, true) && !DownloadManager.areSoundsLocal(this))
    	{
	    	mTask = new AppTask(this);
			mTask.execute(new AppTask.Payload(AppTask.TASK_DOWNLOAD_SOUNDS, new Object[1]));
    	}
    	else
    	{
    		stopSelf();
    		mTask = null;
    	}

    	Log.d(getClass(), "onStart done");
    }


    @Override
    public void onDestroy()
    {
    	Log.d(getClass(), "onDestroy");
    	super.onDestroy();
    }

    public static void postProgress(Context context, int sound)
    {
        // Example: sound 3 yields "3 / N, " followed by the cancel hint, where N is
        // App.NUM_NATURE_SOUNDS.
        CharSequence contentText =  sound + " / " + App.NUM_NATURE_SOUNDS + ", " + context.getString(R.string.msg_cancel_download);
        Intent notificationIntent = new Intent(context, Activity_Switchboard.class);
        notificationIntent.setAction("DOWNLOAD_SOUNDS");
        // Tapping the notification opens Activity_Switchboard with the cancelSounds extra, which
        // is how the hint in the text is acted on.
        notificationIntent.putExtra("cancelSounds", true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        // Ongoing, so the progress entry cannot be swiped away while the download runs.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
	    		.setSmallIcon(R.drawable.stat_sys_download)
	    		.setContentTitle(context.getString(R.string.download_ongoing))
	    		.setContentText(contentText)
	    		.setWhen(0)
	    		.setLights(0, 0, 0)
	    		.setOngoing(true)
	    		.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
	    		.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        mBuilder.setContentIntent(contentIntent);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(App.NOTIFICATION_DOWNLOAD, mBuilder.build());
    }
    
    public static void postResult(Service service, DownloadManager.Result result)
    {
    	// The service stops before the outcome is posted, so the notification remains after the
    	// service ends.
    	service.stopSelf();

    	NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    	nm.cancel(App.NOTIFICATION_DOWNLOAD);
    	
		int icon;
    	CharSequence contentText;
    	Intent notificationIntent;

		// Network and storage errors lead back to Activity_Switchboard, while OK and any other
		// result open Activity_ListProfiles.
		switch (result)
		{
		case ERROR_NETWORK:
			icon = R.drawable.stat_notify_error;
			contentText = service.getString(R.string.download_error_network);
        	notificationIntent = new Intent(service, Activity_Switchboard.class);
			break;
		case ERROR_SDCARD:
			icon = R.drawable.stat_notify_error;
			contentText = service.getString(R.string.download_error_sdcard);
        	notificationIntent = new Intent(service, Activity_Switchboard.class);
			break;
		case OK:
		default:
			icon = R.drawable.stat_notify_more;
			contentText = service.getString(R.string.download_done);
        	notificationIntent = new Intent(service, Activity_ListProfiles.class);
			break;
		}

    	notificationIntent.setAction("DUMMY");
 		notificationIntent.putExtra("source", Activity_Switchboard.IntentSource.NOTIFICATION.ordinal());
    	notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(service, 0, notificationIntent, 0);
				    	    	
        // Same title as the progress notification; only the icon, text and tap target change with
        // the result.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(service)
	    		.setSmallIcon(icon)
	    		.setContentTitle(service.getString(R.string.download_ongoing))
	    		.setContentText(contentText)
	    		.setWhen(0)
	    		.setLights(0, 0, 0)
	    		.setOngoing(true)
	    		.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
	    		.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        mBuilder.setContentIntent(contentIntent);
    	nm.notify(App.NOTIFICATION_DOWNLOAD, mBuilder.build());
    }
}
