package com.daltevex.molap.subset;

/**
 * Keeps one value per bin, updated as rows are added to or removed from that bin.
 */
public interface Group<Row,Bin> {
    /**
     * Adds a row.
     * 
     * @param row the row
     */
    void add(Bin bin, Row row);
    
    /**
     * Removes a row.
     *
     * @param row the row
     */
    void remove(Bin bin, Row row);

    /**
     * Returns the value of the given bin.
     *
     * @param bin the bin
     * @return the value of the given bin.
     */
    double getValue(Bin bin);

    double getMaxValue();

    double getActiveMaxValue();

    double getSumValue();

    double getActiveSumValue();
}
