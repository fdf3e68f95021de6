package com.daltevex.molap.aggregates.cube;

import java.util.Arrays;

/**
 * A group implementation based on an array. Two array groups with equal paths are equal, so they
 * can be used as keys.
 */
public class ArrayGroup implements Group {
    /**
     * Stored as given, not copied.
     */
    private final Object[] path;

    public ArrayGroup(Object... path) {
        this.path = path;
    }

    /**
     * The root, with an empty path, has no parent and yields null.
     */
    @Override
    public Group drillUp() {
        if (path.length > 0) {
            return new ArrayGroup(Arrays.copyOf(path, path.length - 1));
        } else {
            return null;
        }
    }

    @Override
    public Group drillDown(Object object) {
        final Object[] newPath = Arrays.copyOf(path, path.length + 1);
        newPath[path.length] = object;
        return new ArrayGroup(newPath);
    }

    /**
     * The root yields null.
     */
    @Override
    public Object getLast() {
        return path.length > 0 ? path[path.length - 1] : null;
    }

    @Override
    public Object getPath(int index) {
        return path[index];
    }

    /**
     * Returns the internal array itself.
     */
    @Override
    public Object[] getPath() {
        return path;
    }

    @Override
    public int getPathLength() {
        return path.length;
    }

    /**
     * True for an equal group or a strict prefix of this group's path.
     */
    @Override
    public boolean startsWith(Group group) {
        if (equals(group)) {
            return true;
        }
        if (group == null) {
            return false;
        }
        final Object[] path = getPath();
        final Object[] comparePath = group.getPath();
        return comparePath.length < path.length
                && Arrays.equals(path, 0, comparePath.length, comparePath, 0, comparePath.length);
    }

    /**
     * Compares getPath(), so a subclass that maps the path compares the mapped path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ArrayGroup)) return false;

        return Arrays.equals(getPath(), ((ArrayGroup) o).getPath());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(getPath());
    }

    @Override
    public String toString() {
        return "ArrayGroup{" +
                "path=" + Arrays.toString(getPath()) +
                '}';
    }
}
