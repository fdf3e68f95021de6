/*
 * Builds a six-row sales frame and checks what AggregateDataFrame yields: a single whole-frame row
 * of many aggregations, then cuboids reached by drilling down and up, slicing, dicing, collapsing,
 * ordering, pivoting and combining. Each test starts from a fresh frame() and aggregates it. It
 * reads cells by group row and by column name, which for an aggregation is its getName(). byGroup
 * turns a drilled result into sorted text, so the assertions do not depend on the hash order of
 * groups. The last test uses a row-major frame of records to check what a cuboid's group yields
 * after its frame changes.
 */
package com.daltevex.molap.aggregates;

import static com.daltevex.molap.TestLists.list;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cube.UnivariateStatistics;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.ComposedFramesTest.Field;
import com.daltevex.molap.dataframe.ComposedFramesTest.Rec;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.dataframe.RowMajorDataFrame;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.daltevex.molap.dataframe.ComposedFramesTest.AGE;
import static com.daltevex.molap.dataframe.ComposedFramesTest.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Aggregate a frame; drill down and up; slice, dice, collapse; order, pivot, combine.
 * Groups: North 10, 5, 30 (kinds a, b, a); South 20, 2.5 (b, a); East one null Sales (a).
 */
public class AggregateDataFrameTest {

    /**
     * Row 3 (East) is the only row with a null Sales, so East's sums and means come out null and
     * its counts 0. Its Weight of 3 is still set, which is why the frame's weights add up to 10.
     */
    static DataFrame<Integer, Object, Object> frame() {
        return new DefaultDataFrameFactory().fromColumnSeries(
                SeriesFactory.create("Region", new Object[] {"North", "South", "North", "East", "South", "North"}),
                SeriesFactory.create("Kind", new Object[] {"a", "b", "b", "a", "a", "a"}),
                SeriesFactory.create("Sales", new Object[] {10.0, 20.0, 5.0, null, 2.5, 30.0}),
                SeriesFactory.create("Weight", new Object[] {1.0, 2.0, 1.0, 3.0, 2.0, 1.0}));
    }

    /**
     * The values of one column by group, keyed by the given dimension columns joined with "/"; the
     * group order of a drilled cuboid follows hashing, so it is not asserted here.
     */
    static String byGroup(DataFrame<Group, String, Object> frame, String column, String... dimensions) {
        // A TreeMap sorts the keys ("ALL" before "East" before "North" before "South"), so any
        // group order gives the same text.
        final Map<String, Object> values = new TreeMap<String, Object>();
        for (Group group : frame.rows()) {
            final List<String> key = new ArrayList<String>();
            for (String dimension : dimensions) {
                // String.valueOf turns a null cell or the Cuboid.ALL marker into key text instead
                // of failing.
                key.add(String.valueOf(frame.getValueAt(group, dimension)));
            }
            // Two groups with the same key text would overwrite each other, so callers pass
            // dimensions that give each group its own key.
            values.put(String.join("/", key), frame.getValueAt(group, column));
        }
        return values.toString();
    }

    /**
     * Reads row 0, the only row while the frame is not drilled, in the column named after the
     * aggregation. A fresh aggregation built the same way has the same name, so it finds the
     * column of an earlier one.
     */
    static Object value(AggregateDataFrame<Object> frame, Aggregation aggregation) {
        return frame.getValueAt(frame.getRowKey(0), aggregation.getName());
    }

