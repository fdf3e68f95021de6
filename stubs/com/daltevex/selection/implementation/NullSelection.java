// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.selection.implementation;

import com.daltevex.selection.MutableSelection;
import com.daltevex.selection.SelectionEvent;
import com.daltevex.selection.SelectionListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stores the selected elements, null included, in the order they were given. Starts empty.
 */
public class NullSelection<E> implements MutableSelection<E> {
    private Set<E> selected = new LinkedHashSet<E>();
    private final List<SelectionListener<E>> listeners = new CopyOnWriteArrayList<SelectionListener<E>>();

    @Override
    public boolean isSelected(E element) {
        return selected.contains(element);
    }

    @Override
    public boolean isActive() {
        return !selected.isEmpty();
    }

    @Override
    public void setSelectedElements(E... elements) {
        setSelectedElements(Arrays.asList(elements));
    }

    /**
     * Replaces the selection. Listeners hear of the elements that were selected or deselected,
     * and nothing when the selection stays the same.
     */
    @Override
    public void setSelectedElements(Iterable<E> elements) {
        final Set<E> newSelected = new LinkedHashSet<E>();
        for (E element : elements) {
            newSelected.add(element);
        }
        final List<E> affected = new ArrayList<E>();
        for (E element : selected) {
            if (!newSelected.contains(element)) {
                affected.add(element);
            }
        }
        for (E element : newSelected) {
            if (!selected.contains(element)) {
                affected.add(element);
            }
        }
        selected = newSelected;
        if (!affected.isEmpty()) {
            final SelectionEvent<E> event = new SelectionEvent<E>(this, affected);
            for (SelectionListener<E> listener : listeners) {
                listener.selectionChanged(event);
            }
        }
    }

    @Override
    public void clearSelection() {
        setSelectedElements(Collections.<E>emptyList());
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableSet(selected).iterator();
    }

    @Override
    public void addSelectionListener(SelectionListener<E> listener) {
        listeners.add(listener);
    }

    /**
     * The wrapper removes itself on the first event after its listener has been collected.
     */
    @Override
    public void addWeakSelectionListener(SelectionListener<E> listener) {
        final WeakReference<SelectionListener<E>> reference = new WeakReference<SelectionListener<E>>(listener);
        listeners.add(new SelectionListener<E>() {
            public void selectionChanged(SelectionEvent<E> event) {
                final SelectionListener<E> l = reference.get();
                if (l != null) {
                    l.selectionChanged(event);
                } else {
                    listeners.remove(this);
                }
            }
        });
    }
}
