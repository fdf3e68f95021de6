package com.daltevex.molap.subset;

import gnu.trove.map.TObjectDoubleMap;

/**
 * Adds a row to, or removes it from, the value of its bin in the map, and returns the bin's new value.
 */
public interface Reducer<Row, Bin> {

    double add(TObjectDoubleMap<Bin> map, Bin bin, Row row);

    double remove(TObjectDoubleMap<Bin> map, Bin bin, Row row);

    Number getNumber(Row row);
}
