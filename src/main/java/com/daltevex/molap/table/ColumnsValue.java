/*
 * Serves as a composite map key made of several column values, equal to another key when both
 * arrays hold equal elements in the same order. The varargs array is kept without copying, so
 * changing a passed array after it is used as a key changes its hash.
 */
package com.daltevex.molap.table;

import java.util.Arrays;

public class ColumnsValue {
    private final Object[] values;

    public ColumnsValue(Object... values) {
        this.values = values;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof ColumnsValue)) {
            return false;
        } else {
            ColumnsValue other = (ColumnsValue) object;
            return Arrays.equals(values, other.values);
        }
    }

    @Override
    public int hashCode() {
        return values != null ? Arrays.hashCode(values) : 0;
    }

    @Override
    public String toString() {
        return "ColumnsValue{" +
                "values=" + Arrays.toString(values) +
                '}';
    }
}
