// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.entities.comm;

public abstract class CommAdapter<T> {

    public abstract void connect();

    public abstract void disconnect();

    public abstract void read();

    public abstract void write(T packet);
}