    @Test
    public void aggregateFrame() {
        final DataFrame<Integer, Object, Object> f = frame();
        final Aggregation sum = f.getSum("Sales"), count = f.getCount("Sales"), min = f.getMin("Sales"),
                max = f.getMax("Sales"), mean = f.getMean("Sales"), variance = f.getVariance("Sales"),
                byPopulation = f.getVarianceByPopulation("Sales", "Weight").as("ByPopulation"),
                stdDev = f.getStdDev("Sales"), median = f.getMedian("Sales"), first = f.getFirst("Region"),
                constant = f.getConstant(7), distinct = f.getCountDistinct("Sales"),
                distinctWithNull = f.getCountDistinctWithNull("Sales"), statistics = f.getUnivariateStatistics("Sales"),
                weightedSum = f.getWeightedSum("Weight", "Sales"), weightedMean = f.getWeightedMean("Sales", "Weight"),
                plus = sum.add(count).as("Plus"), minus = sum.substract(max), times = mean.multiply(count),
                ratio = sum.divide(count);
        final AggregateDataFrame<Object> a = f.aggregate(sum, count, min, max, mean, variance, byPopulation, stdDev,
                median, first, constant, distinct, distinctWithNull, statistics, weightedSum, weightedMean, plus, minus,
                times, ratio);

        // Without a drill-down there is a single group and no dimension column, so the 20
        // aggregations give exactly 20 columns.
        assertEquals(1, a.getRowCount());
        assertEquals(20, a.getColumnCount());
        // 10 + 20 + 5 + 2.5 + 30; row 3's null is skipped, which also makes the count 5 (a Long)
        // and the mean 67.5 / 5 = 13.5.
        assertEquals(67.5, value(a, sum));
        assertEquals(5L, value(a, count));
        assertEquals(2.5, value(a, min));
        assertEquals(30.0, value(a, max));
        assertEquals(13.5, value(a, mean));
        // population variance: (100 + 400 + 25 + 6.25 + 900) / 5 - 13.5^2 = 286.25 - 182.25
        assertEquals(104.0, (Double) value(a, variance), 1e-9);
        // the same sum of squares over the 6 non-null weights: 1431.25 / 6 - 182.25
        assertEquals(56.291666666, (Double) value(a, byPopulation), 1e-8);
        assertEquals(Math.sqrt(104.0), (Double) value(a, stdDev), 1e-9);
        // The sorted non-null values 2.5, 5, 10, 20, 30 have 10 in the middle.
        assertEquals(10.0, value(a, median));
        // First takes the value of some row; the assertion accepts any region, so no row order is
        // assumed.
        assertTrue(Arrays.asList("North", "South", "East").contains(value(a, first)));
        assertEquals(7, value(a, constant));
        // Five distinct non-null sales; the variant with null counts the null as a sixth value,
        // and both come back as Integer rather than Long.
        assertEquals(5, value(a, distinct));
        assertEquals(6, value(a, distinctWithNull));
        assertEquals(13.5, ((UnivariateStatistics) value(a, statistics)).getMean(), 1e-9);
        // 1*10 + 2*20 + 1*5 + 2*2.5 + 1*30, over the sum of the weights 10
        assertEquals(90.0, value(a, weightedSum));
        assertEquals(9.0, value(a, weightedMean));
        // The combinations work on results: Plus is 67.5 + 5 = 72.5, minus 67.5 - 30 = 37.5, times
        // 13.5 * 5 = 67.5 and ratio 67.5 / 5 = 13.5. Plus is looked up by the name given with
        // as().
        assertEquals(72.5, a.getValueAt(a.getRowKey(0), "Plus"));
        assertEquals(37.5, value(a, minus));
        assertEquals(67.5, value(a, times));
        assertEquals(13.5, value(a, ratio));
    }

