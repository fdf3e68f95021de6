/*
 * Tests element-wise arithmetic between series and with a constant, statistics over a series, and
 * head and tail slices. Series are made from Object arrays, Integer arrays and double arrays with
 * optional validity flags. Cells are matched by integer key, so series of different lengths
 * combine over their keys. Null or invalid cells have their own rules for each operation.
 */
package com.daltevex.molap.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SeriesArithmeticAndStatisticsTest {

    @Test
    public void seriesArithmeticAndStatistics() {
        // The null third cell of a is the case each operation below has to handle.
        Series<Integer, Object> a = SeriesFactory.create("a", new Object[] {2, 4, null});
        Series<Integer, Object> b = SeriesFactory.create("b", new Object[] {1, 2, 8});

        // The result name joins the operand names with the operator, and each cell becomes a
        // double a[i]+b[i].
        Series<Integer, Double> sum = a.add(b);
        assertEquals("a+b", sum.getName());
        assertEquals(3, sum.size());
        assertEquals(3.0, sum.get(0), 0);
        assertEquals(6.0, sum.get(1), 0);
        assertEquals(8.0, sum.get(2), 0); // add alone counts null as zero
        // Unlike add, subtract, multiply, divide and pow give null where a cell is null: 2-1=1 at
        // key 0, but nothing at key 2.
        assertEquals(1.0, a.subtract(b).get(0), 0);
        assertNull(a.subtract(b).get(2));
        assertEquals(8.0, a.multiply(b).get(1), 0);
        assertNull(a.multiply(b).get(2));
        assertEquals(2.0, a.divide(b).get(1), 0);
        assertNull(a.divide(b).get(2));
        assertEquals(16.0, a.pow(2.0).get(1), 0);
        assertNull(a.pow(2.0).get(2));

        // Statistics skip null cells, giving min 2, max 4, sum 2+4=6 and count 2, so the mean is
        // 6/2=3 rather than 6/3.
        assertEquals(2, a.min());
        assertEquals(4, a.max());
        assertEquals(6.0, a.sum(), 0);
        assertEquals(Integer.valueOf(2), a.count());
        assertEquals(3.0, a.mean(), 0);

        Series<Integer, Object> head = b.head(2);
        assertEquals(2, head.size());
        assertEquals(1, head.get(0));
        assertEquals(2, head.get(1));
        // tail keeps the last n cells under their original keys 1 and 2, so key 0 reads null
        // instead of the first value.
        Series<Integer, Object> tail = b.tail(2);
        assertEquals(2, tail.size());
        assertEquals(2, tail.get(1));
        assertEquals(8, tail.get(2));
        assertNull(tail.get(0));
    }

    @Test
    public void arithmeticOverDifferentKeySets() {
        Series<Integer, Object> shortOne = SeriesFactory.create("s", new Object[] {1.5});
        Series<Integer, Object> longOne = SeriesFactory.create("l", new Object[] {2.0, 3.0});

        // Addition runs over the union of keys and counts a missing side as zero: key 0 gives
        // 1.5+2.0=3.5 and key 1 gives 0+3.0.
        Series<Integer, Double> sum = shortOne.add(longOne);
        assertEquals(2, sum.size());
        assertEquals(3.5, sum.get(0), 0);
        assertEquals(3.0, sum.get(1), 0);
        // Subtraction gives null at a key that only one side holds.
        assertNull(longOne.subtract(shortOne).get(1));

        Series<Integer, Integer> ints = SeriesFactory.create(new Integer[] {5});
        Series<Integer, Double> doubles = SeriesFactory.createDouble(new double[] {1.0, 2.0}, null);
        // Reading a key past the end gives null for Integer-backed and double-backed series alike.
        assertNull(ints.get(1));
        assertNull(doubles.get(2));
    }

    @Test
    public void headAndTailOfPrimitiveSeries() {
        // The middle null must stay null in the head and not turn into 0.
        Series<Integer, Integer> ints = SeriesFactory.create(new Integer[] {7, null, 9});
        Series<Integer, Integer> intHead = ints.head(2);
        assertEquals(2, intHead.size());
        assertEquals(7, (int) intHead.get(0));
        assertNull(intHead.get(1));
        Series<Integer, Integer> intTail = ints.tail(1);
        assertEquals(1, intTail.size());
        assertEquals(9, (int) intTail.get(2));

        Series<Integer, Double> doubles = SeriesFactory.createDouble(new double[] {0.5, 1.5, 2.5}, null);
        assertEquals(0.5, doubles.head(1).get(0), 0);
        Series<Integer, Double> doubleTail = doubles.tail(2);
        assertEquals(2, doubleTail.size());
        assertEquals(1.5, doubleTail.get(1), 0);
        assertEquals(2.5, doubleTail.get(2), 0);
    }

    @Test
    public void createDoubleHonoursValidFlags() {
        // A false flag marks key 1 as missing, so it reads null and is left out of the count (3)
        // and the sum (1.5+4.0+8.0=13.5).
        Series<Integer, Double> doubles = SeriesFactory.createDouble(new double[] {1.5, 2.0, 4.0, 8.0}, new boolean[] {true, false, true, true});
        assertNull(doubles.get(1));
        assertEquals(Integer.valueOf(3), doubles.count());
        assertEquals(13.5, doubles.sum(), 0);
    }

    @Test
    public void tailOfAHeadReadsItsOwnCells() {
        // head(3) holds keys 0 to 2, and tail(1) of it keeps key 2, which must read the third
        // source value (4.0, 3, "c") for each of the three storage kinds.
        assertEquals(4.0, SeriesFactory.createDouble(new double[] {1.5, 2.0, 4.0, 8.0}, null).head(3).tail(1).get(2), 0);
        assertEquals(3, SeriesFactory.create(new Integer[] {1, 2, 3, 4}).head(3).tail(1).get(2).intValue());
        assertEquals("c", SeriesFactory.create("s", new Object[] {"a", "b", "c", "d"}).head(3).tail(1).get(2));
    }

    @Test
    public void statisticsWithoutValues() {
        // A series with only nulls has a count and sum of zero, while mean, min and max have no
        // value and return null.
        Series<Integer, Object> empty = SeriesFactory.create("e", new Object[] {null, null});

        assertEquals(Integer.valueOf(0), empty.count());
        assertEquals(0.0, empty.sum(), 0);
        assertNull(empty.mean());
        assertNull(empty.min());
        assertNull(empty.max());
    }
}
