package com.daltevex.molap.subset;

/**
 * A {@link Dimension} based on some sort of grouping of dimensions based on some categorical value.
 *
 * @param <Row> Row key.
 * @param <Column> Column key.
 * @param <Bin> Bin key.
 */
public interface CategoricalDimension<Row, Column, Bin> extends BinningDimension<Row, Bin> {
}
