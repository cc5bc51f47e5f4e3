// Stand-in for the plug-in host's API: only the members this plug-in calls.
package com.snaju.nebula.utils;

import java.nio.ByteBuffer;

public class BufferUtil {

    /**
     * Puts the bytes at the buffer's position.
     */
    public static void push(ByteBuffer buffer, byte[] bytes) {
        buffer.put(bytes);
    }
}
