/*
 * Three sort states: ascending, descending, or unsorted.
 */
package com.daltevex.molap.dataframe;

public enum SortOrder {
    ASCENDING, DESCENDING, UNSORTED
}
