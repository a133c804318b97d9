/*
 * Thin wrappers that send Intent package calls and Context application-info lookups through one
 * class, which the mediator and requester both use.
 */
package com.bellator.pausemediator;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

class ApiLevel4 {

    public String getPackage(Intent intent)
    {
        return intent.getPackage();
    }

    public Intent setPackage(Intent intent, String pkg)
    {
        return intent.setPackage(pkg);
    }

    public ApplicationInfo getApplicationInfo(Context context)
    {
        return context.getApplicationInfo();
    }
}
