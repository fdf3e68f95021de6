/*
 * Counts rows per bin. add raises the bin's count, starting at 1, and remove lowers it, dropping
 * the bin entirely once it would reach zero. Every row contributes exactly 1 to the group sums.
 */
package com.daltevex.molap.subset;

import gnu.trove.map.TObjectDoubleMap;

public class DefaultReducer<Row, Bin> implements Reducer<Row, Bin> {

    private static Number one = 1;

    @Override
    public double add(final TObjectDoubleMap<Bin> map, final Bin bin, final Row index) {
        return map.adjustOrPutValue(bin, 1, 1);
    }

    @Override
    public double remove(final TObjectDoubleMap<Bin> map, final Bin bin, final Row index) {
        // A count of 3 becomes 2 and 2 is returned; a count of 1 removes the entry and returns 0,
        // so empty bins do not linger in the map.
        if (map.get(bin) > 1) {
            map.adjustValue(bin, -1);
            return map.get(bin);
        } else {
            map.remove(bin);
            return 0;
        }
    }
    
    @Override
    public Number getNumber(Row index) {
        return one;
    }
    
}
