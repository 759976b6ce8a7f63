/*
 * Keeps the adapters in use in one shared, insertion-ordered set so lifecycle events can be passed
 * to each, and every method locks the pool.
 */
package com.renberix.sdk.utils;

import com.renberix.sdk.custom.TBVivaAdBaseAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 正在使用的适配器：它们收到 Activity 的生命周期事件
 */
public class AdapterPool {
    private static final AdapterPool instance = new AdapterPool();

    /**
     * The LinkedHashSet drops duplicate adds and keeps the order in which adapters were first
     * added.
     */
    private final Set<TBVivaAdBaseAdapter> adapters = new LinkedHashSet<>();

    public static AdapterPool getInstance() {
        return instance;
    }

    public synchronized void add(TBVivaAdBaseAdapter adapter) {
        adapters.add(adapter);
    }

    public synchronized void remove(TBVivaAdBaseAdapter adapter) {
        adapters.remove(adapter);
    }

    /**
     * @return a copy of the adapters in use
     */
    public synchronized List<TBVivaAdBaseAdapter> getAdapters() {
        // Callers can iterate this copy without the lock, so adds or removes made meanwhile don't
        // disturb their loop.
        return new ArrayList<>(adapters);
    }
}
