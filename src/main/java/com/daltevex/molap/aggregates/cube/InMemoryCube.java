/*
 * Keeps a cache of cuboids for one data frame, keyed by the combination of dimension path, dice
 * path and structure path, and hands out aggregation objects bound to that frame's columns. The
 * constructor seeds the cache with the apex cuboid under the root key. getCuboid builds any
 * missing cuboid by first fetching or building its parent one level up, so every cached drilled
 * cuboid has its ancestors cached too. A listener on the data frame flags all cached cuboids dirty
 * whenever the frame changes, and queries start from the apex cuboid.
 */
package com.daltevex.molap.aggregates.cube;

import com.daltevex.application.ApplicationModel;
import com.daltevex.application.ApplicationModelFactory;
import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.aggregation.CountAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctAggregation;
import com.daltevex.molap.aggregates.aggregation.CountDistinctWithNullAggregation;
import com.daltevex.molap.aggregates.aggregation.MaxAggregation;
import com.daltevex.molap.aggregates.aggregation.MeanAggregation;
import com.daltevex.molap.aggregates.aggregation.MinAggregation;
import com.daltevex.molap.aggregates.aggregation.StdDevAggregation;
import com.daltevex.molap.aggregates.aggregation.SumAggregation;
import com.daltevex.molap.aggregates.aggregation.VarianceAggregation;
import com.daltevex.molap.aggregates.cuboid.ApexCuboid;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.aggregates.cuboid.DrilledCuboid;
import com.daltevex.molap.aggregates.query.CuboidQuery;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.dataframe.DataFrame;
import com.daltevex.molap.dataframe.DataFrameEvent;
import com.daltevex.molap.dataframe.DataFrameListener;

import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * In-memory cube that holds all cuboids.
 */
public class InMemoryCube implements Cube {
    public static final boolean UNIQUE_CUBOID = false;
    private final DataFrame dataFrame;
    private final Cuboid apexCuboid;
    private final Dimensions root;
    private final Dice dice;
    private final Structure structure;
    /**
     * Cache of every cuboid created so far; nothing here removes entries, so an equal key yields
     * the same instance for the cube's lifetime.
     */
    private final Map<DimensionsDiceStructure, Cuboid> cuboids = new THashMap<DimensionsDiceStructure, Cuboid>();
    /**
     * Maps each parent to the last drilled cuboid created from it whose last level keeps every value
     * (a diced or sliced child lacks rows, so a parent's statistics are never merged from it). A
     * parent with several such children keeps only the most recent one.
     */
    private final Map<Cuboid, Cuboid> childCuboids = new THashMap<Cuboid, Cuboid>();
    /**
     * Held in a field so the cube itself references the listener it passes to the weak
     * registration. Every change event, whatever it describes, marks all cached cuboids dirty,
     * including the apex.
     */
    private final DataFrameListener dataFrameListener = new DataFrameListener() {
        @Override
        public void dataFrameChanged(DataFrameEvent event) {
            for (Cuboid cuboid : cuboids.values()) {
                cuboid.setDirty(true);
            }
        }
    };

    /**
     * The root dimensions, dice and structure must exist before the apex cuboid and its cache key
     * are built, and the apex is stored under the all-root key. The listener is added last, once
     * the cache already holds the apex.
     */
    public InMemoryCube(DataFrame dataFrame) {
        this.dataFrame = dataFrame;
        this.root = Dimensions.create();
        this.dice = Dice.create();
        this.structure = Structure.create();
        this.apexCuboid = new ApexCuboid(this, root);
        cuboids.put(new DimensionsDiceStructure(root, dice, structure), apexCuboid);
        dataFrame.addWeakDataFrameListener(dataFrameListener);
    }

    @Override
    public DataFrame getDataFrame() {
        return dataFrame;
    }

    @Override
    public Cuboid getApexCuboid() {
        return apexCuboid;
    }

    @Override
    public Dimensions getRoot() {
        return root;
    }

    @Override
    public Dice getDice() {
        return dice;
    }

    @Override
    public Structure getStructure() {
        return structure;
    }

    @Override
    public Cuboid getCuboid(Dimensions dimensions, Dice dice, Structure structure) {
        // The three paths must have equal length, one entry per drilled level; with assertions
        // disabled a mismatch is not caught here.
        assert dimensions.path.length == dice.path.length && dice.path.length == structure.getPath().length : dimensions + ", " + dice + ", " + structure;
        final DimensionsDiceStructure key = new DimensionsDiceStructure(dimensions, dice, structure);
        // On a miss, all three paths are drilled up one level together and the parent is resolved
        // recursively, stopping at the first ancestor already cached. Example: a miss on a
        // two-level key resolves its one-level parent, creating that too if absent, then wraps it
        // in a new drilled cuboid.
        if (!cuboids.containsKey(key)) {
            final Cuboid parent = getCuboid(dimensions.drillUp(), dice.drillUp(), structure.drillUp());
            final DrilledCuboid cuboid = new DrilledCuboid(this, parent, dimensions, dice, structure);
            cuboids.put(key, cuboid);
            // The child map is only touched when a cuboid is first created; a cache hit never
            // updates it.
            if (dice.getLast() == null) childCuboids.put(parent, cuboid);
            return cuboid;
        }
        return cuboids.get(key);
    }

