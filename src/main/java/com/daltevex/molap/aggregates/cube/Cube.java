package com.daltevex.molap.aggregates.cube;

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
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.aggregates.query.Query;
import com.daltevex.molap.aggregates.query.Structure;
import com.daltevex.molap.dataframe.DataFrame;

/**
 * A cube over a data frame: the lattice of its cuboids, starting at the apex cuboid.
 */
public interface Cube {

    DataFrame getDataFrame();

    Cuboid getApexCuboid();

    Dimensions getRoot();

    Dice getDice();

    Structure getStructure();

    /**
     * The cuboid for the given dimensions, dice and structure, which have the same depth.
     */
    Cuboid getCuboid(Dimensions dimensions, Dice dice, Structure structure);

    /**
     * A cuboid drilled from <code>parent</code>, or null if there is none.
     */
    Cuboid getChildCuboid(Cuboid parent);

    Query query(Aggregation... measures);

    SumAggregation getSum(String column);

    SumAggregation getSum(String column, DistributiveStatistics.RowFilter valid);

    CountAggregation getCount(String column);

    MinAggregation getMin(String column);

    MaxAggregation getMax(String column);

    MeanAggregation getMean(String column);

    VarianceAggregation getVariance(String column);

    VarianceAggregation getVariance(String column, String populationColumn);

    StdDevAggregation getStdDev(String column);

    CountDistinctAggregation getCountDistinct(String column);

    CountDistinctWithNullAggregation getCountDistinctWithNull(String column);

}