    @Test
    public void drillDownAndUp() {
        final DataFrame<Integer, Object, Object> f = frame();
        // Each region becomes one group with Region as an added column: North sums 10 + 5 + 30 =
        // 45 and South 20 + 2.5 = 22.5. East, whose only Sales is null, gets a null sum and a
        // count of 0.
        final AggregateDataFrame<Object> byRegion = f.aggregate(f.getSum("Sales"), f.getCount("Sales"), f.getFirst("Kind")).drillDown("Region");
        assertEquals("{East=null, North=45.0, South=22.5}", byGroup(byRegion, "Sum(Sales)", "Region"));
        assertEquals("{East=0, North=3, South=2}", byGroup(byRegion, "Count(Sales)", "Region"));
        // The slice keeps only East's group, whose single row gives First(Kind) "a".
        assertEquals("{East=a}", byGroup(byRegion.slice("East"), "First(Kind)", "Region"));

        // Drilling further splits each region by kind, so North's 45 becomes a 40 (10 + 30) and b
        // 5. Only the five pairs that occur in the data become groups, so there is no East/b.
        final AggregateDataFrame<Object> byKind = byRegion.drillDown("Kind");
        assertEquals("{East/a=null, North/a=40.0, North/b=5.0, South/a=2.5, South/b=20.0}",
                byGroup(byKind, "Sum(Sales)", "Region", "Kind"));
        // the regions' totals are now merged from their kinds
        final AggregateDataFrame<Object> up = byKind.drillUp();
        // Region plus the three aggregation columns; Kind is gone after drilling up.
        assertEquals(4, up.getColumnCount());
        assertEquals("{East=null, North=45.0, South=22.5}", byGroup(up, "Sum(Sales)", "Region"));
        // A second drill-up returns to the single whole-frame row, 67.5 again.
        assertEquals(67.5, value(up.drillUp(), f.getSum("Sales")));
    }

    @Test
    public void sliceDiceCollapse() {
        final DataFrame<Integer, Object, Object> f = frame();
        final AggregateDataFrame<Object> byRegion = f.aggregate(f.getSum("Sales")).drillDown("Region");
        // A slice keeps the group of one value of the last drilled dimension; a dice keeps the
        // groups whose value is in the set.
        assertEquals("{North=45.0}", byGroup(byRegion.slice("North"), "Sum(Sales)", "Region"));
        assertEquals("{East=null, North=45.0}",
                byGroup(byRegion.dice(new HashSet<Object>(Arrays.asList("North", "East"))), "Sum(Sales)", "Region"));
        // After drilling by Kind, slice("a") matches the Kind value, so it keeps every region's
        // kind-a group.
        assertEquals("{East/a=null, North/a=40.0, South/a=2.5}",
                byGroup(byRegion.drillDown("Kind").slice("a"), "Sum(Sales)", "Region", "Kind"));

        // Collapsing replaces Region by the shared Cuboid.ALL marker (assertSame checks the
        // instance), leaving one group with the whole total.
        final AggregateDataFrame<Object> collapsed = byRegion.collapse();
        assertEquals(1, collapsed.getRowCount());
        assertSame(Cuboid.ALL, collapsed.getValueAt(collapsed.getRowKey(0), "Region"));
        assertEquals(67.5, collapsed.getValueAt(collapsed.getRowKey(0), "Sum(Sales)"));
        // Drilling the collapsed frame by Kind sums across regions: a = 10 + 30 + 2.5 = 42.5
        // (East's null skipped) and b = 5 + 20 = 25.
        assertEquals("{ALL/a=42.5, ALL/b=25.0}", byGroup(collapsed.drillDown("Kind"), "Sum(Sales)", "Region", "Kind"));
    }

    /**
     * A sliced or diced cuboid holds only part of its parent's rows: the parent's totals must not
     * be merged from it.
     */
    @Test
    public void slicingLeavesTheParentTotals() {
        final DataFrame<Integer, Object, Object> f = frame();
        final AggregateDataFrame<Object> all = f.aggregate(f.getSum("Sales"));
        final AggregateDataFrame<Object> byRegion = all.drillDown("Region");
        // Only North survives the slice; the dice on kind b keeps North/b and South/b, so 2 rows.
        assertEquals(1, byRegion.slice("North").getRowCount());
        assertEquals(2, byRegion.drillDown("Kind").dice(new HashSet<Object>(Arrays.asList("b"))).getRowCount());
        // The whole-frame total and the region sums are the same as before the slice and the dice.
        assertEquals(67.5, value(all, f.getSum("Sales")));
        assertEquals("{East=null, North=45.0, South=22.5}", byGroup(byRegion, "Sum(Sales)", "Region"));
    }

