/*
 * Implements the shared behaviour of a data frame on top of a row index, a column index and the
 * cell lookup `getValueAt` that a subclass supplies. Key/address lookups and counts delegate to
 * the two indices. Sorted, reindexed, remapped, appended, filtered and de-duplicated frames are
 * returned as wrapper frames, each built from a recipe that supplies its new row and column
 * indices. Column values are exposed as live `ColumnSeries` views, which feed the aggregation
 * factories, the per-column statistics cache and an in-memory cube created on first aggregation.
 * Listeners sit in a copy-on-write list, and every change notification also empties the statistics
 * cache.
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
import com.daltevex.molap.aggregates.cube.Cube;
import com.daltevex.molap.aggregates.cube.InMemoryCube;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.QueryDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.io.PrintStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base class for {@link DataFrame} implementations. Subclasses supply the row and column indices
 * and the cell values.
 */
public abstract class AbstractDataFrame<Row, Column, V> implements DataFrame<Row, Column, V> {

  /**
   * Add, remove and clear synchronize on this list, while notification iterates without a lock
   * over the list's snapshot.
   */
  private final List<DataFrameListener<Row, Column>> listeners = new CopyOnWriteArrayList<DataFrameListener<Row, Column>>();

  /**
   * Holds statistics computed by `getStatistics`, keyed by column; entries live until
   * `notifyDataFrameChanged` empties the whole map.
   */
  private final Map<Column, UnivariateStatistics> statisticsCache = new HashMap<Column, UnivariateStatistics>();

  /**
   * Created on the first `getCube` call from this frame and reused for every later aggregation.
   */
  private Cube cube = null;

  protected AbstractDataFrame() {
  }

  @Override
  public Iterable<Row> rows() {
    return getRowIndex().keys();
  }

  @Override
  public Iterable<Column> columns() {
    return getColumnIndex().keys();
  }

  @Override
  public Row getRowKey(int address) {
    return getRowIndex().getKey(address);
  }

  @Override
  public Column getColumnKey(int address) {
    return getColumnIndex().getKey(address);
  }

  @Override
  public int getRowAddress(final Row rowKey) {
    return getRowIndex().getAddress(rowKey);
  }

  @Override
  public int getColumnAddress(final Column columnKey) {
    return getColumnIndex().getAddress(columnKey);
  }

  @Override
  public int getRowCount() {
    return getRowIndex().getSize();
  }

  @Override
  public int getColumnCount() {
    return getColumnIndex().getSize();
  }

  /**
   * Returns a new view on each call; the series reads cells through `getValueAt`, so it shows the
   * frame's current values rather than a copy.
   */
  @Override
  public Series<Row, V> getColumn(final Column column) {
    return new ColumnSeries(column);
  }

