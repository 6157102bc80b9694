/*
 * Splits a collection into consecutive chunks of at most size elements, in iteration order, each
 * copied into its own list.
 */
package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ListUtils {
    public static <T> List<List<T>> chop(Collection<T> source, int size) {
        List<List<T>> rv = new ArrayList<List<T>>();
        List<T> working = new ArrayList<T>(source);
        int wsize = working.size();
        // With 7 elements and size 3, the chunks cover indices [0,3), [3,6) and [6,7).
        for (int i = 0; i < wsize; i += size) {
            rv.add(new ArrayList<T>(working.subList(i, Math.min(wsize, i + size))));
        }
        return rv;
    }
}
