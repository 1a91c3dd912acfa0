/*
 * Delegates to Collections.sort, which reorders the caller's own list and keeps equal elements in
 * their existing order.
 */
package com.ralvovio.demo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Sorts a list in place. */
public final class CollectionUtils {

    public static <T> void sortWith(List<T> list, Comparator<? super T> comparator) {
        Collections.sort(list, comparator);
    }
}
