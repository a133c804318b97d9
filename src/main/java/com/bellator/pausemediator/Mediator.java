/*
 * Receives the pause handshake broadcasts for the app that grants pauses. A PauseRequest naming a
 * requester's package gets a fresh random secret, which is stored in the static field and sent
 * back in a PauseGranted broadcast addressed to that package. A later Pause must echo that secret
 * and be addressed to this app before the subclass's handlePause runs. Resume goes straight to
 * handleResume. Subclasses supply the handlers and may override pauseEnabled and
 * hasPermissionToPause to gate requests.
 */
package com.bellator.pausemediator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.security.SecureRandom;

abstract public class Mediator extends BroadcastReceiver
{
    public static final String Pause = "com.bellator.pausemediator.pause";
    public static final String Resume = "com.bellator.pausemediator.resume";

    public static final String PauseRequest = "com.bellator.pausemediator.pause_request";
    public static final String PauseGranted = "com.bellator.pausemediator.pause_granted";

    public static final String PackageExtra = "PackageExtra";
    public static final String LabelExtra = "LabelExtra";
    public static final String SecretExtra = "SecretExtra";

    /**
     * Shared by every receiver instance in the process, with -1 meaning no grant is outstanding.
     * It goes back to -1 on the first Pause whose secret matches, even if later checks reject that
     * Pause, so each secret works only once.
     */
    static int secret = -1;

    abstract public void handlePause(Context context, String pkg, String label);

    abstract public void handleResume(Context context);

    /**
     * Lists the three actions this side handles; PauseGranted is received by Requester's filter
     * instead.
     */
    public static IntentFilter getIntentFilter()
    {
        IntentFilter f = new IntentFilter();
        f.addAction(PauseRequest);
        f.addAction(Pause);
        f.addAction(Resume);

        return f;
    }

    public boolean pauseEnabled(Context context)
    {
        return true;
    }

    public boolean hasPermissionToPause(Context context, String pkg)
    {
        return true;
    }

    public int generateSecret()
    {
        // nextInt(Integer.MAX_VALUE) returns 0 to MAX_VALUE-1, so a new secret never equals the
        // idle marker -1.
        return new SecureRandom().nextInt(Integer.MAX_VALUE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (!pauseEnabled(context)) {
            return;
        }

        // SDK is a string, so it is parsed first; levels below DONUT are dropped before any
        // setPackage or getPackage call.
        int apiLevel = Integer.valueOf(Build.VERSION.SDK);

        if (apiLevel < Build.VERSION_CODES.DONUT) {
            Log.v("Pause mediator does not support Android 1.5");
            return;
        }

        String action = intent.getAction();

        if (action == null) {
            return;
        }

        Log.v("Mediator " + action);

        if (action.equals(PauseRequest)) {

            String pkg = intent.getStringExtra(PackageExtra);

            Log.v("pause request from " + pkg);

            if (pkg != null) {
                pkg = pkg.trim();
            }

            // A package made only of spaces is trimmed to empty and rejected.
            boolean isNullOrEmpty = pkg == null || (pkg.length() == 0);

            if (isNullOrEmpty) {

                Log.v("Mediator EMPTY PACKAGE");
            }
            else if (!hasPermissionToPause(context, pkg)) {

                Log.v("Mediator PACKAGE DOES NOT HAVE PERMISSION: " + pkg);
            }
            else {

                // Each accepted request overwrites any earlier secret, so only the latest grant
                // can be redeemed.
                secret = generateSecret();

                Log.v("SECRET = " + secret);

                Intent resultIntent = new Intent(PauseGranted)
                    .putExtra(PackageExtra, context.getPackageName())
                    .putExtra(SecretExtra, secret);

                ApiLevel4 api4 = new ApiLevel4();
                // setPackage limits delivery of the grant to the requesting package.
                resultIntent = api4.setPackage(resultIntent, pkg);

                context.sendBroadcast(resultIntent);
            }
        }
        else if (action.equals(Pause)) {

            // A Pause without SecretExtra reads as 0, which never matches the idle value -1.
            if (secret != intent.getIntExtra(SecretExtra, 0)) {
                Log.v("Mediator BAD SECRET");
                return;
            }

            secret = -1;

            ApiLevel4 api4 = new ApiLevel4();
            String targetPackage = api4.getPackage(intent);

            // The Pause must be explicitly addressed to this app, which Requester does with the
            // package taken from the grant.
            if (targetPackage == null || !targetPackage.equals(context.getPackageName())) {
                Log.v("Mediator BAD PACKAGE");
                return;
            }

            String pkg = intent.getStringExtra(PackageExtra);

            if (pkg == null) {
                Log.v("Mediator BAD CALLING PACKAGE");
                return;
            }

            String label = intent.getStringExtra(LabelExtra);

            if (label == null) {
                Log.v("Mediator BAD CALLING LABEL");
                return;
            }

            Log.v("Mediator PAUSING");

            handlePause(context, pkg, label);
        }
        else if (action.equals(Resume)) {

            handleResume(context);
        }
    }
}
