/*
 * Tests a subset frame that lays filterable dimensions (categorical, ordinal, distribution and
 * items) over a six-row frame. A dimension's densities, bins and groups are reduced by every other
 * dimension's filter but not by its own. The rows hidden by all dimensions together are written
 * into one shared filter, whose listeners see only the rows whose state changed. Selection
 * densities come from a separate selection. reset clears every dimension, and groups built from
 * reducers follow the active rows.
 */
package com.daltevex.molap.subset;

import com.daltevex.filter.FilterEvent;
import com.daltevex.filter.FilterListener;
import com.daltevex.filter.SimpleFilter;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.series.SeriesFactory;
import com.daltevex.selection.implementation.NullSelection;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Dimensions of a SubsetDataFrame, each reduced by another one.
 */
public class SubsetDataFrameTest {
    //  row:   0    1    2     3    4    5
    //  cat:   a    b    a     c    a    b
    //  num:   1    5    10    3    7    12
    //  date:  100  500  1000  300  700  1200 (ms)
    //  name:  x    m    d     q    b    z
    private final DataFrame<Integer, Object, Object> frame = new DefaultDataFrameFactory().fromColumnSeries(
            SeriesFactory.create("cat", new Object[]{"a", "b", "a", "c", "a", "b"}),
            SeriesFactory.create("num", new Object[]{1, 5, 10, 3, 7, 12}),
            SeriesFactory.create("date", new Object[]{new Date(100), new Date(500), new Date(1000), new Date(300), new Date(700), new Date(1200)}),
            SeriesFactory.create("name", new Object[]{"x", "m", "d", "q", "b", "z"}));
    /**
     * The subset writes the combined result of all dimensions into this filter, so it holds
     * exactly the hidden rows.
     */
    private final SimpleFilter<Integer> filter = new SimpleFilter<>();
    /**
     * The selection that supplies rows for selection densities.
     */
    private final NullSelection<Integer> selection = new NullSelection<>();
    /**
     * JUnit makes a new test instance for each test, so every test starts with fresh, unfiltered
     * fields.
     */
    private final SubsetDataFrame<Integer, Object, Object> subset = new SubsetDataFrame<>(frame, filter, selection);

    /**
     * Copies and sorts the row keys, so assertions do not depend on the iteration order of the
     * subset or of filter events.
     */
    private static List<Integer> sorted(Iterable<Integer> rows) {
        List<Integer> list = new ArrayList<>();
        for (Integer row : rows) {
            list.add(row);
        }
        Collections.sort(list);
        return list;
    }

    private List<Integer> rows() {
        return sorted(subset.rows());
    }

