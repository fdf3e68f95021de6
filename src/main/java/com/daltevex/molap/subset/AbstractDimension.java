/*
 * Keeps the listener list shared by dimensions and sends events out to it. It also supplies the
 * small event, callback and iteration types that the dimensions use. A listener is added either
 * directly or wrapped so that only a weak reference is held; a wrapped listener whose target has
 * been collected unregisters itself the next time an event reaches it. Subclasses call the two
 * notify methods after they change state, and each call walks the list in order of registration.
 * Row indices are turned into row keys lazily, by an iterable that looks each key up in a data
 * frame as it is reached.
 */
package com.daltevex.molap.subset;

import com.daltevex.molap.dataframe.DataFrame;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbstractDimension<Row> implements Dimension<Row> {
    /**
     * A copy-on-write list lets the notify methods iterate without the lock and lets a weak
     * wrapper remove itself from inside that iteration; the synchronized blocks only keep the
     * look-up-then-remove steps below from interleaving with each other.
     */
    private final List<DimensionListener<Row>> listeners = new CopyOnWriteArrayList<DimensionListener<Row>>();

    public AbstractDimension() {
    }

    public void addDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * Only the wrapper is stored, so the caller must keep its own strong reference or the listener
     * may be collected and dropped without notice.
     */
    public void addWeakDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            listeners.add(new WeakDimensionListener(listener));
        }
    }

    /**
     * A wrapper is removed as that exact entry. Any other listener is matched against plain
     * entries and against the targets of weak entries, and at most one matching entry is removed:
     * the last one found in the loop. When nothing matches, the list is left unchanged.
     */
    public void removeDimensionListener(DimensionListener<Row> listener) {
        synchronized (listeners) {
            if (listener instanceof WeakDimensionListener) {
                final boolean success = listeners.remove(listener);
                assert success : listener;
            } else {
                DimensionListener<Row> found = null;

                for (DimensionListener<Row> entry : listeners) {
                    final DimensionListener<Row> target;
                    if (entry instanceof WeakDimensionListener) {
                        target = ((WeakDimensionListener) entry).getListener();
                    } else {
                        target = entry;
                    }

                    if (listener.equals(target)) {
                        found = entry;
                    }
                }

                if (found != null) {
                    final boolean success = listeners.remove(found);
                    assert success : listener;
                }
            }
        }
    }

    public void removeDimensionListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    @SuppressWarnings("unchecked")
    protected void notifyDimensionChanged(DimensionEvent<Row> e) {
        // Iterates a snapshot of the list, so listeners added or removed during dispatch take
        // effect from the next event.
        for (DimensionListener listener : listeners) {
            listener.dimensionChanged(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected void notifySelectedCountChanged() {
        for (DimensionListener listener : listeners) {
            listener.selectedCountChanged();
        }
    }

    /**
     * Event object sent to implementations of {@link FilteringCallback}.
     */
    public static class FilteringEvent<Row> {
        private final Dimension<Row> dimension;
        private final Iterable<Row> filtered;
        private final Iterable<Row> unfiltered;

        public FilteringEvent(Dimension<Row> dimension, Iterable<Row> filtered, Iterable<Row> unfiltered) {
            this.dimension = dimension;
            this.filtered = filtered;
            this.unfiltered = unfiltered;
        }

        public Dimension<Row> getDimension() {
            return dimension;
        }

        /**
         * Returns the rows that were filtered due to the changes to the dimension.
         *
         * @return
         */
        public Iterable<Row> getFiltered() {
            return filtered;
        }

        public Iterable<Row> getUnfiltered() {
            return unfiltered;
        }
    }

    /**
     * Interface for objects listening to filtering changes. The
     * {@link #filteringChanged} method is called as soon as filtering
     * has changed due to dimension changes.
     */
    public interface FilteringCallback<R> {

        /**
         * Called as soon as the dimension has changed in a filtering sense.
         *
         * @param e
         */
        void filteringChanged(FilteringEvent<R> e);
    }

    /**
     * Iteration over Objects based on indices.
     *
     * @param <R>
     */
    public static class IndicesIterable<R> implements Iterable<R> {
        private DataFrame<R, ?, ?> dataFrame;
        private final int[] indices;

        /**
         * Indices are positions in the given frame, and a null array gives an empty iteration.
         * Keys are looked up on each next(), so indices [4, 1] yield the key of row 4 and then the
         * key of row 1, in array order.
         */
        public IndicesIterable(DataFrame<R, ?, ?> dataFrame, int[] indices) {
            this.dataFrame = dataFrame;
            this.indices = indices;
        }

        public Iterator<R> iterator() {
            return new Iterator<R>() {
                int index = 0;

                public boolean hasNext() {
                    return indices != null && index < indices.length;
                }

                public R next() {
                    final R rowKey = dataFrame.getRowKey(indices[index]);
                    index++;
                    return rowKey;
                }

                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        }

        @Override
        public String toString() {
            return "IndicesIterable{" +
                    "indices=" + (indices != null ? indices.length : "(null)") +
                    '}';
        }
    }

    /**
     * Non-static so that it can call the enclosing dimension's removeDimensionListener; because it
     * passes itself, it takes the direct-removal path there. The referent is only checked when an
     * event arrives, so a collected listener stays in the list until the next event.
     */
    private class WeakDimensionListener<R> implements DimensionListener<R> {
        private final WeakReference<DimensionListener<R>> reference;

        public WeakDimensionListener(final DimensionListener<R> listener) {
            reference = new WeakReference<DimensionListener<R>>(listener);
        }

        public void dimensionChanged(DimensionEvent<R> e) {
            final DimensionListener<R> listener = getListener();
            if (listener != null) {
                listener.dimensionChanged(e);
            } else {
                // Auto-unregister
                removeDimensionListener((DimensionListener) this);
            }
        }

        public void selectedCountChanged() {
            final DimensionListener<R> listener = getListener();
            if (listener != null) {
                listener.selectedCountChanged();
            } else {
                // Auto-unregister
                removeDimensionListener((DimensionListener) this);
            }
        }

        private DimensionListener<R> getListener() {
            return reference.get();
        }

        @Override
        public String toString() {
            final DimensionListener<R> l = getListener();
            if (l != null) {
                return "Weak[" + l + "]";
            } else {
                // Once the referent is gone, this falls back to the default Object description.
                return super.toString();
            }
        }
    }
}
