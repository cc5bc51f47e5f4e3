package com.mimeria.mcs.services;

import com.snaju.nebula.utils.BufferUtil;

import fr.devnied.bitlib.BitUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CSPBuilder {
    public static byte[] buildCSPPayload(int priority, int srcAddr, int dstAddr, int dstPort,
                                         int srcPort, int flags,
                                         byte[] payload) {
        // All 32 header bits: priority, addresses and ports, then flags in the last 8.
        BitUtils headerBit = new BitUtils(32);
        headerBit.setCurrentBitIndex(0);

        // Each value is cut to its bit width: priority 0 to 3, addresses 0 to 31, ports 0 to 63,
        // flags 0 to 255.
        headerBit.setNextInteger(priority, 2);
        headerBit.setNextInteger(srcAddr, 5);
        headerBit.setNextInteger(dstAddr, 5);
        headerBit.setNextInteger(dstPort, 6);
        headerBit.setNextInteger(srcPort, 6);
        headerBit.setNextInteger(flags, 8);
        headerBit.setCurrentBitIndex(0);

        // Exactly 4 header bytes plus the payload, so the buffer is filled with no spare room.
        ByteBuffer buffer = ByteBuffer.allocate(4 + payload.length);
        buffer.order(ByteOrder.BIG_ENDIAN);

        BufferUtil.push(buffer, headerBit.getData());
        BufferUtil.push(buffer, payload);
        return buffer.array();
    }
}
