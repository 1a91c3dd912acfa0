package com.ralvovio.demo;

/** The app's strings (R.string); each screen adds its own. */
public final class StringRes {
    public static final int app_name = R.string.app_name;
    public static final int user_sign_in_welcome = R.string.user_sign_in_welcome;
    public static final int user_sign_up_success = R.string.user_sign_up_success;
    public static final int user_verify_code_send = R.string.user_verify_code_send;
    public static final int success_reset_pwd = R.string.success_reset_pwd;
}