  @Override
  public DataFrame<Row, Column, V> orderRows(final SortKey<Column>... sortKeys) {
    // The result keeps this column index and gets a new row index ordered by the comparator below;
    // sort keys are tried in the order given, and the first non-zero comparison decides.
    return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {
      @Override
      public UniqueIndex<Row> buildRowIndex() {
        return new DefaultUniqueIndex<Row>(getRowIndex(), new Comparator<Row>() {
          @Override
          public int compare(Row key1, Row key2) {
            for (SortKey<Column> sortKey : sortKeys) {
              final Column columnKey = sortKey.getColumn();

              SortOrder sortOrder = sortKey.getSortOrder();
              // Unsorted keys are skipped entirely, so their column values are neither read nor
              // compared.
              if (sortOrder != SortOrder.UNSORTED) {
                Object value1 = getValueAt(key1, columnKey);
                Object value2 = getValueAt(key2, columnKey);

                int result = sortKey.getComparator().compare(value1, value2);

                if (result != 0) {
                  if (sortOrder == SortOrder.ASCENDING) {
                    return result;
                  } else {
                    // Any non-ascending order flips the sign; if the comparator puts 3 before 5,
                    // this returns a positive result and 5 sorts first.
                    return -result;
                  }
                }
              }
            }

            // ties keep the original row order
            final int address1 = getRowAddress(key1);
            final int address2 = getRowAddress(key2);

            // Compares addresses explicitly instead of subtracting them; rows at addresses 2 and 7
            // give -1, so the row at address 2 stays ahead.
            return address1 < address2 ? -1 : address1 == address2 ? 0 : 1;
          }
        });
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }

  @Override
  public <Column> DataFrame<Row, Column, V> reindexColumns(final Column... columns) {
    // The method's own type parameter `Column` shadows the class's, so the result may use a
    // different column key type; rows are kept, and the column index is built from the given keys
    // in the given order.
    return new ReIndexedDataFrame<>(this, new ReIndexedDataFrame.ReIndexRecipe<Row, Column>() {
      @Override
      public UniqueIndex<Row> buildRowIndex() {
        return getRowIndex();
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return new DefaultUniqueIndex<Column>(columns);
      }
    });
  }

  @Override
  public DataFrame<Row, Column, V> remapColumns(final Column... columns) {
    // Same recipe as `reindexColumns`, but it keeps this frame's column key type and wraps the
    // result in a `ReMappedDataFrame`.
    return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {
      @Override
      public UniqueIndex<Row> buildRowIndex() {
        return getRowIndex();
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return new DefaultUniqueIndex<Column>(columns);
      }
    });
  }

  @Override
  public DataFrame<Row, Column, V> append(DataFrame<Row, Column, V> dataFrame) {
    return new AppendDataFrame<Row, Column, V>(this, dataFrame);
  }

  @Override
  public DataFrame<Integer, Column, V> appendAndReindex(DataFrame<Row, Column, V> dataFrame) {
    return new AppendAndReindexDataFrame<Row, Column, V>(this, dataFrame);
  }

  @Override
  public FilterDataFrame filter(MutableFilter<Row> filter) {
    return new FilterDataFrame<Row, Column, V>(this, filter);
  }

  @Override
  public DataFrame<Row, Column, V> removeDuplicates(final Column... columns) {
    // Keeps the first row of each distinct combination of values in the given columns, in current
    // row order; if the key column holds a, b, a, the third row is dropped.
    return new ReMappedDataFrame<Row, Column, V>(this, new ReMappedDataFrame.ReMappedRecipe<Row, Column>() {
      @Override
      public UniqueIndex<Row> buildRowIndex() {
        final List<Row> keys = new ArrayList<Row>();
        final Set<MultiKey<Column>> used = new HashSet<MultiKey<Column>>();

        for (Row row : rows()) {
          final Object[] keyValues = new Object[columns.length];

          int j = 0;
          for (Column column : columns) {
            keyValues[j++] = getValueAt(row, column);
          }

          // Deduplication depends on `MultiKey` equality and hashing of the collected cell values.
          MultiKey<Column> multiKey = new MultiKey<Column>(keyValues);

          if (!used.contains(multiKey)) {
            keys.add(row);
            used.add(multiKey);
          }
        }

        return new DefaultUniqueIndex<Row>((Row[]) keys.toArray());
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }

  @Override
  public UnivariateStatistics getStatistics(Column column) {
    // A cached entry is returned even if cells changed, unless `notifyDataFrameChanged` ran in
    // between and emptied the cache.
    if (statisticsCache.containsKey(column)) {
      return statisticsCache.get(column);
    }

    // Computed once over all current rows of a fresh column view, then stored for later calls.
    final UnivariateStatistics statistics = new UnivariateStatistics(rows(), getColumn(column));
    statisticsCache.put(column, statistics);

    return statistics;
  }

  protected Cube getCube() {
    if (cube == null) {
      cube = new InMemoryCube(this);
    }

    return cube;
  }

  @Override
  public AggregateDataFrame<Column> aggregate(Aggregation... aggregations) {
    // Runs the aggregations against the cube's apex cuboid, which in cube terms is the single
    // summary over all rows with no grouping.
    return new QueryDataFrame<Column>(new CuboidQuery(getCube().getApexCuboid(), aggregations), true);
  }

  @Override
  public FirstAggregation getFirst(Column column) {
    // Each aggregation factory below wraps a fresh `ColumnSeries` view of this frame, not a copy
    // of its values.
    return new FirstAggregation(getColumn(column));
  }

  @Override
  public ConstantAggregation getConstant(Object value) {
    return new ConstantAggregation(value);
  }

  @Override
  public SumAggregation getSum(Column column) {
    return new SumAggregation(getColumn(column));
  }

  @Override
  public CountAggregation getCount(Column column) {
    return new CountAggregation(getColumn(column));
  }

  @Override
  public MinAggregation getMin(Column column) {
    return new MinAggregation(getColumn(column));
  }

  @Override
  public MaxAggregation getMax(Column column) {
    return new MaxAggregation(getColumn(column));
  }

  @Override
  public MeanAggregation getMean(Column column) {
    return new MeanAggregation(getColumn(column));
  }

  @Override
  public VarianceAggregation getVariance(Column column) {
    return new VarianceAggregation(getColumn(column));
  }

  @Override
  public VarianceAggregation getVarianceByPopulation(Column column, Column populationColumn) {
    // The population column is passed as a second series next to the value column.
    return new VarianceAggregation(getColumn(column), getColumn(populationColumn));
  }

  @Override
  public StdDevAggregation getStdDev(Column column) {
    return new StdDevAggregation(getColumn(column));
  }

  @Override
  public UnivariateStatisticsAggregation getUnivariateStatistics(Column column) {
    return new UnivariateStatisticsAggregation(getColumn(column));
  }

  @Override
  public MedianAggregation getMedian(Column column) {
    return new MedianAggregation(getColumn(column));
  }

  /**
   * Sum over rows of column times weightColumn: weights 1 and 3 on values 10 and 20 give
   * 1*10 + 3*20 = 70.
   */
  @Override
  public Aggregation getWeightedSum(Column column, Column weightColumn) {
    return new SumAggregation(getColumn(weightColumn).multiply(getColumn(column)));
  }

  @Override
  public Aggregation getWeightedMean(Column column, Column weightColumn) {
    // Divides the weighted sum by the plain sum of weights; with the example above, 70 / (1 + 3) =
    // 17.5.
    return getWeightedSum(column, weightColumn).divide(getSum(weightColumn));
  }

  @Override
  public CountDistinctAggregation getCountDistinct(Column column) {
    return new CountDistinctAggregation(getColumn(column));
  }

  @Override
  public CountDistinctWithNullAggregation getCountDistinctWithNull(Column column) {
    return new CountDistinctWithNullAggregation(getColumn(column));
  }

  /**
   * By default, the column key's {@link Object#toString() toString} method is returned if the column key is not null;
   * otherwise null is returned.
   *
   * @param columnKey a column key
   * @return string name of the column
   */
  @Override
  public String getColumnName(Column columnKey) {
    return columnKey != null ? columnKey.toString() : null;
  }

  @GwtIncompatible
  @Override
  public void print() {
    // Writes to standard output a line of column names, a line of column class simple names (blank
    // when the class is null), and then one line per row. Each cell is right-aligned in 20
    // characters and cut to 19 by `truncate`.
    final PrintStream ps = System.out;

    for (Column column : columns()) {
      ps.printf("%20s", truncate(getColumnName(column), 19));
    }
    ps.println();

    for (Column column : columns()) {
      Class clazz = getColumnClass(column);
      ps.printf("%20s", truncate(clazz != null ? clazz.getSimpleName() : "", 19));
    }
    ps.println();

    for (Row row : rows()) {
      for (Column column : columns()) {
        final Object obj = getValueAt(row, column);

        if (obj != null) {
          if (obj instanceof Number) {
            // Numbers use the default-locale number format, so 1234.5678 prints with grouping and
            // at most three fraction digits, for example 1,234.568 in an English locale.
            ps.printf("%20s", truncate(DecimalFormat.getNumberInstance().format(obj), 19));
          } else {
            ps.printf("%20s", truncate(obj.toString(), 19));
          }
        } else {
          ps.printf("%20s", "(null)", 19);
        }

      }
      ps.println();
    }
  }

  @Override
  @GwtIncompatible
  public void print(final PrintStream ps, final String caption, final boolean asHtml) {
    // Both layouts walk rows and columns by address, so output follows index order. The text
    // layout differs from `print()`: it prints an optional caption and no class line, uses plain
    // `toString` for numbers, and shows null names and cells as n.a.
    final int columnCount = getColumnCount();

    if (!asHtml) {
      if (caption != null) {
        ps.println(caption);
      }

      for (int j = 0; j < columnCount; j++) {
        final String columnName = getColumnName(getColumnKey(j));
        final String output = columnName != null ? columnName : "n.a.";

        ps.printf("%20s", truncate(output, 19));
      }
      ps.println();


      for (int i = 0; i < getRowCount(); i++) {
        for (int j = 0; j < columnCount; j++) {
          final Object obj = getValueAt(getRowKey(i), getColumnKey(j));
          final String output = obj != null ? obj.toString() : "n.a.";

          ps.printf("%20s", truncate(output, 19));
        }
        ps.println();
      }
    } else {
      // The HTML branch writes one header row of `th` cells and then one `tr` per data row.
      ps.println("<table style=\"width: auto; border-collapse: separate;\">");
      if (caption != null) {
        ps.println("<caption>" + caption + "</caption>");
      }
      ps.println("<tbody>");

      ps.println("<tr>");
      for (int j = 0; j < columnCount; j++) {
        final String columnName = getColumnName(getColumnKey(j));
        final String output = columnName != null ? columnName : "n.a.";

        ps.print("<th>");
        ps.print(output);
        ps.println("</th>");
      }
      ps.println("</tr>");


      for (int i = 0; i < getRowCount(); i++) {
        ps.println("<tr>");
        for (int j = 0; j < columnCount; j++) {
          final Object obj = getValueAt(getRowKey(i), getColumnKey(j));
          final String output = obj != null ? obj.toString() : "n.a.";

          // Null is not a `Number`, so n.a. cells get the plain, left-aligned `td`.
          if (obj instanceof Number) {
            ps.print("<td align=\"right\">");
          } else {
            ps.print("<td>");
          }
          ps.print(output);
          ps.println("</td>");
        }
        ps.println("</tr>");
      }
      ps.println("</tbody>");
      ps.println("</table>");
    }
  }

  /**
   * Strings longer than `length` are cut to `length - 3` characters plus three dots, so the result
   * never exceeds `length`; a 25-character name with length 19 becomes 16 characters followed by
   * "...". Null is passed through, and `printf` then prints it as null.
   */
  private static String truncate(final String s, final int length) {
    if (s == null) {
      return null;
    }

    if (s.length() <= length) {
      return s;
    }

    return s.substring(0, length - 3) + "...";
  }

  @Override
  public void benchmark() {
    // Reads every cell 100 times through column views and prints the elapsed wall-clock
    // milliseconds. The values are discarded, so only lookup cost is measured.
    long startTimeMillis = System.currentTimeMillis();

    int factor = 100;
    for (int i = 0; i < factor; i++) {
      for (Column column : columns()) {
        final Series<Row, V> series = getColumn(column);

        for (Row row : rows()) {
          series.get(row);
        }
      }
    }

    long endTimeMillis = System.currentTimeMillis();

    System.out.println("Benchmark: " + (endTimeMillis - startTimeMillis) + " ms");
  }

  @Override
  public MutableDataFrame<V, Column, V> reindexRows(final Column column) {
    // Uses one column's values as the new row keys, in current row order, and keeps the column
    // index unchanged.
    return new ReIndexedDataFrame<>(this, new ReIndexedDataFrame.ReIndexRecipe<V, Column>() {
      @Override
      public UniqueIndex<V> buildRowIndex() {
        // Sized by `getRowCount`, which must equal the number of keys `rows()` yields for every
        // slot to be filled exactly once.
        final Object[] rowKeys = new Object[getRowCount()];

        int k = 0;
        for (Row row : rows()) {
          rowKeys[k++] = getValueAt(row, column);
        }

        return new DefaultUniqueIndex<V>((V[]) rowKeys);
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }

  @Override
  public DataFrame<MultiKey, Column, V> reindexRows(final Column... columns) {
    // Builds one `MultiKey` per row from the given columns' values in column order; with columns
    // (x, y), a row holding 1 and "a" gets the key (1, "a").
    return new ReIndexedDataFrame<>(this, new ReIndexedDataFrame.ReIndexRecipe<MultiKey, Column>() {
      @Override
      public UniqueIndex<MultiKey> buildRowIndex() {
        final MultiKey<Column>[] rowKeys = new MultiKey[getRowCount()];

        int k = 0;
        for (Row row : rows()) {
          final Object[] keyValues = new Object[columns.length];

          int j = 0;
          for (Column column : columns) {
            keyValues[j++] = getValueAt(row, column);
          }

          rowKeys[k++] = new MultiKey<Column>(keyValues);
        }

        return new DefaultUniqueIndex<MultiKey>(rowKeys);
      }

      @Override
      public UniqueIndex<Column> buildColumnIndex() {
        return getColumnIndex();
      }
    });
  }

  @Override
  public void addDataFrameListener(DataFrameListener<Row, Column> dataFrameListener) {
    synchronized (listeners) {
      listeners.add(dataFrameListener);
    }
  }

  @Override
  public void addWeakDataFrameListener(DataFrameListener<Row, Column> dataFrameListener) {
    synchronized (listeners) {
      // The frame holds this listener only weakly, so the caller must keep its own strong
      // reference, or the listener may be collected and stop receiving events.
      listeners.add(new WeakListener<Row, Column>(dataFrameListener));
    }
  }

  @Override
  public void removeDataFrameListener(final DataFrameListener<Row, Column> dataFrameListener) {
    synchronized (listeners) {

      // A `WeakListener` passed in, as when one removes itself, is removed by identity, since that
      // class does not override `equals`. A plain listener is matched against direct entries and
      // against the listeners wrapped inside weak entries.
      if (dataFrameListener instanceof WeakListener) {
        final boolean removed = listeners.remove(dataFrameListener);
        assert removed : dataFrameListener;
      } else {
        DataFrameListener<Row, Column> found = null;
        // Only the last matching entry is kept and removed, so a listener registered twice stays
        // registered once.
        for (final DataFrameListener<Row, Column> entry : listeners) {
          DataFrameListener<Row, Column> target = entry;

          if (target instanceof AbstractDataFrame.WeakListener) {
            target = ((WeakListener<Row, Column>) entry).getListener();
          }

          if (dataFrameListener.equals(target)) {
            found = entry;
          }
        }

        if (found != null) {
          final boolean removed = listeners.remove(found);
          assert removed : dataFrameListener;
        }
      }

    }
  }

  @Override
  public void removeDataFrameListeners() {
    synchronized (listeners) {
      listeners.clear();
    }
  }

  protected void notifyDataFrameChanged(DataFrameEvent<Row, Column> dataFrameEvent) {
    // Cleared before listeners run, so a listener that asks for statistics gets them recomputed
    // from the changed data.
    statisticsCache.clear();
    for (DataFrameListener<Row, Column> listener : listeners) {
      listener.dataFrameChanged(dataFrameEvent);
    }
  }

  /**
   * A listener holding only a weak reference to the wrapped listener.
   * Once the wrapped listener has been collected, this listener removes itself
   * via {@link #removeDataFrameListener} on the next notification.
   */
  private class WeakListener<R, K> implements DataFrameListener<R, K> {
    final private WeakReference<DataFrameListener<R, K>> reference;

    public WeakListener(final DataFrameListener<R, K> dataFrameListener) {
      reference = new WeakReference<DataFrameListener<R, K>>(dataFrameListener);
    }

    @Override
    public void dataFrameChanged(DataFrameEvent dataFrameEvent) {
      // Read once into a local, so the referent cannot be collected between the null check and the
      // call.
      DataFrameListener<R, K> dataFrameListener = getListener();
      if (dataFrameListener != null) {
        dataFrameListener.dataFrameChanged(dataFrameEvent);
      } else {
        // Self-removal during notification is possible because the loop in
        // `notifyDataFrameChanged` keeps iterating its copy-on-write snapshot.
        removeDataFrameListener((DataFrameListener) this);
      }
    }

    public DataFrameListener<R, K> getListener() {
      return reference.get();
    }
  }

  /**
   * Live view of one column: keys, size and addresses come from the frame's row index, and values
   * from `getValueAt`. The constructor is private, so instances come only from `getColumn`.
   */
  public class ColumnSeries extends AbstractSeries<Row, V> {
    private Column column;

    private ColumnSeries(Column column) {
      assert column != null;
      this.column = column;
    }

    @Override
    public Object getName() {
      return column;
    }

    @Override
    public Class getType() {
      return getColumnClass(column);
    }

    @Override
    public V get(Row key) {
      //noinspection unchecked
      return (V) getValueAt(key, column);
    }

    @Override
    public Row getKey(int position) {
      return getRowIndex().getKey(position);
    }

    @Override
    public int size() {
      return getRowIndex().getSize();
    }

    @Override
    public int getAddress(Row key) {
      return getRowAddress(key);
    }

    @Override
    public Iterable<Row> keys() {
      return getRowIndex().keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... addresses) {
      return null;
    }

    @Override
    public Series<Row, V> head(int number) {
      return null;
    }

    @Override
    public Series<Row, V> tail(int number) {
      return null;
    }
  }
}
