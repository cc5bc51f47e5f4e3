/*
 * Wraps a byte payload together with a target id. encode replaces the data in place and returns
 * this same object, and decode returns the data unchanged.
 */
package com.mimeria.mcs.entites.comm.obj;

import com.snaju.nebula.entities.comm.Packet;

public class SNPacket implements Packet<byte[], byte[]> {

    int target;
    byte[] data;

    public SNPacket(int target, byte[] data) {
        this.target = target;
        this.data = data;
    }

    @Override
    public Packet<byte[], byte[]> encode(byte[] raw) {
        data = raw;
        return this;
    }

    @Override
    public byte[] decode() {
        return data;
    }

    public int getTarget() {
        return target;
    }

    public byte[] getData() {
        return data;
    }
}
