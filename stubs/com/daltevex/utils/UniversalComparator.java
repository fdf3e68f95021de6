// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.utils;

import java.util.Comparator;

/**
 * Orders any two objects without throwing: nulls first, numbers by value whatever their class,
 * comparables of the same class by compareTo, anything else by class name and then by text. All
 * numbers sort as one class, so the order stays consistent when number classes are mixed with others.
 */
public class UniversalComparator implements Comparator<Object> {

    @Override
    @SuppressWarnings("unchecked")
    public int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        } else if (o1 == null) {
            return -1;
        } else if (o2 == null) {
            return 1;
        } else if (o1 instanceof Number && o2 instanceof Number) {
            final Number n1 = (Number) o1;
            final Number n2 = (Number) o2;
            if (isIntegral(n1) && isIntegral(n2)) {
                return Long.compare(n1.longValue(), n2.longValue());
            }
            return Double.compare(n1.doubleValue(), n2.doubleValue());
        } else if (o1.getClass() == o2.getClass() && o1 instanceof Comparable) {
            return ((Comparable<Object>) o1).compareTo(o2);
        }
        final int byClass = className(o1).compareTo(className(o2));
        return byClass != 0 ? byClass : String.valueOf(o1).compareTo(String.valueOf(o2));
    }

    private static String className(Object o) {
        return o instanceof Number ? Number.class.getName() : o.getClass().getName();
    }

    private static boolean isIntegral(Number n) {
        return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
    }
}
