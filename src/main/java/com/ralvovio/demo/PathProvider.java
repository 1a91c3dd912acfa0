package com.ralvovio.demo;

import android.content.Context;

import java.io.File;

/** The application-context holder (set by App at start): the context, its strings, the cache and log folders. */
public final class PathProvider {
    public static PathProvider instance;

    private final Context context;

    private PathProvider(Context context) {
        this.context = context;
    }

    public static synchronized PathProvider getInstance(Context context) {
        if (instance == null) {
            instance = new PathProvider(context.getApplicationContext());
        }
        return instance;
    }

    public static PathProvider getInstance() {
        return instance;
    }

    public static PathProvider get() {
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    public String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The disk cache's folder. */
    public String getCachePath() {
        return new File(context.getCacheDir(), "disk").getPath();
    }

    public String getCacheDir() {
        return getCachePath();
    }

    /** The crash-log folder, ending with a separator. */
    public String getLogDir() {
        return new File(context.getExternalFilesDir(null), "log").getPath() + File.separator;
    }
}
