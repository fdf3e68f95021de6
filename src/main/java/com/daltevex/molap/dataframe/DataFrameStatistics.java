/*
 * Computes per-column statistics for one frame on demand and caches them by column key and then by
 * statistic. The constructor registers a listener on the frame. That listener drops the cached
 * entries for each column named in a change event, or clears the whole cache when the event names
 * no columns. getValue serves a cached result when present, and otherwise computes, stores and
 * returns it. MIN and MAX are the built-in statistics; each scans the column's numeric values and
 * skips NaN or infinite Double and Float values.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.util.HashMap;
import java.util.Map;

/**
 * Computes column statistics.
 *
 */
@Deprecated
public class DataFrameStatistics {

    /**
     * Removing a column's entry discards every statistic cached for it, so each one is recomputed
     * on its next request.
     */
    final DataFrameListener listener = new DataFrameListener() {
        @Override
        public void dataFrameChanged(DataFrameEvent event) {
            if (event.getAffectedColumns() != null) {
                for (Object column : event.getAffectedColumns()) {
                    cache.remove(column);
                }
            } else {
                // Global changed
                cache.clear();
            }
        }
    };

    public static final Statistic MIN = new Statistic() {
        public Number compute(final DataFrame frame, Object columnKey, final DataFrameStatistics statistics) {
            Number currentMin = null;

            Series values = frame.getColumn(columnKey);
            for (Object row : frame.rows()) {
                Object v = values.get(row);

                // Non-numeric values and nulls are ignored; if none remain, the result is null.
                if (v != null && v instanceof Number) {
                    Number x = (Number) v;

                    if (x instanceof Double) {
                        double doubleValue = x.doubleValue();
                        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                            continue;
                        }

                        // Strict comparison keeps the first of equal values, and the original
                        // Number object is returned unchanged.
                        if (currentMin == null || x.doubleValue() < currentMin.doubleValue()) {
                            currentMin = x;
                        }

                    } else if (x instanceof Float) {
                        float floatValue = x.floatValue();
                        if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
                            continue;
                        }

                        if (currentMin == null || x.doubleValue() < currentMin.doubleValue()) {
                            currentMin = x;
                        }
                    } else {

                        if (currentMin == null || x.doubleValue() < currentMin.doubleValue()) {
                            currentMin = x;
                        }
                    }
                }
            }

            return currentMin;
        }
    };

    /**
     * Mirrors MIN with the comparison reversed; a column of 3, NaN and 7.5 gives 7.5.
     */
    public static final Statistic MAX = new Statistic() {
        public Number compute(final DataFrame frame, Object columnKey, final DataFrameStatistics statistics) {
            Number currentMax = null;

            Series values = frame.getColumn(columnKey);
            for (Object row : frame.rows()) {
                Object v = values.get(row);

                if (v != null && v instanceof Number) {
                    Number x = (Number) v;

                    if (x instanceof Double) {
                        double doubleValue = x.doubleValue();
                        if (Double.isNaN(doubleValue) || Double.isInfinite(doubleValue)) {
                            continue;
                        }

                        if (currentMax == null || x.doubleValue() > currentMax.doubleValue()) {
                            currentMax = x;
                        }

                    } else if (x instanceof Float) {
                        float floatValue = x.floatValue();
                        if (Float.isNaN(floatValue) || Float.isInfinite(floatValue)) {
                            continue;
                        }

                        if (currentMax == null || x.doubleValue() > currentMax.doubleValue()) {
                            currentMax = x;
                        }
                    } else {

                        if (currentMax == null || x.doubleValue() > currentMax.doubleValue()) {
                            currentMax = x;
                        }
                    }
                }
            }

            return currentMax;
        }
    };

    /**
     * Keyed first by column key and then by statistic; a column gets an inner map only after its
     * first computation.
     */
    private final Map<Object, Map<Statistic, Number>> cache;

    private final DataFrame frame;

    public DataFrameStatistics(DataFrame frame) {
        this.frame = frame;
        this.cache = new HashMap<Object, Map<Statistic, Number>>();

        // The statistics object needs this registration before any caching, so that later changes
        // to the frame invalidate stale values.
        frame.addDataFrameListener(listener);
    }

    public Number getMinimum(Object columnKey) {
        return getValue(columnKey, MIN);
    }

    public Number getMaximum(Object columnKey) {
        return getValue(columnKey, MAX);
    }

    public Number getValue(Object columnKey, Statistic statistic) {
        // containsKey is used instead of a null check, so a cached null result, such as the
        // minimum of a column with no numbers, is returned without rescanning.
        if (cache.containsKey(columnKey)) {
            Map<Statistic, Number> map = cache.get(columnKey);
            if (map.containsKey(statistic)) {
                return map.get(statistic);
            }
        }

        // The statistic also receives this object, so a statistic can ask for other cached values;
        // MIN and MAX do not use it.
        Number value = statistic.compute(frame, columnKey, this);
        Map<Statistic, Number> map;
        if (cache.containsKey(columnKey)) {
            map = cache.get(columnKey);
        } else {
            map = new HashMap<Statistic, Number>();
            cache.put(columnKey, map);
        }
        map.put(statistic, value);

        return value;
    }

    private interface Statistic {

        /**
         * Implementations return the statistic for one column of the given frame, or null when it
         * cannot be computed.
         */
        public Number compute(final DataFrame frame, Object columnKey, final DataFrameStatistics statistics);
    }
}
