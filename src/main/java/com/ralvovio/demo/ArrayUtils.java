package com.ralvovio.demo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Turns an array into a list. */
public final class ArrayUtils {

    public static <T> List<T> toCollection(T[] array) {
        return new ArrayList<>(Arrays.asList(array));
    }
}