    @Override
    public Cuboid getChildCuboid(Cuboid parent) {
        // Returns null when no undiced child of this parent has been created yet.
        return childCuboids.get(parent);
    }

    @Override
    public Query query(Aggregation... measures) {
        // Each call builds a fresh query rooted at the apex cuboid, with the measures array passed
        // as given.
        return new CuboidQuery(getApexCuboid(), measures);
    }

    @Override
    public SumAggregation getSum(String column) {
        // Each aggregation factory looks the column up by name in this cube's data frame and
        // returns a new aggregation; nothing is cached between calls.
        return new SumAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public SumAggregation getSum(String column, DistributiveStatistics.RowFilter valid) {
        return new SumAggregation(getDataFrame().getColumn(column), valid);
    }

    @Override
    public CountAggregation getCount(String column) {
        return new CountAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MinAggregation getMin(String column) {
        return new MinAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MaxAggregation getMax(String column) {
        return new MaxAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public MeanAggregation getMean(String column) {
        return new MeanAggregation(getDataFrame().getColumn(column));
    }

    /**
     * Returns the variance aggregation. Use {@link #getStdDev(String)} to get the standard deviation instead of the variance.
     *
     * @param column the column in the data frame
     * @return new variance aggregation
     */
    @Override
    public VarianceAggregation getVariance(String column) {
        return new VarianceAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public VarianceAggregation getVariance(String column, String populationColumn) {
        // Both columns come from the same data frame; the second is handed to the aggregation as
        // its population column.
        return new VarianceAggregation(getDataFrame().getColumn(column), getDataFrame().getColumn(populationColumn));
    }

    @Override
    public StdDevAggregation getStdDev(String column) {
        return new StdDevAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public CountDistinctAggregation getCountDistinct(String column) {
        return new CountDistinctAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public CountDistinctWithNullAggregation getCountDistinctWithNull(String column) {
        return new CountDistinctWithNullAggregation(getDataFrame().getColumn(column));
    }

    @Override
    public String toString() {
        // Lists only the cache keys, which shows the dimension, dice and structure combinations
        // built so far.
        return "InMemoryCube{" +
                "cuboids=" + cuboids.keySet() +
                '}';
    }

    /**
     * Composite cache key; two keys match only when dimensions, dice and structure are all equal
     * by their own equals methods.
     */
    private static class DimensionsDiceStructure {
        private final Dimensions dimensions;
        private final Dice dice;
        private final Structure structure;

        private DimensionsDiceStructure(Dimensions dimensions, Dice dice, Structure structure) {
            this.dimensions = dimensions;
            this.dice = dice;
            this.structure = structure;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DimensionsDiceStructure that = (DimensionsDiceStructure) o;

            if (!dice.equals(that.dice)) return false;
            if (!dimensions.equals(that.dimensions)) return false;
            if (!structure.equals(that.structure)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares, with the usual multiplier of
            // 31, so equal keys always hash alike.
            int result = dimensions.hashCode();
            result = 31 * result + dice.hashCode();
            result = 31 * result + structure.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "DimensionsDiceStructure{" +
                    "dimensions=" + dimensions +
                    ", dice=" + dice +
                    ", structure=" + structure +
                    '}';
        }
    }

    public static void main(String[] args) {
        // Only prints the banner; no cube is built.
        printUsage(ApplicationModelFactory.MOLAP_V1);
    }

    /**
     * Prints the application banner.
     */
    public static void printUsage(ApplicationModel applicationModel) {
        // Lines end in carriage return plus line feed on every platform, and println adds one more
        // platform line separator at the end.
        final String CRLF = "\r\n";

        StringBuffer usageString = new StringBuffer();

        usageString.append(CRLF);
        usageString.append("------------------------------------------------------------------------ ").append(CRLF);
        usageString.append(applicationModel.getName()).append(" v. ").append(applicationModel.getVersion()).append(CRLF);
        usageString.append("Copyright (c) ").append(applicationModel.getCopyright()).append(" Example Software Ltd. All rights reserved.").append(CRLF);
        usageString.append("------------------------------------------------------------------------ ").append(CRLF);
        usageString.append(CRLF);

        System.out.println(usageString.toString());
    }
}
