/*
 * Declares ways to build frames: random test data from counts, a frame parsed from JSON and handed
 * to a Callback rather than returned, and a frame whose columns are given series.
 */
package com.daltevex.molap.dataframe;

import com.daltevex.molap.series.Series;

import java.io.IOException;

public interface DataFrameFactory {

    public DataFrame<Integer, String, Double> createRandomDataFrame(int numberOfTemplates, int rowCount,
                                                                    final int columnCount);

    public void fromJSON(String json, final Callback callback) throws IOException;

    <R, V> DataFrame<R, Object, V> fromColumnSeries(Series<R, V>... series);

    public interface Callback {
        public void dataFrameCreated(DataFrame<Integer, String, Object> dataFrame);
    }
}
