package com.ralvovio.demo;

/** The app's layouts (R.layout); each screen adds its own. */
public final class LayoutRes2 {
    public static final int plus_page_empty = R.layout.plus_page_empty;
    public static final int plus_page_error = R.layout.plus_page_error;
    public static final int plus_page_loading = R.layout.plus_page_loading;
    public static final int plus_pull_refresh = R.layout.plus_pull_refresh;
    public static final int dialog_pay_qrcode = R.layout.dialog_pay_qrcode;
    public static final int activity_orders = R.layout.activity_orders;
    public static final int item_order = R.layout.item_order;
    public static final int activity_forget = R.layout.activity_forget;
    public static final int activity_feedback = R.layout.activity_feedback;
    public static final int activity_invite = R.layout.activity_invite;
    public static final int header_invite = R.layout.header_invite;
    public static final int item_invite_code = R.layout.item_invite_code;
    public static final int item_invite_back = R.layout.item_invite_back;
}
