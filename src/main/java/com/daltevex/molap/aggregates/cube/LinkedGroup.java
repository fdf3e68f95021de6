/*
 * Represents a group as a node in a tree of path prefixes: each node stores only its final path
 * value and a link to its parent, and the full path is rebuilt by walking those links. drillDown
 * caches children per value, so drilling the same value twice from one node returns the same
 * instance. drillUp returns the parent, which is null at the root.
 */
package com.daltevex.molap.aggregates.cube;

import gnu.trove.map.hash.THashMap;

import java.util.Arrays;
import java.util.Map;

/**
 * A group implementation based on a linked list.
 */
public class LinkedGroup implements Group {
    /**
     * The root has zero; each child has one more than its parent.
     */
    private final int pathLength;
    private final LinkedGroup parent;
    private final Object last;
    /**
     * Created lazily on the first drillDown, so leaf nodes carry no map.
     */
    private Map<Object, LinkedGroup> children;

    public LinkedGroup() {
        this.pathLength = 0;
        this.parent = null;
        this.last = null;
    }

    public LinkedGroup(LinkedGroup parent, Object last) {
        assert parent != null;
        this.parent = parent;
        this.last = last;
        this.pathLength = parent.pathLength + 1;
    }

    @Override
    public Group drillUp() {
        return parent;
    }

    @Override
    public Group drillDown(Object object) {
        Group child = null;
        // The first call creates the empty map and skips the lookup.
        if (children == null) {
            children = new THashMap<Object, LinkedGroup>();
        } else {
            child = children.get(object);
        }
        if (child == null) {
            child = new LinkedGroup(this, object);
            children.put(object, (LinkedGroup) child);
        }
       return child;
    }

    @Override
    public Object getLast() {
        return last;
    }

    @Override
    public Object getPath(int index) {
        // Walks up pathLength - 1 - index parents. Example: with path [a, b, c] and index 0, it
        // steps up twice from the node for c and returns a.
        LinkedGroup iterator = this;
        for (int i = pathLength - 1; i > index; i--) {
            iterator = iterator.parent;
        }
        return iterator.last;
    }

    @Override
    public Object[] getPath() {
        Object[] path = new Object[pathLength];
        LinkedGroup iterator = this;
        // Fills the array from the end while climbing, so the value nearest the root lands at
        // index 0.
        for (int i = pathLength - 1; i >= 0; i--) {
            path[i] = iterator.last;
            iterator = iterator.parent;
        }
        return path;
    }

    @Override
    public int getPathLength() {
        return pathLength;
    }

    /**
     * Compares the path of this group to the path of <code>group</code>.
     *
     * @param group the group
     * @return true if the path of this group starts with the path of <code>group</code>
     */
    @Override
    public boolean startsWith(Group group) {
        if (this == group) {
            return true;
        }
        if (group == null) {
            return false;
        }
        final Object[] path = getPath();
        final Object[] comparePath = group.getPath();
        // Only a strictly shorter path can match, so [a, b] starts with [a], but a separate group
        // with the path [a] does not start with [a].
        if (comparePath.length >= path.length) {
            return false;
        }
        for (int i = 0; i < comparePath.length; i++) {
            Object pathObject = path[i];
            Object compareObject = comparePath[i];
            if (!(pathObject == null ? compareObject == null : pathObject.equals(compareObject))) return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "LinkedGroup{" +
                "path=" + Arrays.toString(getPath()) +
                '}';
    }
}
