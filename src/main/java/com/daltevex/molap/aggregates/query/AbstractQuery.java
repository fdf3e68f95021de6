/*
 * Provides the shared state and navigation of queries: a dirty flag that subclasses check before
 * rebuilding cached results, and a listener list they fire through notifyQueryChanged. Each OLAP
 * operation wraps this query in a new CuboidQuery, PivotQuery or OrderQuery that holds it as its
 * base and, for cuboid operations, passes on this query's aggregations. on() instead starts a
 * fresh CuboidsQuery that keeps only the aggregations. Listeners are held either strongly or
 * through a weak wrapper that drops itself once its target has been collected.
 */
package com.daltevex.molap.aggregates.query;

import com.daltevex.molap.aggregates.aggregation.Aggregation;
import com.daltevex.molap.aggregates.cuboid.Cuboid;
import com.daltevex.molap.dataframe.DataFrame;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Skeleton implementation to facilitate the implementation of the Query interface.
 */
public abstract class AbstractQuery implements Query {

    /**
     * Starts true, so the first read of cached results in a subclass computes them; subclasses
     * clear it when they rebuild and set it again when a source changes.
     */
    private boolean _dirty = true;
    /**
     * Copy-on-write, so notifyQueryChanged walks a snapshot and a weak wrapper can remove itself
     * from the list while it is being notified.
     */
    private final List<QueryListener> _listeners = new CopyOnWriteArrayList<QueryListener>();

    public boolean isDirty() {
        return _dirty;
    }

    public void setDirty(boolean dirty) {
        _dirty = dirty;
    }

    @Override
    public CuboidQuery drillDown(Object... elements) {
        return new CuboidQuery(this, new CuboidQuery.DrillDownOperation(elements), getAggregations());
    }

    @Override
    public Query drillUp() {
        return new CuboidQuery(this, new CuboidQuery.DrillUpOperation(), getAggregations());
    }

    @Override
    public Query slice(Object value) {
        return new CuboidQuery(this, new CuboidQuery.SliceOperation(value), getAggregations());
    }

    @Override
    public Query dice(Set<Object> elements) {
        return new CuboidQuery(this, new CuboidQuery.DiceOperation(elements), getAggregations());
    }

    @Override
    public Query pivot(Aggregation aggregation, Object[] values) {
        return new PivotQuery(this, aggregation, values);
    }

    @Override
    public Query pivot(Aggregation aggregation) {
        return new PivotQuery(this, aggregation);
    }

    @Override
    public Query collapse() {
        return new CuboidQuery(this, new CuboidQuery.CollapseOperation(), getAggregations());
    }

    @Override
    public Query order(Aggregation... aggregations) {
        return new OrderQuery(this, aggregations);
    }

    @Override
    public Query on(Cuboid... cuboids) {
        return new CuboidsQuery(cuboids, getAggregations());
    }

    @Override
    public DataFrame asDataFrame(boolean includeDimensions) {
        return new QueryDataFrame(this, includeDimensions);
    }

    @Override
    public void addQueryListener(QueryListener queryListener) {
        synchronized (_listeners) {
            _listeners.add(queryListener);
        }
    }

    @Override
    public void addWeakQueryListener(QueryListener queryListener) {
        synchronized (_listeners) {
            _listeners.add(new WeakQueryListener(queryListener));
        }
    }

    @Override
    public void removeQueryListener(QueryListener queryListener) {
        synchronized (_listeners) {
            // Inside this class a wrapper reaches here only when WeakQueryListener removes itself,
            // so it is matched by identity.
            if (queryListener instanceof WeakQueryListener) {
                boolean removed = _listeners.remove(queryListener);
                assert removed : queryListener;
            } else {
                // The listener may be stored directly or inside a weak wrapper, so each entry is
                // unwrapped before the equals check; if several entries match, only the last one
                // found is removed.
                QueryListener listenerToRemove = null;
                for (QueryListener activeListener : _listeners) {
                    QueryListener compareActiveListener = activeListener;
                    if (activeListener instanceof WeakQueryListener) {
                        compareActiveListener = ((WeakQueryListener) activeListener).getListener();
                    }
                    if (queryListener.equals(compareActiveListener))
                        listenerToRemove = activeListener;
                }
                if (listenerToRemove != null) {
                    boolean removed = _listeners.remove(listenerToRemove);
                    assert removed : queryListener;
                }
            }
        }
    }

    @Override
    public void removeQueryListeners() {
        synchronized (_listeners) {
            _listeners.clear();
        }
    }

    protected void notifyQueryChanged() {
        // Listeners run in registration order on the calling thread without a lock; one added or
        // removed during this pass does not change the snapshot being walked.
        for (QueryListener listener : _listeners) {
            listener.queryChanged();
        }
    }

    /**
     * Holds its target only weakly, so addWeakQueryListener does not keep the listener alive; its
     * owner must keep its own strong reference.
     */
    private class WeakQueryListener<E> implements QueryListener {

        private final WeakReference<QueryListener> _reference;

        public WeakQueryListener(QueryListener listener) {
            _reference = new WeakReference<QueryListener>(listener);
        }

        @Override
        public void queryChanged() {
            QueryListener listener = getListener();
            if (listener != null) {
                listener.queryChanged();
            } else {
                AbstractQuery.this.removeQueryListener(this);
            }
        }

        private QueryListener getListener() {
            return _reference.get();
        }

        @Override
        public String toString() {
            QueryListener listener = getListener();
            return listener != null ? "Weak[" + listener + "]" : super.toString();
        }
    }
}
