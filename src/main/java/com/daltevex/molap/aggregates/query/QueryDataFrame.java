/*
 * Presents a Query's groups and aggregated values as a read-only data frame. Rows are Group keys.
 * Columns are, when includeDimensions is set, the query's dimension path names followed by its
 * aggregation names, and otherwise only the aggregation names. Row and column indexes are built
 * lazily from the query and cached until the query reports a change; the listener then drops both
 * caches and fires a full-change event. Each navigation method asks the query for a derived query
 * and wraps it in a new frame with the same includeDimensions setting, leaving this frame as it
 * was.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.AggregateDataFrame;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.AbstractDataFrame;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.ReIndexedDataFrame;
import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.MultiKey;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.AbstractSeries;
import com.daltevex.molap.series.Series;

import java.util.List;
import java.util.Set;

/**
 * Data frame view for a cube query.
 */
public class QueryDataFrame<C> extends AbstractDataFrame<Group, String, Object> implements AggregateDataFrame<C> {

  /**
   * Source of all rows, columns and values; it is final, so every cached index describes this one
   * query.
   */
  private final Query query;
  /**
   * Chooses the column layout. When true, addresses 0 to d-1 are dimension columns (d being the
   * dimension path length) and d onward are aggregations. When false, address a is aggregation a.
   */
  private final boolean includeDimensions;

  /**
   * Built by getRowIndex on first use and reset to null by the query listener; null means the
   * index must be rebuilt from the query.
   */
  private UniqueIndex<Group> rowIndexCache = null;
  private UniqueIndex<String> columnIndexCache = null;

  /**
   * Held in a field so the frame keeps its own reference to the listener for as long as the frame
   * exists. Both caches are cleared before the event fires, so handlers that read the frame in
   * response rebuild the indexes from the changed query.
   */
  private final QueryListener queryListener = new QueryListener() {
    @Override
    public void queryChanged() {
      rowIndexCache = null;
      columnIndexCache = null;
      notifyDataFrameChanged(new DataFrameEvent<>(null, null, true));
    }
  };

  /**
   * Registering here means a frame follows its query's changes from the moment it is built.
   */
  public QueryDataFrame(Query query, boolean includeDimensions) {
    this.query = query;
    this.includeDimensions = includeDimensions;

    query.addWeakQueryListener(queryListener);
  }

  @Override
  public Cuboid getCuboid() {
    return query.getCuboid();
  }

