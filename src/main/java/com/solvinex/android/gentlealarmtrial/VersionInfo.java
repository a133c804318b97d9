/*
 * Reads the version name and version codes of this app and of the separate widget package, and
 * builds the version and license text for display. It also fetches the newest version codes as
 * text from an update server and parses them into a VersionInfo, whose two codes default to 0 for
 * unknown or not installed. The reply and the time of the last usable check are stored in
 * Preferences. downloadAndInstallInBackground fetches an update file on a worker thread, then
 * installs it or shows a failure toast.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class VersionInfo
{
    int versionApp = 0;
    int versionWidget = 0;

    public static String getVersionNameApp(Context context) {
        String result = "";
        try {
            // Returns "" if the package manager cannot find this package.
            result = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return result;
    }

    public static VersionInfo getVersionCodes(Context context) {
        VersionInfo versionInfo = new VersionInfo();

        versionInfo.versionApp = getVersionCodeApp(context);
        versionInfo.versionWidget = getVersionCodeWidget(context);

        return versionInfo;
    }

    public static int getVersionCodeApp(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return code;
    }

    public static int getVersionCodeWidget(Context context) {
        int code = 0;
        try {
            // Returns 0 when the widget package is not installed, which isWidgetInstalled relies
            // on.
            code = context.getPackageManager().getPackageInfo("com.solvinex.android.gentlealarmwidget", 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return code;
    }

    public static String getVersionApp(Context context, boolean shortVersion) {
        String ret = "";
        try {
            final PackageManager pm = context.getPackageManager();
            final PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            if (shortVersion) {
                // Both forms append the first two characters of App.DISTRO; the short form puts
                // "rt" before them and the long form the trial label.
                ret = context.getString(R.string.text_version) + info.versionName + " r" + "t" + App.DISTRO.toString().substring(0, 2);
            } else {
                ret = context.getString(R.string.text_version) + info.versionName + " " + context.getString(R.string.text_trial) + App.DISTRO.toString().substring(0, 2);
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return ret;
    }

    public static String getVersionAndLicense(Context context) {
        final StringBuilder builder = new StringBuilder(getVersionApp(context, false));
        // License status goes on a second line, and only when the key server is in use.
        if (App.USE_PAYPAL_KEY_SERVER) {
            builder.append('\n');
            if (App.mEncryption.isLicensed()) {
                builder.append(context.getString(R.string.text_licensed));
                builder.append(' ').append(Preferences.getVSEmail(context));
            } else {
                builder.append(context.getString(R.string.text_not_licensed));
            }
        }

        return builder.toString();
    }

    public static VersionInfo checkOnlineVersions(Context context) {
        VersionInfo onlineVer = new VersionInfo();
        try {
            final String str = DownloadManager.readTextFromServer(new URL("http://updates.example/status/ver_ga2.txt"), false);
            if (null != str) {
                onlineVer = extractVersionInfo(str);
                Log.i(VersionInfo.class, "checkVersionInBackground " + onlineVer.versionApp + " " + onlineVer.versionWidget);
                // The last-check time is stored only when the reply held a usable app code, but
                // the raw reply is stored in either case.
                if (0 != onlineVer.versionApp) {
                    Preferences.setVSLastVersionCheck(context, System.currentTimeMillis());
                }
                Preferences.setVSOnlineVersion(context, str);
            } else {
                Log.e(VersionInfo.class, null, new RuntimeException("checkOnlineVersion download corrupt"));
            }
        } catch (MalformedURLException ex) {
        } catch (IOException ex) {
        }
        return onlineVer;
    }

    public static VersionInfo extractVersionInfo(String str) {
        VersionInfo version = new VersionInfo();
        if (null != str) {
            try {
                // Expects "<app code> <widget code>" separated by one space: "57 12" gives 57 and
                // 12, while "57" leaves both at 0. If the first number parses and the second does
                // not, the app code is kept and the widget code stays 0.
                final String[] versions = str.split(" ");
                // handle garbage
                if (versions.length >= 2) {
                    version.versionApp = Integer.parseInt(versions[0]);
                    version.versionWidget = Integer.parseInt(versions[1]);
                    // Codes outside 0 to 1000 are treated as garbage and reset to 0.
                    if (version.versionWidget < 0 || version.versionWidget > 1000) {
                        version.versionWidget = 0;
                    }
                    if (version.versionApp < 0 || version.versionApp > 1000) {
                        version.versionApp = 0;
                    }
                }
            } catch (NumberFormatException ex) {
            }
        }
        return version;
    }

    public static void downloadAndInstallInBackground(
            final Context context,
            final String urlString,
            final String filename) {
        new ThreadHandler(new Runnable() {
            public void run() {
                try {
                    // The result goes through the shared App.mDownloadResult, which the done
                    // callback reads afterwards.
                    App.mDownloadResult = DownloadManager.downloadFileFromServer(context, new URL(urlString), filename);
                } catch (MalformedURLException e) {
                    App.mDownloadResult = DownloadManager.Result.ERROR_SDCARD;
                }
            }
        }).setOnDone(new Runnable() {
            public void run() {
                if (DownloadManager.Result.OK == App.mDownloadResult) {
                    DownloadManager.updateApp(context, filename);
                } else {
                    ToastManager.displayToastLong(context, R.string.msg_update_failed, true);
                    Log.e(Util.class, null, new RuntimeException("update failed"));
                }
            }
        }).showProgressDialog(context, context.getResources().getString(R.string.text_downloading), true).start();
    }

    public static boolean isKindleFire() {
        return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"));
    }

    // check if widget addon is installed
    public static boolean isWidgetInstalled(Context context) {
        // Widget builds below code 9 count as not installed, as does an absent widget, whose code
        // is 0.
        return VersionInfo.getVersionCodeWidget(context) >= 9;
    }
}
