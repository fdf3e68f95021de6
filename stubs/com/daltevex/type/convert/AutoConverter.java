// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.type.convert;

import java.math.BigDecimal;

/**
 * Turns a column whose non-null values all read as numbers (numbers, or text such as "12" or
 * "-3.5e2") into Integer when every value is whole and within int range, else into Double. Any
 * other column, or one with no non-null value, is left as it is.
 */
public class AutoConverter implements TypeConverter {

    @Override
    public boolean convert(Input input, Output output) {
        final int size = input.size();
        final Number[] numbers = new Number[size];
        boolean any = false;
        boolean allWhole = true;
        for (int row = 0; row < size; row++) {
            final Object value = input.get(row);
            if (value != null) {
                final Number number = read(value);
                if (number == null) {
                    return false;
                }
                numbers[row] = number;
                any = true;
                allWhole &= isWholeInt(number);
            }
        }
        if (!any) {
            return false;
        }

        final Class type = allWhole ? Integer.class : Double.class;
        boolean changed = false;
        if (type != input.getType()) {
            output.setType(type);
            changed = true;
        }
        for (int row = 0; row < size; row++) {
            if (numbers[row] != null) {
                final Object converted = allWhole ? (Object) numbers[row].intValue() : (Object) numbers[row].doubleValue();
                if (!converted.equals(input.get(row))) {
                    output.set(row, converted);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Returns the value as a number, or null when it does not read as one.
     */
    private static Number read(Object value) {
        if (value instanceof Double || value instanceof Float) {
            return (Number) value;
        } else if (value instanceof Number || value instanceof String) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static boolean isWholeInt(Number number) {
        if (number instanceof BigDecimal) {
            final BigDecimal decimal = (BigDecimal) number;
            return decimal.signum() == 0 || (decimal.stripTrailingZeros().scale() <= 0
                    && decimal.compareTo(BigDecimal.valueOf(Integer.MIN_VALUE)) >= 0
                    && decimal.compareTo(BigDecimal.valueOf(Integer.MAX_VALUE)) <= 0);
        }
        final double d = number.doubleValue();
        return d == Math.rint(d) && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE;
    }
}
