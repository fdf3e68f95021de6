/*
 * Filters rows by a from/to range on one column's values. Setting or clearing the range rescans
 * that column in the unfiltered frame to rebuild the active row addresses. It then asks the subset
 * data frame which rows changed state and notifies the callback only when some did. The range
 * applies only when both ends are non-null; otherwise the active list is null. Numbers, dates and
 * other comparables each use their own comparison. Reduction and index work are no-ops.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.series.Series;

import gnu.trove.list.TIntList;
import gnu.trove.list.array.TIntArrayList;

import java.util.Date;

public class DefaultOrdinalDimension<Row, Column, Value> extends AbstractDimension<Row> implements OrdinalDimension<Row, Column, Value> {

    private SubsetDataFrame<Row, Column, Value> dataFrame;

    private final Column column;

    private final FilteringCallback<Row> callback;

    private int[] activeIndices;
    
    /**
     * Both ends stay null until filterRange is called, and filterAll sets them back to null.
     */
    private Value from = null;

    private Value to = null;

    public DefaultOrdinalDimension(SubsetDataFrame<Row, Column, Value> dataFrame,
                            Column column,
                            FilteringCallback<Row> callback) {
        this.dataFrame = dataFrame;
        this.column = column;

        this.callback = callback;

        updateActiveIndices();
    }

    @Override
    public String getName() {
        return column.toString();
    }
    
    @Override
    public int[] getActiveIndices() {
        return activeIndices;
    }

    @Override
    public boolean isReducable() {
        return false;
    }

    @Override
    public void reduce(int[] indexMap) {
        // Do nothing.
    }

    @Override
    public void markDirty() {
        // Do nothing.
    }

    @Override
    public void materializeIndex() {
        // Do nothing.
    }

    @Override
    public Value getFrom() {
        return from;
    }

    @Override
    public Value getTo() {
        return to;
    }

    @Override
    public void filterRange(Value from, Value to) {
        // No check is made on the bounds; a range with either end null acts as no filter at all.
        this.from = from;
        this.to = to;

        fireFilteringChanged();
    }

    @Override
    public void filterAll() {
        from = null;
        to = null;

        fireFilteringChanged();
    }

    @Override
    public Value getValue(Row index) {
        // Reads through the subset frame, whereas the range scan reads the unfiltered frame.
        return dataFrame.getValueAt(index, column);
    }

    private void fireFilteringChanged() {
        // The old list is kept before the update so that the changed rows can be computed.
        int[] oldIndices = activeIndices;
        final  int[] newIndices = updateActiveIndices();

        int[] filteredIds = dataFrame.computeFiltered(oldIndices, newIndices);
        int[] unfilteredIds = dataFrame.computeUnfiltered(oldIndices, newIndices);

        if ((filteredIds != null && filteredIds.length > 0) || (unfilteredIds != null && unfilteredIds.length > 0)) {
            callback.filteringChanged(new FilteringEvent<Row>(this,
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), filteredIds),
                    new IndicesIterable<Row>(dataFrame.getUnfilteredDataFrame(), unfilteredIds)));
        }
    }

    public int[] updateActiveIndices() {
        // Both bounds are needed; with one missing, every row counts as unrestricted and null is
        // returned.
        if (this.from != null && this.to != null) {
            final Series series = dataFrame.getUnfilteredDataFrame().getColumn(column);

            TIntList activeIndices = new TIntArrayList();

            // Null values are never active; a reversed range (from > to) selects the values outside it.
            for (Object row : series.keys()) {
                final int address = series.getAddress(row);
                final Object value = series.get(row);

                // For numeric values, from and to are cast to Number, so they must be numbers or
                // the cast throws.
                if (value instanceof Number) {
                    final double d = ((Number)value).doubleValue();

                    // For example, with from 10 and to 20, the value 15 is active and 25 is not.
                    // With from 20 and to 10, 25 and 5 are active, while 15, 10 and 20 are not,
                    // because the reversed test is strict.
                    if (((Number)from).doubleValue() <= ((Number)to).doubleValue()) {
                        if (d >= ((Number)from).doubleValue() && d <= ((Number)to).doubleValue()) {
                            activeIndices.add(address);
                        }
                    } else {
                        if (d > ((Number)from).doubleValue() || d < ((Number)to).doubleValue()) {
                            activeIndices.add(address);
                        }
                    }
                } else if (value instanceof Date) {
                    Date d = (Date)value;
                    
                    // Date values compare against Date bounds or against numeric bounds taken as
                    // epoch milliseconds from getTime; with any other bound types, date rows stay
                    // inactive.
                    if (from instanceof Date && to instanceof Date) {
                        Date fromD = (Date)from;
                        Date toD = (Date)to;
                        
                        if (!fromD.after(toD)) {
                            if (d.compareTo(fromD) >= 0 && d.compareTo(toD) <= 0) {
                                activeIndices.add(address);
                            }
                        } else {
                            if (d.compareTo(fromD) > 0 || d.compareTo(toD) < 0) {
                                activeIndices.add(address);
                            }
                        }
                    } else if (from instanceof Number && to instanceof Number) {
                        double fromD = ((Number)from).doubleValue();
                        double toD = ((Number)to).doubleValue();
                        
                        if (fromD <= toD) {
                            if (Double.compare(d.getTime(), fromD) >= 0 && Double.compare(d.getTime(), toD) <= 0) {
                                activeIndices.add(address);
                            }
                        } else {
                            if (Double.compare(d.getTime(), fromD) > 0 || Double.compare(d.getTime(), toD) < 0) {
                                activeIndices.add(address);
                            }
                        }
                    }
                } else if (value instanceof Comparable) {
                    // Other comparables use the same inclusive or reversed-strict rules; for
                    // example, with from "b" and to "d", "c" is active.
                    Comparable<Value> c = (Comparable<Value>)value;
                    Comparable<Value> fromC = (Comparable<Value>)from;
                    Comparable<Value> toC = (Comparable<Value>)to;
                    
                    if (fromC.compareTo(to) <= 0) {
                        if (c.compareTo(from) >= 0 && c.compareTo(to) <= 0) {
                            activeIndices.add(address);
                        }
                    } else {
                        if (c.compareTo(from) > 0 || c.compareTo(to) < 0) {
                            activeIndices.add(address);
                        }
                    }
                }

            }
            
            this.activeIndices = activeIndices.toArray();
            
        } else {
            // Clearing the list means this dimension no longer restricts any row.
            activeIndices = null;
        }

        return activeIndices;
    }
    
}
