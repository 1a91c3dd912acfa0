package com.ralvovio.demo;

/** The ids of the plus widgets' views (R.id). */
public final class PlusIds {
    public static final int toolbar = R.id.toolbar;
    public static final int plus_refresh_header = R.id.plus_refresh_header;
    public static final int plus_refresh_footer = R.id.plus_refresh_footer;
    public static final int plus_content_view = R.id.plus_content_view;
    public static final int plus_scroll_view = R.id.plus_scroll_view;
    public static final int plus_recycler_footer = R.id.plus_recycler_footer;
    public static final int tvRefresh = R.id.tvRefresh;
    public static final int ivArrow = R.id.ivArrow;
    public static final int progressbar = R.id.progressbar;
    public static final int plus_footer_layout = R.id.plus_footer_layout;
    public static final int plus_footer_progress = R.id.plus_footer_progress;
    public static final int plus_footer_hint = R.id.plus_footer_hint;
    public static final int plus_footer_image = R.id.plus_footer_image;
}
