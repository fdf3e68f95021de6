/*
 * Creates data frames: a seeded random frame for tests and benchmarks, and a frame backed by
 * column series. `createRandomDataFrame` draws `numberOfTemplates` template rows of values in [0,
 * 1), builds each output row from a randomly chosen template plus small gaussian noise, and wraps
 * the array in an anonymous `AbstractDataFrame` whose row keys are 0 to rowCount-1 and whose
 * column keys are "0" to the last column number as strings. `fromColumnSeries` delegates to
 * `IndexedDataFrame`.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.index.DefaultUniqueIndex;
import com.daltevex.molap.index.IntegerUniqueIndex;
import com.daltevex.molap.index.UniqueIndex;
import com.daltevex.molap.series.Series;

import java.util.Random;

public abstract class AbstractDataFrameFactory implements DataFrameFactory {
  @Override
  public DataFrame<Integer, String, Double> createRandomDataFrame(final int numberOfTemplates, final int rowCount,
                                                                  final int columnCount) {
    // The fixed seed 0 makes every call with the same arguments produce the same values.
    Random random = new Random(0);

    final String[] columnNames = new String[columnCount];
    for (int i = 0; i < columnCount; i++) {
      columnNames[i] = Integer.toString(i);
    }

    double[][] templateValues = new double[numberOfTemplates][columnCount];
    for (int templateIndex = 0; templateIndex < numberOfTemplates; templateIndex++) {
      for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
        templateValues[templateIndex][columnIndex] = random.nextDouble();
      }
    }

    // each row is a randomly chosen template with gaussian noise added
    final Double[][] values = new Double[rowCount][columnCount];
    for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
      // `%` of a negative int is zero or negative, so `Math.abs` maps it into 0 to
      // numberOfTemplates-1; for example, -7 % 3 = -1 gives template 1. `numberOfTemplates` must
      // be positive.
      int templateIndex = Math.abs(random.nextInt() % numberOfTemplates);

      for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
        double templateValue = templateValues[templateIndex][columnIndex];
        // The noise has standard deviation 1/30, about 0.033, so rows stay close to their
        // template.
        double value = templateValue + random.nextGaussian() / 30d;

        values[rowIndex][columnIndex] = value;
      }
    }

    return new AbstractDataFrame<Integer, String, Double>() {
      private UniqueIndex<Integer> intRowIndex = null;
      private UniqueIndex<String> stringColumnIndex = null;

      @Override
      public Class getRowClass(final Integer rowKey) {
        return Object.class;
      }

      @Override
      public Class getColumnClass(final String columnKey) {
        return Double.class;
      }

      @Override
      public Double getValueAt(final Integer rowKey, final String columnKey) {
        // Both keys are mapped to addresses in the captured array, which every view built on this
        // frame shares.
        return values[getRowIndex().getAddress(rowKey)][getColumnIndex().getAddress(columnKey)];
      }

      @Override
      public Series<String, ?> getRow(final Integer rowKey) {
        return null;
      }

      @Override
      public UniqueIndex<Integer> getRowIndex() {
        if (intRowIndex == null) {
          // Created on first use and covering 0 to rowCount-1 inclusive, so a row key equals its
          // address.
          intRowIndex = new IntegerUniqueIndex(0, rowCount - 1);
        }

        return intRowIndex;
      }

      @Override
      public UniqueIndex<String> getColumnIndex() {
        if (stringColumnIndex == null) {
          String[] columnKeys = new String[columnNames.length];

          for (int i = 0; i < columnNames.length; i++) {
            columnKeys[i] = columnNames[i];
          }

          stringColumnIndex = new DefaultUniqueIndex<String>(columnKeys);
        }

        return stringColumnIndex;
      }

      @Override
      public DataFrame join(final Series series, final String[] joinColumnNames) {
        return null;
      }

      @Override
      public int getRowCount() {
        // Returns the captured count directly instead of asking the row index.
        return rowCount;
      }
    };
  }

  @Override
  public <R, V> DataFrame<R, Object, V> fromColumnSeries(Series<R, V>... series) {
    return new IndexedDataFrame<R, V>(series);
  }
}
