package com.daltevex.molap.aggregates.cube;

import java.util.Arrays;

/**
 * The dimensions of a cuboid, one for each drilled level. Equal paths give equal instances, so
 * they can be used as keys.
 */
public class Dimensions {

    /**
     * The path. The array is stored as given, not copied.
     */
    public final Object[] path;

    protected Dimensions(Object... path) {
        super();
        this.path = path;
    }

    public static Dimensions create(Object... path) {
        return new Dimensions(path);
    }

    /**
     * The root, with an empty path, has no parent and yields null.
     */
    public Dimensions drillUp() {
        if (path.length > 0) {
            final Object[] newPath = new Object[path.length - 1];
            System.arraycopy(path, 0, newPath, 0, newPath.length);
            return Dimensions.create(newPath);
        }
        else {
            return null;
        }
    }

    public Dimensions drillDown(Object... newSection) {
        final Object[] newPath = new Object[path.length + newSection.length];
        System.arraycopy(path, 0, newPath, 0, path.length);
        System.arraycopy(newSection, 0, newPath, path.length, newSection.length);
        return Dimensions.create(newPath);
    }

    /**
     * Requires a non-empty path.
     */
    public Object getLast() {
        return path[path.length - 1];
    }

    /**
     * The position of <code>dimension</code> in the path, or null if it is not there.
     */
    public Integer getIndex(Object dimension) {
        for (int i = 0; i < path.length; i++) {
            if (dimension == null ? path[i] == null : dimension.equals(path[i])) {
                return i;
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dimensions)) return false;

        final Dimensions dimensions = (Dimensions) o;

        return Arrays.equals(path, dimensions.path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Dimensions{" +
                "path=" + Arrays.toString(path) +
                '}';
    }
}
