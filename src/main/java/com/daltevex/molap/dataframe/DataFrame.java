/*
 * Read-only contract for a table whose cells are found by a row key and a column key, with integer
 * addresses as a second way to locate rows and columns. Key lookups, address lookups and counts
 * are declared together, so callers can move between keys and positions through getRowKey,
 * getRowAddress and the column counterparts. Other methods return derived frames for reindexing,
 * ordering, filtering, de-duplication, remapping, appending and joining. Factory methods return
 * aggregation objects for a column, which aggregate then consumes. Listener registration lets
 * derived frames follow changes in the frames they are built on.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.annotations.GwtIncompatible;
import com.daltevex.filter.MutableFilter;
import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.ConstantAggregation;
import com.daltevex.molap.aggregates.aggregation.CountAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctWithNullAggregation;
import com.daltevex.molap.aggregates.aggregation.FirstAggregation;
import com.daltevex.molap.aggregates.aggregation.MaxAggregation;
import com.daltevex.molap.aggregates.aggregation.MeanAggregation;
import com.daltevex.molap.aggregates.aggregation.MedianAggregation;
import com.daltevex.molap.aggregates.aggregation.MinAggregation;
import com.daltevex.molap.aggregates.aggregation.StdDevAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.aggregation.UnivariateStatisticsAggregation;
import com.daltevex.molap.aggregates.aggregation.VarianceAggregation;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.io.PrintStream;

/**
 * Immutable two-dimensional object.
 *
 */
public interface DataFrame<Row,Column,V> {

    public String getColumnName(Column column);

    public Class getRowClass(Row row);

    public Class getColumnClass(Column column);

    public V getValueAt(Row row, Column column);

    public Series<Column, ?> getRow(Row row);

    public Series<Row, V> getColumn(Column column);

    public Iterable<Row> rows();

    public Iterable<Column> columns();

    /**
     * Addresses run from 0 to getRowCount() minus one; the append frames in this package rely on
     * this when they step through a source by position.
     */
    public Row getRowKey(int rowAddress);

    public Column getColumnKey(int columnAddress);

    public int getRowAddress(Row rowKey);

    public int getColumnAddress(Column columnKey);

    public int getRowCount();

    public int getColumnCount();

    /**
     * The returned frame is keyed by the values of the given column, which is why its row key type
     * is V.
     */
    public DataFrame<V, Column, V> reindexRows(Column column);

    /**
     * With several columns, each row key combines the chosen columns' values in a MultiKey.
     */
    public DataFrame<MultiKey, Column, V> reindexRows(Column... columns);

    /**
     * Declares its own type parameter named Column, which hides the interface's one, so the
     * result's column key type is set by the arguments and not by this frame.
     */
    public <Column> DataFrame<Row, Column, V> reindexColumns(Column... columns);

    public UniqueIndex<Row> getRowIndex();

    public UniqueIndex<Column> getColumnIndex();

    public DataFrame<Row, Column, V> orderRows(SortKey<Column>... keys);

    public FilterDataFrame<Row, Column, V> filter(MutableFilter<Row> filter);

    public DataFrame<Row, Column, V> removeDuplicates(Column... columns);

    /**
     * Receives the aggregation objects returned by the factory methods below.
     */
    public AggregateDataFrame<Column> aggregate(Aggregation... aggregations);

    public DataFrame<Row, Column, V> remapColumns(Column... columns);

    /**
     * The result keeps this frame's Row key type; appendAndReindex instead returns a frame keyed
     * by Integer.
     */
    public DataFrame<Row, Column, V> append(DataFrame<Row, Column, V> dataFrame);

    public DataFrame<Integer, Column, V> appendAndReindex(DataFrame<Row, Column, V> dataFrame);

    public DataFrame join(Series series, Column[] columns);

    public UnivariateStatistics getStatistics(Column column);

    public FirstAggregation getFirst(Column column);

    public ConstantAggregation getConstant(Object value);

    public SumAggregation getSum(Column column);

    public CountAggregation getCount(Column column);

    public MinAggregation getMin(Column column);

    public MaxAggregation getMax(Column column);

    public MeanAggregation getMean(Column column);

    public VarianceAggregation getVariance(Column column);

    /**
     * Differs from getVariance by taking a second column named as the population column.
     */
    public VarianceAggregation getVarianceByPopulation(Column column, Column populationColumn);

    public StdDevAggregation getStdDev(Column column);

    public UnivariateStatisticsAggregation getUnivariateStatistics(Column column);

    public MedianAggregation getMedian(Column column);

    /**
     * The weighted variants take a second column holding the weights and return a plain
     * Aggregation rather than a dedicated subtype.
     */
    public Aggregation getWeightedSum(Column column, Column weightColumn);

    public Aggregation getWeightedMean(Column column, Column weightColumn);

    public CountDistinctAggregation getCountDistinct(Column column);

    public CountDistinctWithNullAggregation getCountDistinctWithNull(Column column);

    @GwtIncompatible
    public void print();

    @GwtIncompatible
    public void print(PrintStream printStream, String caption, boolean asHtml);

    public void benchmark();

    public void addDataFrameListener(DataFrameListener<Row, Column> dataFrameListener);

    /**
     * Used by the derived frames in this package to hear about changes in their source frames.
     */
    public void addWeakDataFrameListener(DataFrameListener<Row, Column> dataFrameListener);

    public void removeDataFrameListener(DataFrameListener<Row, Column> dataFrameListener);

    /**
     * Removes every registered listener at once.
     */
    public void removeDataFrameListeners();
}
