// Stand-in for the maker's unpublished library: holds only what this project calls.
package com.daltevex.filter;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners; a filter is enabled unless a subclass says otherwise.
 */
public abstract class AbstractFilter<R> implements Filter<R> {
    private final List<FilterListener<R>> listeners = new CopyOnWriteArrayList<FilterListener<R>>();

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void addFilterListener(FilterListener<R> listener) {
        listeners.add(listener);
    }

    /**
     * The wrapper removes itself on the first event after its listener has been collected.
     */
    @Override
    public void addWeakFilterListener(FilterListener<R> listener) {
        final WeakReference<FilterListener<R>> reference = new WeakReference<FilterListener<R>>(listener);
        listeners.add(new FilterListener<R>() {
            public void filterChanged(FilterEvent<R> event) {
                final FilterListener<R> l = reference.get();
                if (l != null) {
                    l.filterChanged(event);
                } else {
                    listeners.remove(this);
                }
            }
        });
    }

    protected void notifyFilterChanged(FilterEvent<R> event) {
        for (FilterListener<R> listener : listeners) {
            listener.filterChanged(event);
        }
    }
}
