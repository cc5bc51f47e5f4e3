/*
 * Checks the bit layout of the CSP header and the 16-bit SRS3 header.
 */
package com.mimeria.mcs.services;

import com.mimeria.mcs.entites.utils.HeaderUtils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class HeadersTest {

    @Test
    void cspHeaderHoldsEachFieldInItsBitsThenThePayload() {
        // priority 2, source 1, destination 2, destination port 3, source port 4, flags 0x0F:
        // 10 00001 00010 000011 000100 00001111
        byte[] packet = CSPBuilder.buildCSPPayload(2, 1, 2, 3, 4, 0x0F, new byte[] {9, 8});
        // The four header bytes come out big-endian, and the payload 9, 8 follows unchanged.
        assertArrayEquals(new byte[] {(byte) 0x82, 0x20, (byte) 0xC4, 0x0F, 9, 8}, packet);
    }

    @Test
    void srs3HeaderHoldsTypeAndLengthAndWrapsLongLengths() {
        // The length 5 sits in the low bits, and IP's type sets the 0x08 in the high byte.
        assertEquals((short) 0x0805, HeaderUtils.buildSrs3Header(HeaderUtils.SRS3_TYPE_IP, 5));
        // 2050 comes out as 2, so the 2048 above the length field is dropped rather than spilling
        // into the type bits, and CSP's type adds no set bits.
        assertEquals((short) 2, HeaderUtils.buildSrs3Header(HeaderUtils.SRS3_TYPE_CSP, 2050));
    }
}
