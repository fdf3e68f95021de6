package com.daltevex.molap.aggregates.cube;

/**
 * Creates the groups of a cube.
 */
public class GroupFactory {

    /**
     * A new root group, with an empty path.
     */
    public static Group createRoot() {
        return new LinkedGroup();
    }
}
