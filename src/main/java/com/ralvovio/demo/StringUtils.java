package com.ralvovio.demo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Small string helpers. */
public final class StringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }

    /** The first value that is neither null nor empty, else "". */
    public static String firstNotEmpty(Object... values) {
        for (Object value : values) {
            if (value != null && !value.toString().isEmpty()) {
                return value.toString();
            }
        }
        return "";
    }

    /** Whether text holds part, ignoring case. */
    public static boolean contains(CharSequence text, CharSequence part) {
        if (text == null || part == null) {
            return false;
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(part.toString().toLowerCase(Locale.ROOT));
    }

    /** The non-empty lines of a newline-separated list. */
    public static List<String> splitToList(String text) {
        List<String> list = new ArrayList<>();
        if (text != null) {
            for (String s : text.split("\n")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    /** The number in text, or 0 when it holds none. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
