// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula;

import com.google.inject.Guice;
import com.google.inject.Injector;

public class SpaceSDK {

    private static final Injector injector = Guice.createInjector();

    /**
     * One injector for every caller, so the @Singleton services are shared.
     */
    public static <T> T inject(Class<T> type) {
        return injector.getInstance(type);
    }
}
