/*
 * Routes each PoolTask to a TypedThreadPool chosen by the task's pool type. A pool is built from
 * ThreadPoolParams the first time its type is seen and kept in a map guarded by the map's own
 * lock. remove looks the pool up in the same map. shutdown calls shutdownNow on every pool and
 * empties the map, so a later execute builds fresh pools.
 */
package com.dorravex.OAConnect.manager.threadpool.manager;

import android.annotation.SuppressLint;

import com.dorravex.OAConnect.manager.threadpool.api.TaskPool;

import java.util.HashMap;
import java.util.Map;

public class TaskPoolManager implements TaskPool {

    @SuppressLint("UseSparseArrays")
    private final Map<Integer, TypedThreadPool> pools = new HashMap<>();

    @Override
    public void execute(PoolTask task) {
        if (task != null) {
            TypedThreadPool pool = null;
            synchronized (pools) {
                pool = pools.get(task.getPoolType());
                if (pool == null) {
                    pool = new TypedThreadPool(ThreadPoolParams.getInstance(task.getPoolType()));
                    pools.put(task.getPoolType(), pool);
                }
            }
            // Runs outside the map lock, so a slow hand-off to one pool does not hold up lookups
            // for other types; a null task is ignored.
            pool.execute(task);
        }
    }

    @Override
    public TypedThreadPool getPool(int type) {
        synchronized (pools) {
            TypedThreadPool pool = null;
            pool = pools.get(type);
            if (pool == null) {
                pool = new TypedThreadPool(ThreadPoolParams.getInstance(type));
            }
            return pool;
        }
    }

    @Override
    public boolean remove(PoolTask task) {
        TypedThreadPool pool;
        synchronized (pools) {
            // task must not be null, because its pool type is read here.
            pool = pools.get(task.getPoolType());
        }
        return pool != null ? pool.remove(task) : false;
    }

    @Override
    public void shutdown() {
        if (pools != null) {
            synchronized (pools) {
                for (Integer key : pools.keySet()) {
                    TypedThreadPool pool = pools.get(key);
                    if (pool != null) {
                        pool.shutdownNow();
                    }
                }
                pools.clear();
            }
        }
    }
}
