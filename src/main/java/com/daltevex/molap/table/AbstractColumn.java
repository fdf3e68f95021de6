/*
 * Builds derived columns by arithmetic on a column and a constant, or on two columns. Each result
 * is a lazy wrapper that keeps references to its inputs and an operation, and computes a value
 * only when getValueAt is called, so nothing is stored and changes in the inputs show through.
 * Derived columns extend this class themselves, so calls can be chained, and they take their row
 * count and rows from the left input. All five operations report Double as their type and yield
 * null unless both operands are Numbers.
 */
package com.daltevex.molap.table;

public abstract class AbstractColumn implements Column {

    public AbstractColumn() {
    }

    // Computing columns
    @Override
    public Column add(double value) {
        // The constant is boxed to a Double, so the name shows it in decimal form: for a column
        // "price", add(1) is named "price+1.0".
        return new ScalarColumn(this, value, ADD);
    }

    @Override
    public Column add(Column column) {
        return new ColumnPairColumn(this, column, ADD);
    }
    
    @Override
    public Column subtract(double value) {
        return new ScalarColumn(this, value, SUBTRACT);
    }

    /**
     * Named from both column names, so "a" minus "b" is named "a-b".
     */
    @Override
    public Column substract(Column column) {
        return new ColumnPairColumn(this, column, SUBTRACT);
    }

    @Override
    public Column multiply(double value) {
        return new ScalarColumn(this, value, MULTIPLY);
    }

    @Override
    public Column multiply(Column column) {
        return new ColumnPairColumn(this, column, MULTIPLY);
    }

    @Override
    public Column divide(double value) {
        return new ScalarColumn(this, value, DIVIDE);
    }

    @Override
    public Column divide(Column column) {
        return new ColumnPairColumn(this, column, DIVIDE);
    }

    @Override
    public Column pow(double value) {
        return new ScalarColumn(this, value, POW);
    }

    @Override
    public Column pow(Column column) {
        return new ColumnPairColumn(this, column, POW);
    }
    
    /**
     * Bundles how a derived column is named, the type it reports, and how each pair of cell values
     * combines.
     */
    private interface Operation {
        String name(String columnName, Object value);
        Class type();
        Object apply(Object left, Object right);
    }

    private static abstract class BaseOperation implements Operation {
        private final Class type;

        protected BaseOperation(Class type) {
            this.type = type;
        }

        @Override
        public Class type() {
            return type;
        }
    }

    /**
     * Applies the operation with the column's value at each row on the left and the same constant
     * on the right, so subtract and divide put the constant second: price.divide(2) on a row
     * holding 10 gives 5.0.
     */
    private static class ScalarColumn extends AbstractColumn {
        private final Column column;
        private final Object value;
        private final Operation operation;

        private ScalarColumn(Column column, Object value, Operation operation) {
            this.column = column;
            this.value = value;
            this.operation = operation;
        }

        @Override
        public String getName() {
            return operation.name(column.getName(), value);
        }

        @Override
        public Class getType() {
            return operation.type();
        }

        @Override
        public int getRowCount() {
            return column.getRowCount();
        }

        @Override
        public Row getRow(int row) {
            return column.getRow(row);
        }

        @Override
        public Object getValueAt(int row) {
            return operation.apply(column.getValueAt(row), value);
        }
    }

    /**
     * Reads both columns at the same row position, so their rows must line up; the row count and
     * rows come from the first column only.
     */
    private static class ColumnPairColumn extends AbstractColumn {
        private final Column column;
        private final Column otherColumn;
        private final Operation operation;

        private ColumnPairColumn(Column column, Column otherColumn, Operation operation) {
            this.column = column;
            this.otherColumn = otherColumn;
            this.operation = operation;
        }

        @Override
        public String getName() {
            return operation.name(column.getName(), otherColumn.getName());
        }

        @Override
        public Class getType() {
            return operation.type();
        }

        @Override
        public int getRowCount() {
            return column.getRowCount();
        }

        @Override
        public Row getRow(int row) {
            return column.getRow(row);
        }

        @Override
        public Object getValueAt(int row) {
            return operation.apply(column.getValueAt(row), otherColumn.getValueAt(row));
        }
    }

    private static final Operation ADD = new BaseOperation(Double.class) {
        @Override
        public String name(String columnName, Object value) {
            return columnName + "+" + value;
        }

        @Override
        public Object apply(Object left, Object right) {
            // Null or non-numeric operands yield null instead of throwing, so missing values pass
            // through chained columns; the result is always a double, for example Integer 2 plus
            // Double 0.5 gives 2.5.
            if (left != null && right != null) {
                if (left instanceof Number && right instanceof Number) {
                    return ((Number) left).doubleValue() + ((Number) right).doubleValue();
                }
            }
                
            return null;
        }
    };
    
    private static final Operation SUBTRACT = new BaseOperation(Double.class) {
        @Override
        public String name(String columnName, Object value) {
            return columnName + "-" + value;
        }

        @Override
        public Object apply(Object left, Object right) {
            if (left != null && right != null) {
                if (left instanceof Number && right instanceof Number) {
                    return ((Number) left).doubleValue() - ((Number) right).doubleValue();
                }
            }

            return null;
        }
    };
    
    private static final Operation MULTIPLY = new BaseOperation(Double.class) {
        @Override
        public String name(String columnName, Object value) {
            return columnName + "*" + value;
        }

        @Override
        public Object apply(Object left, Object right) {
            if (left != null && right != null) {
                if (left instanceof Number && right instanceof Number) {
                    return ((Number) left).doubleValue() * ((Number) right).doubleValue();
                }
            }

            return null;
        }
    };
    
    private static final Operation DIVIDE = new BaseOperation(Double.class) {
        @Override
        public String name(String columnName, Object value) {
            return columnName + "/" + value;
        }

        @Override
        public Object apply(Object left, Object right) {
            // Double division does not throw: 1 divided by 0 yields Infinity, and 0 divided by 0
            // yields NaN.
            if (left != null && right != null) {
                if (left instanceof Number && right instanceof Number) {
                    return ((Number) left).doubleValue() / ((Number) right).doubleValue();
                }
            }

            return null;
        }
    };

    private static final Operation POW = new BaseOperation(Double.class) {
        @Override
        public String name(String columnName, Object value) {
            // The only operation named as a function; chaining nests the names, so x.add(1).pow(2)
            // is named "pow(x+1.0,2.0)".
            return "pow(" + columnName + "," + value + ")";
        }

        @Override
        public Object apply(Object left, Object right) {
            if (left != null && right != null) {
                if (left instanceof Number && right instanceof Number) {
                    return Math.pow(((Number) left).doubleValue(), ((Number) right).doubleValue());
                }
            }

            return null;
        }
    };
}
