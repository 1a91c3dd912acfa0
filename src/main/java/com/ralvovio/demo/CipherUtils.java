package com.ralvovio.demo;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The app's reversible encoding of store and cache keys (URL-safe Base64). */
public final class CipherUtils {

    public static String encrypt(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
