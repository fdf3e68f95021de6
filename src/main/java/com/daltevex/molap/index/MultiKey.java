/*
 * Wraps an array of components so it can serve as one key: equality and hashing are element-wise
 * over the array, and compareTo orders keys component by component.
 */
package com.daltevex.molap.index;

import java.util.Arrays;

/**
 * <p>A key that is made up of multiple components.</p>
 * <p/>
 * <p>A multi-key is comparable only w.r.t.  another key of the same length.</p>
 */
public class MultiKey<T> implements Comparable {

    /**
     * Held as given, not copied, so changing the array later changes this key's hash and equality.
     */
    private final Object values[];

    public MultiKey(Object values[]) {
        this.values = values;
    }

    public Object get(int i) {
        return values[i];
    }

    public int getSize() {
        return values.length;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MultiKey key = (MultiKey) o;

        if (!Arrays.equals(values, key.values)) return false;

        return true;
    }

    public int hashCode() {
        return (values != null ? Arrays.hashCode(values) : 0);
    }

    /**
     * Keys of different lengths compare as 1 in both directions, and a non-MultiKey argument gives
     * -1.
     */
    public int compareTo(Object obj) {
        if (obj instanceof MultiKey) {
            final MultiKey left = this;
            final MultiKey right = (MultiKey) obj;

            if (left == right) {
                return 0;
            } else if ((left == null) || (right == null)) {
                return -1;
            } else {
                int len = left.values.length;

                if (right.values.length != len) {
                    return 1;
                } else {
                    // Each component is cast to Comparable, so a non-comparable one throws
                    // ClassCastException; a pair where either side is null is skipped. [1,"a"] vs
                    // [1,"b"] returns "a".compareTo("b"), which is negative; [null,2] vs [5,2]
                    // returns 0.
                    for (int i = 0; i < len; i++) {
                        final Comparable l = (Comparable) left.values[i];
                        final Comparable r = (Comparable) right.values[i];

                        if ((l != null) && (r != null)) {
                            int cmp = l.compareTo(r);

                            if (cmp != 0) {
                                return cmp;
                            }
                        }
                    }

                    return 0;
                }
            }
        } else {
            return -1;
        }
    }

    public String toString() {
        return Arrays.toString(values);
    }

}
