/*
 * Static helpers that answer questions about the installed app, the Android release, the remote
 * config, other packages, activity lifecycle and the soft keyboard. The version getters look up
 * this app's own PackageInfo afresh on each call, through the context PathProvider supplies, so
 * that context has to be set before they are used. The other helpers do not depend on one another
 * and keep no state.
 */
package com.ralvovio.demo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralvovio.presentation.remote.RemoteConfigManager;

/** Facts about the app, the system and the screen the app's parts ask for. */
public final class CommonUtils {

    private static PackageInfo packageInfo() {
        Context context = PathProvider.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up this app's own package is not expected to fail, so a miss is rethrown
            // unchecked rather than returned as a value.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    /** The version the disk cache is opened with: the app's version code. */
    public static int getDefaultVersion() {
        return getVersionCode();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int sdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /** The periodic host check (RemoteConfigManager.isCheckinOrCaptcha) is on: the config's checkin switch. */
    public static boolean isHostCheckEnabled() {
        return RemoteConfigManager.INSTANCE.isCheckin();
    }

    /**
     * A package counts as installed when the package manager can return info for its name; a
     * NameNotFoundException means false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A null activity counts as not alive, and so does one that is finishing or already destroyed.
     */
    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static void toggleSoftInput(View view, boolean show) {
        // The input method manager comes from the view's own context. Showing targets the view
        // itself, while hiding targets the view's window through its token, with no flags.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
