// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.selection;

/**
 * A set of selected elements; iterating gives the selected elements.
 */
public interface MutableSelection<E> extends Iterable<E> {

    boolean isSelected(E element);

    /**
     * True while any element is selected.
     */
    boolean isActive();

    void setSelectedElements(E... elements);

    void setSelectedElements(Iterable<E> elements);

    void clearSelection();

    void addSelectionListener(SelectionListener<E> listener);

    /**
     * The selection holds the listener only weakly, so it does not keep it alive.
     */
    void addWeakSelectionListener(SelectionListener<E> listener);
}
