// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.service;

import com.snaju.nebula.entities.comm.CommAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommService {

    private static final Map<String, CommAdapter<?>> adapters = new ConcurrentHashMap<>();

    /**
     * Keeps the adapter under its class name and, when connect is true, connects it.
     */
    public void register(CommAdapter<?> adapter, boolean connect) {
        adapters.put(adapter.getClass().getName(), adapter);
        if(connect) {
            adapter.connect();
        }
    }

    public static Map<String, CommAdapter<?>> getAdapters() {
        return adapters;
    }
}
