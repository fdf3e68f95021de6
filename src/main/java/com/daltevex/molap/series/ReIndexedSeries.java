/*
 * Presents another series under a new key set whose UniqueIndex is built by a recipe on first use
 * and then kept. A key is resolved to an address in the new index, and the value is read from the
 * wrapped series at its key for that same address. Address i in the built index must therefore
 * correspond to address i of the wrapped series.
 */
package com.daltevex.molap.series;

import com.daltevex.molap.index.UniqueIndex;

public class ReIndexedSeries<K,V,X> extends AbstractSeries<K, V> {
    private final Series<X, V> series;
    private final ReIndexRecipe<K> recipe;
    private UniqueIndex<K> cachedIndex;

    public ReIndexedSeries(Series<X, V> series, ReIndexRecipe<K> recipe) {
        this.series = series;
        this.recipe = recipe;
    }

    @Override
    public Object getName() {
        return series.getName();
    }

    @Override
    public Class getType() {
        return series.getType();
    }

    @Override
    public V get(K key) {
        int address = index().getAddress(key);
        if (address >= 0) {
            return series.get(series.getKey(address));
        } else {
            return null;
        }
    }

    @Override
    public K getKey(int address) {
        return index().getKey(address);
    }

    @Override
    public int size() {
        return index().getSize();
    }

    @Override
    public int getAddress(K key) {
        return index().getAddress(key);
    }

    @Override
    public Iterable<K> keys() {
        return index().keys();
    }

    @Override
    public <L> Series<L, V> reindex(L... keys) {
        return null;
    }

    @Override
    public Series<K, V> head(int n) {
        return null;
    }

    @Override
    public Series<K, V> tail(int n) {
        return null;
    }

    private UniqueIndex<K> index() {
        // If the recipe returns null, the build is repeated on each later call.
        if (cachedIndex == null) {
            cachedIndex = recipe.buildIndex();
        }
        return cachedIndex;
    }

    public interface ReIndexRecipe<K> {
        UniqueIndex<K> buildIndex();
    }
}
