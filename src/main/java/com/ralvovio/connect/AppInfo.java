/*
 * Holds the label, icon, uid and package name of an installed app, all read once at construction.
 * A selected flag drives ordering: selected apps sort before unselected ones.
 */
package com.ralvovio.connect;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

public class AppInfo implements Comparable<AppInfo> {
    private CharSequence label;
    private Drawable icon;
    private int uid;
    private String packageName;
    private boolean selected = false;

    public AppInfo(PackageManager packageManager, ApplicationInfo i, String packageName) {
        label = i.loadLabel(packageManager);
        icon = i.loadIcon(packageManager);
        uid = i.uid;
        this.packageName = packageName;
    }

    public CharSequence getLabel() {
        return label;
    }

    /**
     * Only the selected flag is compared, so entries in the same group compare equal, and a stable
     * sort such as Collections.sort keeps their earlier order. A null argument sorts after this
     * one.
     */
    @Override
    public int compareTo(@Nullable AppInfo another) {
        if (another == null) {
            return -1;
        }
        if (selected && another.selected) {
            return 0;
        } else if (selected) {
            return -1;
        } else if (another.selected) {
            return 1;
        } else {
            return 0;
        }
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
