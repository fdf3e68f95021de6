// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.selection;

public interface SelectionListener<E> {
    void selectionChanged(SelectionEvent<E> event);
}
