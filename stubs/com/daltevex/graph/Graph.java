// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.graph;

/**
 * A directed graph: each edge runs from one vertex to another.
 */
public interface Graph<V, E> {

    Iterable<V> getVertices();

    Iterable<E> getEdges();

    V getFrom(E edge);

    V getTo(E edge);

    Iterable<E> getEdgesTo(V vertex);

    Iterable<E> getEdgesFrom(V vertex);
}