  @Override
  public AggregateDataFrame<C> drillDown(C... columns) {
    return new QueryDataFrame<>(query.drillDown(columns), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> drillUp() {
    return new QueryDataFrame<>(query.drillUp(), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> slice(Object value) {
    return new QueryDataFrame<>(query.slice(value), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> dice(Set<Object> values) {
    return new QueryDataFrame<>(query.dice(values), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> collapse() {
    return new QueryDataFrame<>(query.collapse(), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> order(Aggregation... by) {
    return new QueryDataFrame<>(query.order(by), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> pivot(Aggregation by) {
    return new QueryDataFrame<>(query.pivot(by), includeDimensions);
  }

  @Override
  public AggregateDataFrame<C> on(Cuboid... cuboids) {
    return new QueryDataFrame<>(query.on(cuboids), includeDimensions);
  }

  @Override
  public UniqueIndex<Group> getRowIndex() {
    // Groups are copied in list order, so a group's row address is its position in
    // query.getGroups(), the same position getRowKey reads.
    if (rowIndexCache == null) {
      final Group[] index = new Group[query.getGroups().size()];
      int i = 0;
      for (Group group : query.getGroups()) {
        index[i++] = group;
      }

      rowIndexCache = new DefaultUniqueIndex<>(index);
    }

    return rowIndexCache;
  }

  @Override
  public Class getRowClass(Group group) {
    // Every row reports Object.class, whatever the group.
    return Object.class;
  }

  @Override
  public Class getColumnClass(String key) {
    // A key not in the column index gets a negative address and falls through to Object.class.
    final int column = getColumnIndex().getAddress(key);
    if (column >= 0) {
      if (includeDimensions) {
        if (column < query.getDimensions().path.length) {
          // A dimension's type is taken from the underlying cube data frame's column of the same
          // name; a query of several cuboids (on) has no single cuboid and gives Object.class.
          return query.getCuboid() != null ? query.getCuboid().getCube().getDataFrame().getColumnClass(query.getDimensions().path[column]) : Object.class;
        }
        else {
          // Aggregation addresses are shifted by the dimension count; with a path of length 2 and
          // aggregations [a0, a1], address 3 gives a1.
          return query.getAggregations()[column - query.getDimensions().path.length].getType();
        }
      }
      else {
        return query.getAggregations()[column].getType();
      }
    }

    return Object.class;
  }

  @Override
  public Object getValueAt(Group row, String column) {
    // Names outside the column index give a negative address and a null value.
    final int columnAddress = getColumnIndex().getAddress(column);
    if (columnAddress >= 0) {
      if (row == null) {
        System.err.println("null");
      }
      assert row != null;
      if (includeDimensions) {
        // The column address is a position in the dimension path, but a group's path is indexed by
        // the dimensions' getIndex for that name. The name is therefore looked up and translated
        // before reading the group.
        if (columnAddress < query.getDimensions().path.length) {
          int index = columnAddress;
          if (query.getDimensions() != null) {
            final Object dimensionName = query.getDimensions().path[index];
            index = query.getDimensions().getIndex(dimensionName);
          }

          if (row != null) {
            return row.getPath(index);
          }
          else {
            return null;
          }
        }
        else {
          return query.getValue(row, query.getAggregations()[columnAddress - query.getDimensions().path.length]);
        }
      }
      else {
        return query.getValue(row, query.getAggregations()[columnAddress]);
      }
    }
    else {
      return null;
    }
  }

  @Override
  public Series<String, ?> getRow(Group rowKey) {
    return null;
  }

  @Override
  public Series<Group, Object> getColumn(String columnKey) {
    final int column = getColumnIndex().getAddress(columnKey);
    if (includeDimensions) {
      // PathSeries is handed the cube's data frame so its type matches getColumnClass. Without a
      // single cuboid it gets this frame, whose getColumnClass gives Object.class for a dimension.
      if (column < query.getDimensions().path.length) {
        // dimension series
        return new PathSeries(query.getCuboid() != null ? query.getCuboid().getCube().getDataFrame() : this, columnKey, column);
      }
      else {
        return new AggregateSeries(query.getAggregations()[column - query.getDimensions().path.length], columnKey);
      }
    }
    else {
      return new AggregateSeries(query.getAggregations()[column], columnKey);
    }
  }

  @Override
  public Iterable<Group> rows() {
    // The query's live group list, in the same order as the row index.
    return query.getGroups();
  }

  @Override
  public Iterable<String> columns() {
    return getColumnIndex().keys();
  }

  @Override
  public Group getRowKey(int rowAddress) {
    // Addresses outside 0 to size-1 give null instead of throwing.
    final List<Group> rows = query.getGroups();
    if (rowAddress >= 0 && rowAddress < rows.size()) {
      return rows.get(rowAddress);
    }
    else {
      return null;
    }
  }

  @Override
  public String getColumnKey(int columnAddress) {
    if (includeDimensions) {
      if (columnAddress < query.getDimensions().path.length) {
        // Dimension names may be any object; their toString becomes the column key.
        return query.getDimensions().path[columnAddress].toString();
      }
      else {
        return query.getAggregations()[columnAddress - query.getDimensions().path.length].getName();
      }
    }
    else {
      return query.getAggregations()[columnAddress].getName();
    }
  }

  @Override
  public int getRowAddress(Group key) {
    return getRowIndex().getAddress(key);
  }

  @Override
  public int getColumnAddress(String key) {
    return getColumnIndex().getAddress(key);
  }

  @Override
  public int getRowCount() {
    // Read from the query on each call rather than from the cached row index.
    return query.getGroups().size();
  }

  @Override
  public int getColumnCount() {
    if (includeDimensions) {
      // For example, 2 dimensions and 3 aggregations give 5 columns with dimensions and 3 without.
      return query.getDimensions().path.length + query.getAggregations().length;
    }
    else {
      return query.getAggregations().length;
    }
  }

  @Override
  public DataFrame<MultiKey, String, Object> reindexRows(final String... columns) {
    // Builds a view keyed by the values of the given columns. For each row in rows() order, the
    // values from getValueAt are packed into a MultiKey, so row k here becomes address k there.
    // For example, columns ("x", "y") on a row whose x is 1 and y is 2 give the key MultiKey(1,
    // 2). The column index is shared unchanged with this frame.
    return new ReIndexedDataFrame<>(QueryDataFrame.this,
        new ReIndexedDataFrame.ReIndexRecipe<MultiKey, String>() {
          @Override
          public UniqueIndex<MultiKey> buildRowIndex() {
            int k = 0;
            final MultiKey[] newRowIndex = new MultiKey[getRowCount()];
            for (final Group row : rows()) {
              final Object[] values = new Object[columns.length];
              int j = 0;
              for (final String column : columns) {
                values[j++] = getValueAt(row, column);
              }

              newRowIndex[k++] = new MultiKey(values);
            }
            return new DefaultUniqueIndex<>(newRowIndex);
          }

          @Override
          public UniqueIndex<String> buildColumnIndex() {
            return QueryDataFrame.this.getColumnIndex();
          }
        });
  }

  @Override
  public DataFrame join(Series series, String[] columns) {
    return null;
  }

  @Override
  public UniqueIndex<String> getColumnIndex() {
    // Keys are taken from getColumnKey in address order, which is the same layout getValueAt,
    // getColumnClass and getColumn decode.
    if (columnIndexCache == null) {
      final String[] index = new String[getColumnCount()];
      for (int i = 0; i < getColumnCount(); i++) {
        index[i] = getColumnKey(i);
      }
      columnIndexCache = new DefaultUniqueIndex<>(index);
    }

    return columnIndexCache;
  }

  /**
   * Exposes one dimension column as a series over this frame's rows. Values are read straight from
   * each group's path at pathIndex. Keys, size and addresses delegate to the enclosing frame, so
   * the series follows the query after it changes.
   */
  private class PathSeries extends AbstractSeries {

    /**
     * Used only to look up the column's type by name.
     */
    private final DataFrame<Group, String, Object> source;
    private final String name;
    /**
     * The column address passed in by getColumn, used directly as the position in a group's path.
     */
    private final int pathIndex;

    private PathSeries(DataFrame<Group, String, Object> source, String name, int pathIndex) {
      this.source = source;
      this.name = name;
      this.pathIndex = pathIndex;
    }

    @Override
    public Object getName() {
      return name;
    }

    @Override
    public Class getType() {
      return source.getColumnClass(name);
    }

    public Object valueAt(Group key) {
      // A null group yields null rather than failing.
      if (key != null) {
        return key.getPath(pathIndex);
      }
      else {
        return null;
      }
    }

    public Group keyAt(int address) {
      return getRowKey(address);
    }

    @Override
    public int size() {
      return getRowCount();
    }

    public int addressOf(Group key) {
      return getRowAddress(key);
    }

    @Override
    public Iterable<Group> keys() {
      return rows();
    }

    @Override
    public Series reindex(Object... order) {
      return null;
    }

    @Override
    public Series<Group, Object> head(int n) {
      return null;
    }

    @Override
    public Series<Group, Object> tail(int n) {
      return null;
    }

    /**
     * Casts to Group, so a key of any other type throws ClassCastException.
     */
    @Override
    public int getAddress(Object key) {
      return addressOf((Group) key);
    }

    @Override
    public Object getKey(int address) {
      return keyAt(address);
    }

    @Override
    public Object get(Object key) {
      return valueAt((Group) key);
    }
  }

  /**
   * Exposes one aggregation column as a series. Each value is computed on request through
   * query.getValue for the given group. Keys, size and addresses come from the enclosing frame.
   */
  private class AggregateSeries extends AbstractSeries {

    private final Aggregation aggregation;
    private final String name;

    private AggregateSeries(Aggregation aggregation, String name) {
      this.aggregation = aggregation;
      this.name = name;
    }

    @Override
    public Object getName() {
      return name;
    }

    @Override
    public Class getType() {
      // The aggregation's own type, as getColumnClass reports it.
      return aggregation.getType();
    }

    public Object valueAt(Group key) {
      return query.getValue(key, aggregation);
    }

    public Group keyAt(int address) {
      return getRowKey(address);
    }

    @Override
    public int size() {
      return getRowCount();
    }

    public int addressOf(Group key) {
      return getRowAddress(key);
    }

    @Override
    public Iterable<Group> keys() {
      return rows();
    }

    @Override
    public Series reindex(Object... order) {
      return null;
    }

    @Override
    public Series<Group, Object> head(int n) {
      return null;
    }

    @Override
    public Series<Group, Object> tail(int n) {
      return null;
    }

    @Override
    public int getAddress(Object key) {
      return addressOf((Group) key);
    }

    @Override
    public Object getKey(int address) {
      return keyAt(address);
    }

    @Override
    public Object get(Object key) {
      return valueAt((Group) key);
    }
  }

}
