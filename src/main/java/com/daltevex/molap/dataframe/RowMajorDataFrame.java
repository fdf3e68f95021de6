/*
 * Keeps a frame whose rows are caller-supplied objects held in a list and whose columns are fixed
 * when it is built; a cell is read by asking the row object for the column's value. The row index
 * is derived from the list on demand and cleared after every insertion, replacement or removal,
 * and each of those mutations also sends a change event naming the affected rows. Inner query
 * classes test single rows with equality, ordering and interval-overlap conditions and can be
 * combined with and/or. retrieve runs a query over every row and returns the matches in row order.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;
import com.daltevex.utils.Iterables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class RowMajorDataFrame<R extends RowMajorDataFrame.Row<C, V>, C extends RowMajorDataFrame.Column<R, V>, V>
        extends AbstractMutableDataFrame<R, C, V> {

    private UniqueIndex<C> columnIndex;
    private UniqueIndex<R> rowIndex;
    /**
     * The list order defines row addresses: the row at list position i has address i once the
     * index is rebuilt.
     */
    private List<R> rows = new ArrayList<R>();

    public RowMajorDataFrame(C... columns) {
        // Columns are set only here, so the column index never changes after construction.
        columnIndex = new DefaultUniqueIndex<C>(columns);
    }
    
    @Override
    public Class getRowClass(R row) {
        return Object.class;
    }

    @Override
    public Class getColumnClass(C column) {
        // A column's class comes from the column object itself, not from the stored values.
        return column.getType();
    }

    @Override
    public V getValueAt(R row, C column) {
        // Cells are not stored in the frame; each read asks the row object.
        return row.getValue(column);
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            // Rebuilt from the current list after any mutation has set the cache to null.
            rowIndex = new DefaultUniqueIndex<R>(rows, true);
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        return columnIndex;
    }

    public void addRow(R row) {
        rows.add(row);
        // Each mutation clears the cache after changing the list, so the next address lookup sees
        // the new positions.
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.<R>singletonList(row), null, false));
    }

    public void replaceRow(R row, R newRow) {
        // The old row's address is looked up through the index before the list changes, and only
        // then is the cache cleared; clearing first would not change the address found, but it
        // would make the lookup rebuild the index once more.
        rows.set(getRowIndex().getAddress(row), newRow);
        rowIndex = null;
        // The event lists both the replaced row and its replacement.
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Iterables.forArray(row, newRow), null, false));
    }

    public void addRow(int index, R row) {
        rows.add(index, row);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.<R>singletonList(row), null, false));
    }

    public void addBeforeRow(R row, R newRow) {
        // Inserting at the existing row's address pushes that row and all after it one place down,
        // so the new row lands directly before it.
        rows.add(getRowAddress(row), newRow);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.<R>singletonList(newRow), null, false));
    }

    public void addAfterRow(R row, R newRow) {
        // For example, with rows [a, b, c], adding x after b finds address 1 and inserts at 2,
        // giving [a, b, x, c].
        rows.add(getRowAddress(row) + 1, newRow);
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.<R>singletonList(newRow), null, false));
    }

    public void remove(R row) {
        // getRowAddress returns an int, so this calls List.remove(int) and removes by position
        // rather than by object equality.
        rows.remove(getRowAddress(row));
        rowIndex = null;
        notifyDataFrameChanged(new DataFrameEvent<R, C>(Collections.<R>singletonList(row), null, false));
    }

    /**
     * Tests every row against the query and returns a new list of the matching rows, in the order
     * rows() yields them; with no matches the list is empty.
     */
    public List<R> retrieve(Query<R, C, V> query) {
        List<R> result = new ArrayList<R>();
        for (R row : rows()) {
            if (query.matches(row)) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * One builder per frame, reused for every call to getQueryBuilder.
     */
    private QueryBuilder queryBuilder = new QueryBuilder();
    public QueryBuilder getQueryBuilder() {
        return queryBuilder;
    }

    public class QueryBuilder {

        /**
         * Private, so outside code can get a builder only through getQueryBuilder.
         */
        private QueryBuilder() {
        }

        public Query<R, C, V> equal(C column, V value) {
            return new Equal(column, value);
        }

        public Query<R, C, V> smallerThan(C column, V value) {
            return new SmallerThan(column, value, false);
        }

        public Query<R, C, V> smallerThanOrEqualTo(C column, V value) {
            return new SmallerThan(column, value, true);
        }

        public Query<R, C, V> greaterThan(C column, V value) {
            return new GreaterThan(column, value, false);
        }

        public Query<R, C, V> greaterThanOrEqualTo(C column, V value) {
            return new GreaterThan(column, value, true);
        }


        public Query<R, C, V> overlap(C column1, C column2, V value1, V value2) {
            return new Overlap(column1, column2, value1, value2);
        }

        public Query<R, C, V> and(Query<R, C, V> first, Query<R, C, V> second) {
            // Combining goes through the first query's own and/or method.
            return first.and(second);
        }

        public Query<R, C, V> or(Query<R, C, V> first, Query<R, C, V> second) {
            return first.or(second);
        }
    }


    /**
     * Each condition method here builds a new, independent query that ignores the receiver; only
     * and and or combine the receiver with another query.
     */
    public abstract class AbstractQuery implements Query<R, C, V> {

        @Override
        public Query<R, C, V> equal(final C column, final V value) {
            return new Equal(column, value);
        }

        @Override
        public Query<R, C, V> smallerThan(final C column, final V value) {
            return new SmallerThan(column, value, false);
        }

        @Override
        public Query<R, C, V> smallerThanOrEqualTo(final C column, final V value) {
            return new SmallerThan(column, value, true);
        }

        @Override
        public Query<R, C, V> greaterThan(final C column, final V value) {
            return new GreaterThan(column, value, false);
        }

        @Override
        public Query<R, C, V> greaterThanOrEqualTo(final C column, final V value) {
            return new GreaterThan(column, value, true);
        }

        @Override
        public Query<R, C, V> and(final Query<R, C, V> other) {
            // Wraps exactly two queries, this one first.
            return new And(this, other);
        }

        @Override
        public Query<R, C, V> or(final Query<R, C, V> other) {
            return new Or(this, other);
        }
    }

    public class And extends AbstractQuery {

        private final Query<R, C, V>[] queries;

        public And(final Query<R, C, V>... queries) {
            this.queries = queries;
        }

        @Override
        public boolean matches(final R row) {
            // Stops at the first query that fails. With an empty array the loop never runs, so
            // every row matches.
            for (Query<R, C, V> query : queries) {
                if (!query.matches(row)) {
                    return false;
                }
            }
            return true;
        }
    }

    public class Or extends AbstractQuery {

        private final Query<R, C, V>[] queries;

        public Or(final Query<R, C, V>... queries) {
            this.queries = queries;
        }

        @Override
        public boolean matches(final R row) {
            // Stops at the first query that matches. An empty array matches no row.
            for (Query<R, C, V> query : queries) {
                if (query.matches(row)) {
                    return true;
                }
            }
            return false;
        }
    }

    public class Equal extends AbstractQuery {

        private final C column;
        private final V value;

        public Equal(final C column, final V value) {
            this.column = column;
            this.value = value;
        }

        @Override
        public boolean matches(final R row) {
            // A null value matches only rows whose cell is null; otherwise equality is decided by
            // the value's equals method.
            if (value == null) {
                return row.getValue(column) == null;
            } else {
                return value.equals(row.getValue(column));
            }
        }
    }

    public class SmallerThan extends AbstractQuery {

        private final C column;
        private final V value;
        private final boolean orEqual;

        public SmallerThan(final C column, final V value, boolean orEqual) {
            this.column = column;
            this.value = value;
            this.orEqual = orEqual;
        }

        @Override
        public boolean matches(final R row) {
            // A null or non-Comparable value matches no row, and an empty cell matches no value.
            if (value != null && value instanceof Comparable && row.getValue(column) != null) {
                // The given value is compared against the cell, so a positive result means the
                // cell is smaller. For example, with value 10 a cell of 7 gives a positive result
                // and matches, while a cell of 10 gives 0 and matches only when orEqual is set.
                final int compareTo = ((Comparable) value).compareTo(row.getValue(column));
                if (orEqual) {
                    return compareTo >= 0;
                } else {
                    return compareTo > 0;
                }
            } else {
                return false;
            }
        }
    }

    public class GreaterThan extends AbstractQuery {

        private final C column;
        private final V value;
        private final boolean orEqual;

        public GreaterThan(final C column, final V value, boolean orEqual) {
            this.column = column;
            this.value = value;
            this.orEqual = orEqual;
        }

        @Override
        public boolean matches(final R row) {
            if (value != null && value instanceof Comparable && row.getValue(column) != null) {
                // Same comparison as SmallerThan but reversed: a negative result means the cell is
                // larger. With value 10, a cell of 12 matches, and a cell of 10 matches only when
                // orEqual is set.
                final int compareTo = ((Comparable)value).compareTo(row.getValue(column));
                if (orEqual) {
                    return compareTo <= 0;
                } else {
                    return compareTo < 0;
                }
            } else {
                return false;
            }
        }
    }

    public class Overlap extends AbstractQuery {

        private final C column1;
        private final C column2;
        private final V value1;
        private final V value2;

        public Overlap(final C column1, final C column2, final V value1, final V value2) {
            this.column1 = column1;
            this.column2 = column2;
            this.value1 = value1;
            this.value2 = value2;
        }

        @Override
        public boolean matches(final R row) {
            // Both bounds must be non-null Comparables, otherwise no row matches. A row spanning
            // [3,7] overlaps [5,9] since 3 < 9 and 5 < 7. A row spanning [3,5] does not, because 5
            // < 5 fails, so intervals that only touch do not overlap. A row with an empty cell
            // overlaps nothing.
            if (value1 != null && value1 instanceof Comparable && value2 != null && value2 instanceof Comparable) {
                // When both bounds are Dates, the cells are cast to Date and compared with
                // Date.before, which is the same strict ordering as the general branch.
                if (value1 instanceof Date && value2 instanceof Date) {
                    final Date first = (Date) row.getValue(column1);
                    final Date second = (Date) row.getValue(column2);
                    return first != null && second != null && first.before((Date) value2) && ((Date)value1).before(second);
                } else {
                    final Comparable first = (Comparable) row.getValue(column1);
                    final Comparable second = (Comparable) row.getValue(column2);
                    return first != null && second != null && first.compareTo(value2) < 0 && ((Comparable)value1).compareTo(second) < 0;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * A row object answers its own cell values by column.
     */
    public interface Row<C, V> {

        V getValue(C column);
    }

    /**
     * A column reports the class of its values, which getColumnClass returns as it is.
     */
    public interface Column<R, V> {

        Class getType();

        V getValue(R row);
    }

    /**
     * A condition on single rows; the builder methods make new queries, and and/or combine this
     * one with another.
     */
    public interface Query<R extends Row<C, V>, C extends Column<R, V>, V> {

        boolean matches(R row);

        Query<R, C, V> equal(C column, V value);

        Query<R, C, V> smallerThan(C column, V value);

        Query<R, C, V> smallerThanOrEqualTo(C column, V value);

        Query<R, C, V> greaterThan(C column, V value);

        Query<R, C, V> greaterThanOrEqualTo(C column, V value);

        Query<R, C, V> and(Query<R, C, V> other);

        Query<R, C, V> or(Query<R, C, V> other);
    }

    @Override
    public void setValueAt(R row, C column, V value) {
    }

    @Override
    public DataFrame join(Series series, C[] columns) {
        return null;
    }

    @Override
    public Series<C, ?> getRow(R row) {
        return null;
    }
}
