/*
 * Builds derived aggregations on top of any concrete one: renaming through as, and four arithmetic
 * combinators. Each returns a new aggregation that wraps its operands and leaves them unchanged.
 * Names default to toString, so each concrete subclass's toString is both the label a caller sees
 * and the text that arithmetic names are built from. At compute time a combined aggregation
 * evaluates both operands against the same cuboid and group, then merges the two numbers as
 * doubles.
 */
package com.daltevex.molap.aggregates.aggregation;

import com.daltevex.molap.aggregates.cube.Group;
import com.daltevex.molap.aggregates.cuboid.Cuboid;

public abstract class AbstractAggregation<E> implements Aggregation<E> {

    @Override
    public Aggregation as(final String name) {
        return new AbstractAggregation() {
            @Override
            public String getName() {
                return name;
            }

            @Override
            public Class getType() {
                return AbstractAggregation.this.getType();
            }

            @Override
            public Object compute(Cuboid cuboid, Group group) {
                return AbstractAggregation.this.compute(cuboid, group);
            }

        };
    }

    @Override
    public String getName() {
        return toString();
    }

    @Override
    public Aggregation add(Aggregation aggregation) {
        return new AddAggregation(this, aggregation);
    }

    /**
     * Operand order matters for subtract and divide: this instance is the left operand and the
     * argument is the right one.
     */
    @Override
    public Aggregation substract(Aggregation aggregation) {
        return new SubtractAggregation(this, aggregation);
    }

    @Override
    public Aggregation multiply(Aggregation aggregation) {
        return new MultiplyAggregation(this, aggregation);
    }

    @Override
    public Aggregation divide(Aggregation aggregation) {
        return new DivideAggregation(this, aggregation);
    }

    /**
     * Holds the evaluation shared by the four operators; subclasses supply only how two numbers
     * merge and how two names join.
     */
    private static abstract class BinaryAggregation extends AbstractAggregation {
        private final Aggregation a1;
        private final Aggregation a2;

        private BinaryAggregation(Aggregation a1, Aggregation a2) {
            this.a1 = a1;
            this.a2 = a2;
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        @Override
        public Object compute(Cuboid cuboid, Group group) {
            final Object result1 = a1.compute(cuboid, group);
            final Object result2 = a2.compute(cuboid, group);
            if (result1 != null && result2 != null && result1 instanceof Number && result2 instanceof Number) {
                return combineValues((Number) result1, (Number) result2);
            }
            return null;
        }

        @Override
        public String toString() {
            return combineNames(a1.getName(), a2.getName());
        }

        protected abstract Double combineValues(Number val1, Number val2);
        protected abstract String combineNames(String name1, String name2);

    }

    private static class AddAggregation extends BinaryAggregation {
        private AddAggregation(Aggregation a1, Aggregation a2) {
            super(a1, a2);
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        @Override
        protected Double combineValues(Number val1, Number val2) {
            return val1.doubleValue() + val2.doubleValue();
        }

        @Override
        protected String combineNames(String name1, String name2) {
            return name1 + "+" + name2;
        }
    }

    private static class SubtractAggregation extends BinaryAggregation {
        private SubtractAggregation(Aggregation a1, Aggregation a2) {
            super(a1, a2);
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        @Override
        protected Double combineValues(Number val1, Number val2) {
            return val1.doubleValue() - val2.doubleValue();
        }

        @Override
        protected String combineNames(String name1, String name2) {
            return name1 + "-" + name2;
        }
    }

    private static class MultiplyAggregation extends BinaryAggregation {
        private MultiplyAggregation(Aggregation a1, Aggregation a2) {
            super(a1, a2);
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        @Override
        protected Double combineValues(Number val1, Number val2) {
            return val1.doubleValue() * val2.doubleValue();
        }

        @Override
        protected String combineNames(String name1, String name2) {
            return name1 + "*" + name2;
        }
    }

    private static class DivideAggregation extends BinaryAggregation {
        private DivideAggregation(Aggregation a1, Aggregation a2) {
            super(a1, a2);
        }

        @Override
        public Class getType() {
            return Double.class;
        }

        @Override
        protected Double combineValues(Number val1, Number val2) {
            if (val2 != null && val2.doubleValue() != 0) {
                return val1.doubleValue() / val2.doubleValue();
            }
            return null;
        }

        @Override
        protected String combineNames(String name1, String name2) {
            return name1 + "/" + name2;
        }
    }

}
