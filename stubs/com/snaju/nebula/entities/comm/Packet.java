// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.entities.comm;

public interface Packet<R, D> {

    Packet<R, D> encode(R raw);

    D decode();
}
