package com.daltevex.molap.dataframe;

/**
 * Told of every change to a frame's rows, columns or structure.
 */
public interface DataFrameListener<R, C> {

    public void dataFrameChanged(DataFrameEvent<R, C> event);
}
