package com.ralvovio.demo;

/** The plus widgets' strings (R.string). */
public final class PlusStrings {
    public static final int cube_ptr_refreshing = R.string.cube_ptr_refreshing;
    public static final int cube_ptr_release_to_refresh = R.string.cube_ptr_release_to_refresh;
    public static final int cube_ptr_refresh_complete = R.string.cube_ptr_refresh_complete;
    public static final int cube_ptr_pull_down = R.string.cube_ptr_pull_down;
    public static final int plus_refresh_footer_loading = R.string.plus_refresh_footer_loading;
    public static final int plus_refresh_footer_error = R.string.plus_refresh_footer_error;
    public static final int plus_refresh_footer_nomore = R.string.plus_refresh_footer_nomore;
}
