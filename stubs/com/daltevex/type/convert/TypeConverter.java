// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.type.convert;

/**
 * Converts a column of values: reads it through an Input and writes the result through an Output.
 */
public interface TypeConverter {

    /**
     * Returns whether the column was changed.
     */
    boolean convert(Input input, Output output);

    interface Input {
        Class getType();

        Object get(int row);

        int size();
    }

    interface Output {
        void setType(Class c);

        void set(int row, Object value);
    }
}
