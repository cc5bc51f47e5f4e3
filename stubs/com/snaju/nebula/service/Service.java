// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.service;

public interface Service<T> {

    String getName();

    void register(T obj);

    LogServiceOld getLogger();
}
