package com.daltevex.molap.aggregates.cube;

/**
 * A set of shared instances.
 */
public class FlyweightSet<T> {
}
