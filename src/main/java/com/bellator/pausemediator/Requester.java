/*
 * Runs in the app that wants a pause. requestPause stamps the time and broadcasts PauseRequest
 * carrying this app's package. A PauseGranted that arrives within five seconds of that stamp is
 * answered with a Pause addressed to the granting package, which echoes its secret and adds this
 * app's package and label. resume clears the stamp and broadcasts Resume. The static stamp is
 * shared between the static calls and the receiver instance.
 */
package com.bellator.pausemediator;

import static com.bellator.pausemediator.Mediator.LabelExtra;
import static com.bellator.pausemediator.Mediator.PackageExtra;
import static com.bellator.pausemediator.Mediator.Pause;
import static com.bellator.pausemediator.Mediator.PauseGranted;
import static com.bellator.pausemediator.Mediator.PauseRequest;
import static com.bellator.pausemediator.Mediator.Resume;
import static com.bellator.pausemediator.Mediator.SecretExtra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateUtils;

final
public class Requester extends BroadcastReceiver {

    /**
     * Milliseconds of the last requestPause. It is 0 before any request and after resume, which
     * makes every grant look expired.
     */
    static long requestTime;
    static long requestWindow = 5 * DateUtils.SECOND_IN_MILLIS;

    public static IntentFilter getIntentFilter()
    {
        IntentFilter f = new IntentFilter();
        f.addAction(PauseGranted);
        return f;
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        Log.v("onReceive " + action);

        int apiLevel = Integer.valueOf(Build.VERSION.SDK);

        if (apiLevel < Build.VERSION_CODES.DONUT) {
            Log.v("Pause mediator does not support Android 1.5");
            return;
        }

        if (action.equals(PauseGranted)) {

            // Example: a request at t=1000 ms and a grant at 6500 ms exceeds 1000+5000, so the
            // grant is dropped. A grant at exactly 6000 ms still passes because the test is
            // strict.
            if (System.currentTimeMillis() > requestTime + requestWindow) {
                Log.v("not paused (timeout)");
                return;
            }

            String targetPackage = intent.getStringExtra(PackageExtra);

            if (targetPackage == null) {
                Log.v("not paused (null package)");
                return;
            }

            // A missing secret becomes 0 and is forwarded unchanged; the mediator decides whether
            // it matches.
            int secret = intent.getIntExtra(SecretExtra, 0);

            Intent resultIntent;

            ApiLevel4 api4 = new ApiLevel4();

            PackageManager pm = context.getPackageManager();

            ApplicationInfo ai = api4.getApplicationInfo(context);

            String label = (String)pm.getApplicationLabel(ai);

            resultIntent = new Intent(Pause)
                .putExtra(LabelExtra, label)
                .putExtra(PackageExtra, context.getPackageName())
                .putExtra(SecretExtra, secret);

            // Addresses the Pause to the granting package, and the mediator checks that this
            // equals its own package.
            resultIntent = api4.setPackage(resultIntent,targetPackage);

            context.sendBroadcast(resultIntent);
        }
    }

    public static void requestPause(Context context)
    {
        Log.v("requestPause");

        requestTime = System.currentTimeMillis();

        Intent i = new Intent(PauseRequest)
        .putExtra(PackageExtra, context.getPackageName());

        context.sendBroadcast(i);
    }

    public static void resume(Context context)
    {
        Log.v("resume");

        requestTime = 0;

        // Resume carries no secret, and the mediator hands it straight to handleResume.
        Intent i = new Intent(Resume)
        .putExtra(PackageExtra, context.getPackageName());

        context.sendBroadcast(i);
    }
}