    @Test
    public void orderPivotCombine() {
        final DataFrame<Integer, Object, Object> f = frame();
        final AggregateDataFrame<Object> all = f.aggregate(f.getSum("Sales"), f.getCount("Sales"));
        // Ordering by the count sorts groups ascending on it (East 0, South 2, North 3), and
        // rows() yields that order.
        final AggregateDataFrame<Object> ordered = all.drillDown("Region").order(f.getCount("Sales"));
        final List<Object> regions = new ArrayList<Object>();
        for (Group group : ordered.rows()) {
            regions.add(ordered.getValueAt(group, "Region"));
        }
        assertEquals(Arrays.asList("East", "South", "North"), regions);

        // The pivot turns each Kind value into a column holding Sum(Sales) and keeps Region as the
        // row dimension. East has no kind-b group and a null kind-a sum, so both its cells are
        // null.
        final AggregateDataFrame<Object> pivot = all.drillDown("Region", "Kind").pivot(f.getSum("Sales"));
        assertEquals(Arrays.asList("Region", "a", "b"), list(pivot.columns()));
        assertEquals("{East=null, North=40.0, South=2.5}", byGroup(pivot, "a", "Region"));
        assertEquals("{East=null, North=5.0, South=20.0}", byGroup(pivot, "b", "Region"));

        // on(...) queries both cuboids at once: one row per region with Kind ALL and one per kind
        // with Region ALL, 3 + 2 = 5 rows. Counts skip East's null, so ALL/a is 3.
        final AggregateDataFrame<Object> combined = all.on(all.drillDown("Region").getCuboid(), all.drillDown("Kind").getCuboid());
        assertEquals("{ALL/a=42.5, ALL/b=25.0, East/ALL=null, North/ALL=45.0, South/ALL=22.5}",
                byGroup(combined, "Sum(Sales)", "Region", "Kind"));
        assertEquals("{ALL/a=3, ALL/b=2, East/ALL=0, North/ALL=3, South/ALL=2}",
                byGroup(combined, "Count(Sales)", "Region", "Kind"));
        // what print() reads: a query of several cuboids has no single cuboid to type its dimensions
        assertEquals(Object.class, combined.getColumnClass("Region"));
        assertEquals(Object.class, combined.getColumn("Kind").getType());
    }

    /**
     * A pivot cell with no group (East has no kind b) is null, also when the pivoted cuboid has
     * been drilled further and its totals are merged from the finer cuboid.
     */
    @Test
    public void missingPivotCellIsNull() {
        final DataFrame<Integer, Object, Object> f = frame();
        final AggregateDataFrame<Object> byKind = f.aggregate(f.getSum("Sales")).drillDown("Region", "Kind");
        // Each Region/Kind group holds a single Weight value (North/a rows 0 and 5 both weigh
        // 1.0), so drilling by Weight still gives 5 groups.
        assertEquals(5, byKind.drillDown("Weight").getRowCount());
        assertEquals("{East=null, North=5.0, South=20.0}", byGroup(byKind.pivot(f.getSum("Sales")), "b", "Region"));
        // The same null holds for Max, not only for Sum.
        assertEquals("{East=null, North=5.0, South=20.0}", byGroup(byKind.pivot(f.getMax("Sales")), "b", "Region"));
    }

    /** A cuboid's rows of a group follow a change of the frame, also when they were read before. */
    @Test
    public void cuboidRowsFollowAChangedFrame() {
        final Rec ann = new Rec("ann", 30), bob = new Rec("bob", 40);
        final RowMajorDataFrame<Rec, Field, Object> rows = new RowMajorDataFrame<Rec, Field, Object>(NAME, AGE);
        rows.addRow(ann);
        // With one row there is a single group, ann's.
        final Cuboid byName = rows.aggregate(rows.getSum(AGE)).drillDown(NAME).getCuboid();
        final Group annGroup = byName.getGroups().iterator().next();
        assertEquals(Arrays.asList(ann), list(byName.getRows(annGroup)));
        // Inserting bob at index 0 moves ann to position 1, yet the group read earlier still
        // yields ann, not the row now at ann's old position. bob's own name puts it in a different
        // group.
        rows.addRow(0, bob);
        assertEquals(Arrays.asList(ann), list(byName.getRows(annGroup)));
    }
}
