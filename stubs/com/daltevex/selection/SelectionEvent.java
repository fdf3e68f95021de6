// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.selection;

public class SelectionEvent<E> {
    private final MutableSelection<E> model;
    private final Iterable<E> affected;

    public SelectionEvent(MutableSelection<E> model, Iterable<E> affected) {
        this.model = model;
        this.affected = affected;
    }

    /**
     * Returns the selection, already in its new state.
     */
    public MutableSelection<E> getModel() {
        return model;
    }

    /**
     * Returns the elements that were selected or deselected.
     */
    public Iterable<E> getAffected() {
        return affected;
    }
}
