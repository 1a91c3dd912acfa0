package com.ralvovio.demo;

/** The app's view ids (R.id); each screen adds its own. */
public final class ResourceIds {
    public static final int btnRefresh = R.id.btnRefresh;
    public static final int image = R.id.image;
    public static final int progressbar = R.id.progressbar;
}
