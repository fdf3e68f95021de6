// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Iterables {

    private Iterables() {
    }

    public static <T> Iterable<T> forArray(T... array) {
        return Arrays.asList(array);
    }

    /**
     * A lazy view: the condition is applied while iterating, so it sees the state at that time.
     */
    public static <T> Iterable<T> conditional(final Iterable<T> iterable, final Condition<T> condition) {
        return new Iterable<T>() {
            public Iterator<T> iterator() {
                final Iterator<T> source = iterable.iterator();
                return new Iterator<T>() {
                    private boolean ready;
                    private T next;

                    public boolean hasNext() {
                        while (!ready && source.hasNext()) {
                            next = source.next();
                            ready = condition.apply(next);
                        }
                        return ready;
                    }

                    public T next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        ready = false;
                        return next;
                    }
                };
            }
        };
    }

    public interface Condition<T> {
        boolean apply(T t);
    }
}
