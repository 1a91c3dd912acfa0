/*
 * Static helpers for emptiness tests and first-non-empty picks, where null collections and null
 * arrays count as empty. The string helpers defer to StringUtils. The four varargs methods each
 * return StringUtils.firstNotEmpty of their arguments.
 */
package com.ralvovio.demo;

import android.util.Patterns;

import java.util.Collection;

/** Emptiness tests and first-non-empty picks over strings, collections and arrays. */
public final class CollectionUtil {

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isEmail(CharSequence text) {
        // Null or empty text is rejected before matching, and after that the whole text must match
        // Android's email pattern.
        return !isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    public static int toInt(String text) {
        return StringUtils.toInt(text);
    }

    public static String notEmpty(Object... values) {
        return StringUtils.firstNotEmpty(values);
    }

    public static String join(Object... values) {
        return StringUtils.firstNotEmpty(values);
    }

    public static String getOrDefault(Object... values) {
        return StringUtils.firstNotEmpty(values);
    }

    public static String orDefault(Object... values) {
        return StringUtils.firstNotEmpty(values);
    }
}