    @Test
    public void categoricalSubset() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        // Keeps the rows of "a": 0, 2 and 4.
        cat.filterExact("a");
        assertEquals(Arrays.asList(0, 2, 4), rows());
        // The range [4, 12] includes 12 and passes num 5, 10, 7 and 12 (rows 1, 2, 4 and 5);
        // combined with cat, only rows 2 and 4 remain.
        num.filterRange(4, 12);
        assertEquals(Arrays.asList(2, 4), rows());
        // cat is reduced by num only: row 0 of a and row 3 of c are out
        assertEquals(3.0, cat.getDensity("a"), 0);
        // Of a's rows 0, 2 and 4, only 2 and 4 pass num.
        assertEquals(2.0, cat.getActiveDensity("a"), 0);
        assertEquals(1.0, cat.getFilterDensity("a"), 0);
        // c's only row, 3, has num 3, which lies below 4.
        assertEquals(0.0, cat.getActiveDensity("c"), 0);
        // Active bins are those with a nonzero active density: a, and b through rows 1 and 5.
        assertEquals(Arrays.asList("a", "b"), cat.getActiveBins());
        // With rows 0, 1 and 4 selected, a counts rows 0 and 4 and b counts row 1; row 0 counts
        // although num hides it.
        selection.setSelectedElements(0, 1, 4);
        assertEquals(2.0, cat.getSelectionDensity("a"), 0);
        assertEquals(1.0, cat.getSelectionDensity("b"), 0);
        // Inverted, cat keeps the rows outside a (1, 3 and 5), and num then drops row 3.
        cat.setInverseFilter(true);
        assertEquals(Arrays.asList(1, 5), rows());
        cat.setInverseFilter(false);
        // Clearing cat's filter leaves num's rows 1, 2, 4 and 5.
        cat.filterAll();
        assertEquals(Arrays.asList(1, 2, 4, 5), rows());
        subset.reset();
        assertEquals(6, subset.getRowCount());
    }

    @Test
    public void inverseFilterOfSeveralBinsKeepsTheOtherBins() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        // Inverting two bins keeps only rows outside both: row 3, of bin c.
        cat.filterExact("a", "b");
        cat.setInverseFilter(true);
        assertEquals(Arrays.asList(3), rows());
    }

    @Test
    public void filterHearsTheRowsThatChange() {
        // Records each change as the sorted list of affected rows.
        final List<List<Integer>> events = new ArrayList<>();
        filter.addFilterListener(new FilterListener<Integer>() {
            public void filterChanged(FilterEvent<Integer> e) {
                events.add(sorted(e.getAffected()));
            }
        });
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        // Hiding non-a rows gives the first event: 1, 3 and 5.
        cat.filterExact("a");
        // Among a's rows, only row 0 (num 1) is newly hidden, so row 3, already hidden, is not
        // reported again.
        num.filterRange(4, 12);
        // Clearing cat shows rows 1 and 5 again, while row 3 stays hidden by num.
        cat.filterAll();
        // The same range again changes no row, so no event is recorded and the list keeps three
        // entries.
        num.filterRange(4, 12);
        assertEquals(Arrays.asList(Arrays.asList(1, 3, 5), Arrays.asList(0), Arrays.asList(1, 5)), events);
        assertTrue(filter.isFiltered(3));
        assertFalse(filter.isFiltered(1));
        // reset shows rows 0 and 3 again as a fourth event, after which nothing is filtered.
        subset.reset();
        assertEquals(Arrays.asList(0, 3), events.get(3));
        assertFalse(filter.isActive());
    }

    @Test
    public void ordinalSubset() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        num.filterRange(4, 12);
        assertEquals(Arrays.asList(1, 2, 4, 5), rows());
        assertEquals(2.0, cat.getActiveDensity("a"), 0);
        assertEquals(0.0, cat.getActiveDensity("c"), 0);
        // Bounds given high to low select the outside of the range: values below 3 or above 10,
        // here 1 and 12 (rows 0 and 5); 3 and 10 themselves are dropped.
        num.filterRange(10, 3);
        assertEquals(Arrays.asList(0, 5), rows());
        num.filterAll();
        assertEquals(6, subset.getRowCount());
    }

    @Test
    public void datesAndStringsBothWaysRound() {
        OrdinalDimension<Integer, Object, Object> date = subset.getOrdinalDimension("date");
        OrdinalDimension<Integer, Object, Object> name = subset.getOrdinalDimension("name");
        // Reversed dates keep times outside 300 to 1000: 100 and 1200, rows 0 and 5.
        date.filterRange(new Date(1000), new Date(300));
        assertEquals(Arrays.asList(0, 5), rows());
        // Long milliseconds work as bounds on a Date column: 300 to 700 keeps 500, 300 and 700.
        date.filterRange(300L, 700L);
        assertEquals(Arrays.asList(1, 3, 4), rows());
        date.filterRange(new Date(300), new Date(1000));
        assertEquals(Arrays.asList(1, 2, 3, 4), rows());
        // "c" to "y" passes m, d, q and x, but the date filter still in force removes row 0 (x),
        // leaving rows 1, 2 and 3.
        name.filterRange("c", "y");
        assertEquals(Arrays.asList(1, 2, 3), rows());
        // Reversed, names below "c" or above "y" pass (b and z), and the date filter drops row 5
        // (z at 1200).
        name.filterRange("y", "c");
        assertEquals(Arrays.asList(4), rows());
    }

    @Test
    public void distributionSubset() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        DistributionDimension<Integer, Object, Integer> dist = subset.getDistributionDimension("num", new FixedDistributionStrategy<Integer, Object, Object>(4, 0, 12));
        // bins 3 wide: 1 -> 0, 5 and 3 -> 1, 7 -> 2, 10 and 12 -> 3
        assertEquals(Arrays.asList(0, 1, 2, 3), dist.getBins());
        assertEquals(2.0, dist.getDensity(1), 0);
        // Bin 1 spans 3 to 6.
        assertEquals(3.0, dist.getBinStartValue(1), 0);
        assertEquals(6.0, dist.getBinEndValue(1), 0);
        // Rows of a have num 1, 10 and 7, so bin 1 is empty and bin 3 holds only the 10.
        cat.filterExact("a");
        assertEquals(0.0, dist.getActiveDensity(1), 0);
        assertEquals(1.0, dist.getActiveDensity(3), 0);
        cat.filterAll();
        // Bin 3 keeps num 10 and 12, rows 2 and 5; as seen from cat, b keeps row 5 and c loses row
        // 3.
        dist.filterExact(3);
        assertEquals(Arrays.asList(2, 5), rows());
        assertEquals(1.0, cat.getActiveDensity("b"), 0);
        assertEquals(0.0, cat.getActiveDensity("c"), 0);
    }

    @Test
    public void genedataDistribution() {
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        // central 6, width 5: bins (-1.5, 3.5], (3.5, 8.5], (8.5, 13.5]
        DistributionDimension<Integer, Object, Integer> dist = subset.getDistributionDimension("num",
                new GenedataDistributionStrategy<Integer, Object, Object>(new Number[]{1, 3, 5, 7, 10, 12}, 6.0, 5.0));
        // Bin 0 holds 1 and 3, bin 1 holds 5 and 7, and bin 2 holds 10 and 12.
        assertEquals(Arrays.asList(0, 1, 2), dist.getBins());
        assertEquals(3.5, dist.getBinStartValue(1), 1e-9);
        assertEquals(8.5, dist.getBinEndValue(1), 1e-9);
        // num hides rows 0 and 3 (values 1 and 3), which empties bin 0, while bin 1 keeps 5 and 7.
        num.filterRange(4, 12);
        assertEquals(0.0, dist.getActiveDensity(0), 0);
        assertEquals(2.0, dist.getActiveDensity(1), 0);
        // Bin 1 selects rows 1 and 4 (num 5 and 7), which num also passes.
        dist.filterExact(1);
        assertEquals(Arrays.asList(1, 4), rows());
    }

    @Test
    public void genedataValueOnABinEndStaysInTheLowerBin() {
        // central 5, width 3: bins (0.5, 3.5], (3.5, 6.5], (6.5, 9.5], (9.5, 12.5]
        Number[] scores = {1.0, 2.5, 4.0, 5.5, 7.0, 8.0, 9.5, 11.0};
        GenedataDistributionStrategy<Integer, Object, Object> strategy = new GenedataDistributionStrategy<>(scores, 5.0, 3.0);
        // Bin 0 holds 1.0 and 2.5, bin 1 holds 4.0 and 5.5, bin 2 holds 7.0, 8.0 and 9.5, and bin
        // 3 holds 11.0.
        assertEquals(Arrays.asList(2, 2, 3, 1), Arrays.asList(strategy.getCountAtBin(0), strategy.getCountAtBin(1), strategy.getCountAtBin(2), strategy.getCountAtBin(3)));
        // 9.5 equals the upper end of bin 2, and bins are closed at the top, so it goes to bin 2
        // and not bin 3.
        assertEquals(2, strategy.getBin(9.5));
        // 9.5 lies exactly one width past the end of bin 1, so it is counted in bin 2
        GenedataDistributionStrategy<Integer, Object, Object> skipping = new GenedataDistributionStrategy<>(new Number[]{2.0, 9.5}, 5.0, 3.0);
        assertEquals(1, skipping.getCountAtBin(2));
    }

    @Test
    public void genedataLastBinPopulationAndRangeOfArrays() {
        // central 1, width 2: bins (0, 2] with 1 and (4, 6] with 3 values
        GenedataDistributionStrategy<Integer, Object, Object> strategy = new GenedataDistributionStrategy<>(new Number[]{1, 5, 5, 5}, 1.0, 2.0);
        // The maximum population is the largest bin count: the three 5s.
        assertEquals(3, strategy.getMaxPopulation());
        // Range takes the minimum and maximum of an unsorted array.
        GenedataDistributionStrategy.Range range = new GenedataDistributionStrategy.Range(new double[]{3, 1, 2});
        assertEquals(1.0, range.getMin(), 0);
        assertEquals(3.0, range.getMax(), 0);
    }

    @Test
    public void dimensionsThatFilterNothingKeepEveryRow() {
        // Creates a dimension without filtering on it.
        subset.getCategoricalDimension("cat");
        // Both ways of recomputing the combined filter, with arrays and with hash sets, must keep
        // all six rows when no dimension filters.
        subset.updateFiltersUsingArrays();
        assertEquals(6, subset.getRowCount());
        subset.updateFiltersUsingTHashSet();
        assertEquals(6, subset.getRowCount());
    }

    @Test
    public void distributionCreatedUnderAFilterCountsOnlyActiveRows() {
        subset.getCategoricalDimension("cat").filterExact("a");
        // Rows of a have num 1, 10 and 7, which fall in bins 0, 3 and 2; a dimension built
        // afterwards must already count only those.
        DistributionDimension<Integer, Object, Integer> dist = subset.getDistributionDimension("num", new FixedDistributionStrategy<Integer, Object, Object>(4, 0, 12));
        assertEquals(0.0, dist.getActiveDensity(1), 0);
        assertEquals(Arrays.asList(0, 2, 3), dist.getActiveBins());
    }

    @Test
    public void fixedStrategyPutsOutOfRangeValuesInSentinelBins() {
        // [2, 10] in bins 2 wide: 1 -> -1, 12 -> -2, 10 (the maximum) -> 3
        DistributionDimension<Integer, Object, Integer> dist = subset.getDistributionDimension("num", new FixedDistributionStrategy<Integer, Object, Object>(4, 2, 10));
        // The sentinel bins -2 and -1 sort before the regular bins.
        assertEquals(Arrays.asList(-2, -1, 0, 1, 2, 3), dist.getBins());
        dist.filterExact(3);
        // Only num 10 falls in bin 3, so only row 2 remains.
        assertEquals(Arrays.asList(2), rows());
    }

    @Test
    public void itemsFilterAndGroups() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        // One group counts rows per cat bin, and the other sums num per bin.
        Group<Integer, Object> count = cat.getGroup(new DefaultReducer<Integer, Object>());
        Group<Integer, Object> sum = cat.getGroup(new SumReducer<Integer, Object>(frame.getColumn("num")));
        // The items dimension hides rows 0 and 1 directly, by key rather than by value.
        subset.getItemsDimension().getFilter().setFiltered(Arrays.asList(0, 1), Collections.<Integer>emptyList(), null);
        assertEquals(Arrays.asList(2, 3, 4, 5), rows());
        // a keeps rows 2 and 4, giving a count of 2 and a sum of 10+7=17; b keeps row 5, giving
        // 12.
        assertEquals(2.0, count.getValue("a"), 0);
        assertEquals(17.0, sum.getValue("a"), 0);
        assertEquals(12.0, sum.getValue("b"), 0);
        // The sum over all rows is 1+5+10+3+7+12=38, and the active sum leaves out rows 0 and 1:
        // 38-1-5=32.
        assertEquals(38.0, sum.getSumValue(), 0);
        assertEquals(32.0, sum.getActiveSumValue(), 0);
        // num also hides row 3 (num 3), so c's count drops to 0 and the active sum to 32-3=29.
        num.filterRange(4, 12);
        assertEquals(0.0, count.getValue("c"), 0);
        assertEquals(29.0, sum.getActiveSumValue(), 0);
        // reset clears the items filter too, so a is back to 3 rows with a sum of 1+10+7=18.
        subset.reset();
        assertFalse(subset.getItemsDimension().getFilter().isActive());
        assertEquals(3.0, count.getValue("a"), 0);
        assertEquals(18.0, sum.getValue("a"), 0);
        assertEquals(6, subset.getRowCount());
    }

    @Test
    public void activeMaximumAfterAChangeThatRemovesAndAdds() {
        // Costs by department: ops has 10 and 15, dev has 20, 30 and 25, and hr has 5 and 8.
        DataFrame<Integer, Object, Object> costs = new DefaultDataFrameFactory().fromColumnSeries(
                SeriesFactory.create("Dept", new Object[]{"ops", "dev", "dev", "hr", "ops", "dev", "hr"}),
                SeriesFactory.create("Cost", new Object[]{10, 20, 30, 5, 15, 25, 8}));
        SubsetDataFrame<Integer, Object, Object> costSubset = new SubsetDataFrame<>(costs, new SimpleFilter<Integer>());
        Group<Integer, Object> sum = costSubset.getCategoricalDimension("Dept").getGroup(new SumReducer<Integer, Object>(costs.getColumn("Cost")));
        // Hiding rows 1 and 6 leaves dev 30+25=55, ops 25 and hr 5, so the maximum is 55.
        costSubset.getItemsDimension().getFilter().setFiltered(Arrays.asList(1, 6), Collections.<Integer>emptyList(), null);
        assertEquals(55.0, sum.getActiveMaxValue(), 0);
        // Row 2 is hidden as well, leaving dev with only 25, level with ops; hr stays below with
        // 5, or 13 if row 6 is shown again, so the maximum must be recomputed down to 25 rather
        // than kept at 55.
        costSubset.getItemsDimension().getFilter().setFiltered(Arrays.asList(2), Arrays.asList(6), null);
        assertEquals(25.0, sum.getActiveMaxValue(), 0);
    }

    @Test
    public void rowsOfABinWithoutAFilter() {
        // Built without a filter or a selection, the dimensions still restrict each other's rows.
        SubsetDataFrame<Integer, Object, Object> unfiltered = new SubsetDataFrame<>(frame);
        CategoricalDimension<Integer, Object, Object> cat = unfiltered.getCategoricalDimension("cat");
        assertEquals(Arrays.asList(0, 2, 4), sorted(cat.getRows("a")));
        unfiltered.getOrdinalDimension("num").filterRange(4, 12);
        // num hides row 0 (num 1), so a keeps rows 2 and 4.
        assertEquals(Arrays.asList(2, 4), sorted(cat.getRows("a")));
    }

    @Test
    public void groupCreatedUnderAFilterCountsOnlyActiveRows() {
        CategoricalDimension<Integer, Object, Object> cat = subset.getCategoricalDimension("cat");
        OrdinalDimension<Integer, Object, Object> num = subset.getOrdinalDimension("num");
        num.filterRange(4, 12);
        // A group built while num hides rows 0 and 3 must start with a at 2 and c at 0, and after
        // filterAll it must follow the change back to 3 and 1.
        Group<Integer, Object> count = cat.getGroup(new DefaultReducer<Integer, Object>());
        assertEquals(2.0, count.getValue("a"), 0);
        assertEquals(0.0, count.getValue("c"), 0);
        num.filterAll();
        assertEquals(3.0, count.getValue("a"), 0);
        assertEquals(1.0, count.getValue("c"), 0);
    }
}
