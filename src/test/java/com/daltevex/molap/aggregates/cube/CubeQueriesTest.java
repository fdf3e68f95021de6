/*
 * Builds an InMemoryCube over the same six-row frame and checks its Query API. One test reads a
 * query of eleven aggregations drilled by Region, group by group, through getValue. The other
 * checks setDice on a query over one cuboid and on a pivot. Results are read through getGroups and
 * getAggregations, and regions() takes each group's first path element.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DefaultDataFrameFactory;
import com.daltevex.molap.series.SeriesFactory;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static org.junit.Assert.assertEquals;

/**
 * The InMemoryCube query API. Groups: North rows 0, 2, 5 (10, 5, 30); South rows 1, 4 (20,
 * 2.5); East row 3 (null).
 */
public class CubeQueriesTest {

    private static DataFrame<Integer, Object, Object> frame() {
        return new DefaultDataFrameFactory().fromColumnSeries(
                SeriesFactory.create("Region", new Object[] {"North", "South", "North", "East", "South", "North"}),
                SeriesFactory.create("Kind", new Object[] {"a", "b", "b", "a", "a", "a"}),
                SeriesFactory.create("Sales", new Object[] {10.0, 20.0, 5.0, null, 2.5, 30.0}),
                SeriesFactory.create("Weight", new Object[] {1.0, 2.0, 1.0, 3.0, 2.0, 1.0}));
    }

    private static List<Object> regions(Query query) {
        final List<Object> regions = new ArrayList<Object>();
        for (Group group : query.getGroups()) {
            // Path position 0 holds the Region value, since Region is the first drilled dimension
            // in both queries.
            regions.add(group.getPath(0));
        }
        return regions;
    }

    @Test
    public void cubeQueries() {
        final InMemoryCube cube = new InMemoryCube(frame());
        // The row key is the frame's integer index, so the filter keeps rows 0, 2 and 4; East's
        // row 3 is odd.
        final DistributiveStatistics.RowFilter evenRows = row -> (Integer) row % 2 == 0;
        final Query query = cube.query(cube.getSum("Sales", evenRows).as("Even"), cube.getSum("Sales"),
                cube.getCount("Sales"), cube.getMin("Sales"), cube.getMax("Sales"), cube.getMean("Sales"),
                cube.getVariance("Sales"), cube.getVariance("Sales", "Weight").as("ByPopulation"),
                cube.getStdDev("Sales"), cube.getCountDistinct("Kind"), cube.getCountDistinctWithNull("Sales"))
                .drillDown("Region");

        final Map<Object, List<Object>> values = new TreeMap<Object, List<Object>>();
        for (Group group : query.getGroups()) {
            final List<Object> row = new ArrayList<Object>();
            // Values come in the order the aggregations were passed to query(), which the expected
            // lists follow.
            for (Aggregation aggregation : query.getAggregations()) {
                final Object value = query.getValue(group, aggregation);
                // rounded to 4 places, so the variances compare as text
                row.add(value instanceof Double ? Math.round((Double) value * 1e4) / 1e4 : value);
            }
            // Keyed by the group's last path element, the region here; the TreeMap keeps the
            // regions sorted by name.
            values.put(group.getLast(), row);
        }
        // North: even rows 0 and 2 give 15; variance 1025 / 3 - 15^2 = 116.6667; all 3 weights set
        assertEquals("[15.0, 45.0, 3, 5.0, 30.0, 15.0, 116.6667, 116.6667, 10.8012, 2, 3]", values.get("North").toString());
        // South: even row 4 gives 2.5; variance 406.25 / 2 - 11.25^2 = 76.5625
        assertEquals("[2.5, 22.5, 2, 2.5, 20.0, 11.25, 76.5625, 76.5625, 8.75, 2, 2]", values.get("South").toString());
        // East has only a null sale, so every Sales statistic is null and the count 0. Its one
        // kind "a" and its one null each count as a single distinct value.
        assertEquals("[null, null, 0, null, null, null, null, null, null, 1, 1]", values.get("East").toString());
        assertEquals(3, query.asDataFrame(true).getRowCount());
    }

    /** setDice keeps the diced groups of a query over a given cuboid and of a pivot, read before or after. */
    @Test
    public void setDiceKeepsOnlyTheDicedGroups() {
        final InMemoryCube cube = new InMemoryCube(frame());
        final Aggregation sum = cube.getSum("Sales");
        // The CuboidQuery reuses the cuboid of a Region drill-down, so its groups are the three
        // regions.
        final Query byRegion = new CuboidQuery(cube.query(sum).drillDown("Region").getCuboid(), sum);
        assertEquals(3, byRegion.getGroups().size());
        // Dicing after the groups were read still narrows them. They are compared as sets because
        // group order is not fixed.
        byRegion.setDice(new HashSet<Object>(Arrays.asList("North", "East")));
        assertEquals(new HashSet<Object>(Arrays.asList("North", "East")), new HashSet<Object>(regions(byRegion)));

        final Query pivot = cube.query(sum).drillDown("Region", "Kind").pivot(sum);
        // On the pivot the dice applies to Region, the row dimension, leaving South only.
        pivot.setDice(Collections.<Object>singleton("South"));
        assertEquals(Arrays.asList("South"), regions(pivot));
        // 20.0 is South's kind-b sale (row 1); its kind-a sale would be 2.5.
        assertEquals(20.0, pivot.getValue(pivot.getGroups().get(0), pivot.getAggregations()[1]));
    }
}
