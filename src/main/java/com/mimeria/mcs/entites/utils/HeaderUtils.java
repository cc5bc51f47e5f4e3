/*
 * Packs a 4-bit type into bits 11 to 14 and an 11-bit length into bits 0 to 10. For example, type
 * 1 and length 100 give (1<<11)|100 = 2148.
 */
package com.mimeria.mcs.entites.utils;

public class HeaderUtils {
    public static final int SRS3_TYPE_CSP = 0;
    public static final int SRS3_TYPE_IP  = 1;

    public static short buildSrs3Header(int type, int payloadLen) {
        int header = ((type & 0xF) << 11) | (payloadLen & 0x7FF);
        return (short) header;
    }

}
