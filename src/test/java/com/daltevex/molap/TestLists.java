package com.daltevex.molap;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies what an iterable yields into a list, for comparing rows, columns and keys in tests.
 */
public final class TestLists {

    private TestLists() {
    }

    public static <T> List<T> list(Iterable<T> iterable) {
        List<T> list = new ArrayList<T>();
        for (T t : iterable) {
            list.add(t);
        }
        return list;
    }
}
