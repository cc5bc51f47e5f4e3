/*
 * Holds one satellite's rx, tx and uhf keys and an IV, as filled by SNCommService.loadKeys. The
 * arrays are stored and returned as passed, so the caller and this object share them.
 */
package com.mimeria.mcs.entites.comm.obj;

public class PayloadPair {

    private byte[] rxKey;
    private byte[] txKey;
    private byte[] uhfKey;
    private byte[] iv;

    public PayloadPair(byte[] rxKey, byte[] txKey, byte[] uhfKey, byte[] iv) {
        this.rxKey = rxKey;
        this.txKey = txKey;
        this.uhfKey = uhfKey;
        this.iv = iv;
    }

    public byte[] getRxKey() {
        return rxKey;
    }

    public byte[] getTxKey() {
        return txKey;
    }

    public byte[] getUhfKey() {
        return uhfKey;
    }

    public byte[] getIv() {
        return iv;
    }
}
