package com.ralvovio.demo.widget.webview;

import android.content.Context;

/** The "androidEvent" object the in-app browser hands to its pages' scripts. */
public class JsNativeInterfaceImpl {
    private final Context context;

    public JsNativeInterfaceImpl(Context context) {
        this.context = context;
    }
}
