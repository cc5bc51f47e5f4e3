/*
 * Checks EncryptionService's frame sizes and its failures on bad input. frame builds a 1002-byte
 * unit: a 998-byte block holding the SRS3 header, the data and the fill, then a 4-byte CRC32C.
 * encrypt produces 1030 bytes, and decrypt returns the 998-byte block. A short frame, a flipped
 * bit and a wrong key each fail with a specific exception.
 */
package com.mimeria.mcs.services;

import com.mimeria.mcs.entites.utils.HeaderUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.zip.CRC32C;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EncryptionServiceTest {

    private static final String KEY = "000102030405060708090a0b0c0d0e0f";
    private static final byte[] DATA = {1, 2, 3, 4, 5};
    private final EncryptionService encryption = new EncryptionService();

    @Test
    void decryptGivesBackTheHeaderAndData() throws Exception {
        byte[] frame = encryption.encrypt(DATA, KEY);
        // 28 bytes more than the 1002 bytes that frame yields for the same data.
        assertEquals(1030, frame.length);
        byte[] plain = encryption.decrypt(frame, KEY);
        assertEquals(998, plain.length);
        // getShort reads the first two bytes big-endian, where the SRS3 header sits, with the data
        // right after it.
        assertEquals(HeaderUtils.buildSrs3Header(HeaderUtils.SRS3_TYPE_CSP, DATA.length), ByteBuffer.wrap(plain).getShort());
        assertArrayEquals(DATA, Arrays.copyOfRange(plain, 2, 2 + DATA.length));
    }

    @Test
    void decryptRefusesBadFrames() throws Exception {
        byte[] frame = encryption.encrypt(DATA, KEY);
        // One byte short of a full frame.
        assertThrows(IllegalBlockSizeException.class, () -> encryption.decrypt(Arrays.copyOf(frame, 1029), KEY));

        byte[] flipped = frame.clone();
        flipped[100] ^= 1;
        // The message must start with "CRC32C", showing the bit flip was caught by the checksum
        // check rather than by the cipher.
        BadPaddingException crc = assertThrows(BadPaddingException.class, () -> encryption.decrypt(flipped, KEY));
        assertTrue(crc.getMessage().startsWith("CRC32C"));

        assertThrows(BadPaddingException.class, () -> encryption.decrypt(frame, "0f0e0d0c0b0a09080706050403020100"));
    }

    @Test
    void frameEndsInTheCrc32cOfTheBlock() throws Exception {
        byte[] frame = encryption.frame(DATA);
        assertEquals(1002, frame.length);
        assertEquals(HeaderUtils.buildSrs3Header(HeaderUtils.SRS3_TYPE_CSP, DATA.length), ByteBuffer.wrap(frame).getShort());
        assertArrayEquals(DATA, Arrays.copyOfRange(frame, 2, 2 + DATA.length));
        CRC32C crc = new CRC32C();
        crc.update(frame, 0, 998);
        // getValue is a long, and the cast keeps its low 32 bits. These must equal the big-endian
        // int at bytes 998 to 1001, the CRC over bytes 0 to 997.
        assertEquals((int) crc.getValue(), ByteBuffer.wrap(frame, 998, 4).getInt());
    }
}
