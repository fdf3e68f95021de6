package com.daltevex.molap.aggregates.cube;

import java.util.Arrays;
import java.util.Set;

/**
 * The dice of a cuboid: for each drilled level the set of kept values, or null to keep them all.
 * Equal paths give equal instances, so they can be used as keys.
 */
public class Dice {

    /**
     * The path. The array is stored as given, not copied.
     */
    final Set[] path;

    protected Dice(Set... path) {
        super();
        this.path = path;
    }

    public static Dice create(Set... path) {
        return new Dice(path);
    }

    /**
     * The root, with an empty path, has no parent and yields null.
     */
    public Dice drillUp() {
        if (path.length > 0) {
            final Set[] newPath = new Set[path.length - 1];
            System.arraycopy(path, 0, newPath, 0, newPath.length);
            return Dice.create(newPath);
        }
        else {
            return null;
        }
    }

    public Dice drillDown(Set... newSection) {
        final Set[] newPath = new Set[path.length + newSection.length];
        System.arraycopy(path, 0, newPath, 0, path.length);
        System.arraycopy(newSection, 0, newPath, path.length, newSection.length);
        return Dice.create(newPath);
    }

    /**
     * Requires a non-empty path.
     */
    public Set getLast() {
        return path[path.length - 1];
    }

    /**
     * Requires a non-empty path, since drillUp returns null on the root.
     */
    public Dice changeLast(Set newLast) {
        return drillUp().drillDown(newLast);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Dice)) return false;

        final Dice dice = (Dice) o;

        return Arrays.equals(path, dice.path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @Override
    public String toString() {
        return "Dice{" +
                "path=" + Arrays.toString(path) +
                '}';
    }
}
