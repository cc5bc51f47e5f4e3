// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.entities.plugin;

public abstract class SpacePlugin {

    public abstract void onEnable();

    public abstract void onDisable();
}
