/*
 * Builds and reads fixed-size frames. A 998-byte block holds a 2-byte header, then the data, then
 * zero fill. encrypt seals this block with AES-GCM under a random 12-byte IV, adds the 16-byte tag
 * and then a CRC32C over IV, ciphertext and tag, 1030 bytes in all. decrypt checks the length and
 * the CRC before GCM runs and returns the whole 998-byte block, with header and padding. frame
 * builds the same block with a CRC but no encryption. Keys arrive as hex strings, while
 * PayloadPair holds byte arrays, so callers must convert them.
 */
package com.mimeria.mcs.services;

import com.snaju.nebula.service.LogServiceOld;
import com.snaju.nebula.service.Service;
import com.snaju.nebula.utils.BufferUtil;
import com.mimeria.mcs.entites.utils.HeaderUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.CRC32C;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.inject.Singleton;

@Singleton
public class EncryptionService implements Service<EncryptionService> {

    // SRS 3.0 Header Type (4 bits)
    private static final int SRS3_TYPE_IP = 1;

    // Lengths
    private static final int SRS_IV_LEN = 12;    // 96-bit IV

    private static final int SRS_TAG_LEN = 16;   // 128-bit Auth Tag
    private static final int SRS_HEADER_LEN = 2; // 16-bit header
    private static final int SRS_CRC_LEN = 4;    // 32-bit CRC32C

    // Payload Sizing
    private static final int PLAINTEXT_LEN = 998;
    /**
     * This is the most data that fits after the 2-byte header. With longer data, plaintext.put in
     * encrypt throws BufferOverflowException.
     */
    private static final int MAX_PAYLOAD = PLAINTEXT_LEN - SRS_HEADER_LEN; // 996

    /**
     * 12 + 998 + 16 + 4 = 1030. decrypt rejects any other length.
     */
    private static final int FINAL_FRAME_LEN = SRS_IV_LEN + PLAINTEXT_LEN + SRS_TAG_LEN + SRS_CRC_LEN; // 1030

    @Override
    public String getName() {
        return "EncryptionService";
    }

    @Override
    public void register(EncryptionService obj) {

    }

    @Override
    public LogServiceOld getLogger() {
        return null;
    }

    /**
     * Each pair of hex characters becomes one byte; for example "1f" gives 0x1F = 31. A string of
     * odd length makes charAt(i + 1) throw. AES needs 32, 48 or 64 hex characters, which give 16,
     * 24 or 32 bytes; any other key length makes cipher.init throw InvalidKeyException.
     */
    private byte[] hexToBytes(String hex) {
        int len = hex.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4)
                    + Character.digit(hex.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * The packing is the same as in HeaderUtils. With type CSP (0) and length 20 the header is 20.
     * A length of 2048 is masked with 0x7FF and becomes 0.
     */
    private static short buildSrs3Header(int type, int payloadLen) {
        int header = ((type & 0xF) << 11)
                | (payloadLen & 0x7FF);
        return (short) header;
    }


    /**
     * Returns 1002 bytes: the 998-byte header-plus-data block and then its CRC32C, big-endian.
     * allocate zero-fills the buffer, so bytes after the data are 0. Nothing is encrypted and no
     * IV is added.
     */
    public byte[] frame(byte[] data) throws NoSuchPaddingException, NoSuchAlgorithmException {
        CRC32C crc32c = new CRC32C();

        ByteBuffer plaintext = ByteBuffer.allocate(PLAINTEXT_LEN);
        plaintext.order(ByteOrder.BIG_ENDIAN);

        // The length field keeps only the low 11 bits of data.length.
        short header = buildSrs3Header(HeaderUtils.SRS3_TYPE_CSP, data.length);
        plaintext.putShort(header);

        BufferUtil.push(plaintext, data);

        byte[] pt = plaintext.array();

        // CRC32C over Plaintext
        crc32c.reset();
        // The CRC covers all 998 bytes, padding included, so a receiver must recompute it over the
        // full block.
        crc32c.update(pt, 0, pt.length);
        long crcValue = crc32c.getValue();

        ByteBuffer frame = ByteBuffer.allocate(pt.length + SRS_CRC_LEN);
        BufferUtil.push(frame, pt);
        // getValue never exceeds 32 bits, so the int cast keeps the whole CRC.
        frame.putInt((int) crcValue);

        return frame.array();
    }

    public byte[] encrypt(byte[] data, String rxKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        // A new Cipher is made on each call. Cipher objects hold state between init and doFinal,
        // so sharing one across calls or threads would mix those states.
        Cipher cipher     = Cipher.getInstance("AES/GCM/NoPadding");
        SecureRandom rng  = new SecureRandom();
        
        CRC32C crc32c = new CRC32C();

        // Plaintext block: header + payload
        ByteBuffer plaintext = ByteBuffer.allocate(PLAINTEXT_LEN);
        plaintext.order(ByteOrder.BIG_ENDIAN);

        short header = buildSrs3Header(HeaderUtils.SRS3_TYPE_CSP, data.length);
        plaintext.putShort(header);
        plaintext.put(data);

        // pad to full PLAINTEXT_LEN
        while (plaintext.position() < PLAINTEXT_LEN) {
            plaintext.put((byte) 0);
        }

        // The fixed size means the ciphertext length, and so the frame length, does not depend on
        // how long data is.
        byte[] pt = plaintext.array(); // exactly 998 bytes, includes 0-padding

        // IV (12 bytes)
        byte[] iv = new byte[SRS_IV_LEN];
        // A new random IV is drawn for each frame, since GCM must not reuse an IV with the same
        // key. The receiver reads the IV from the first 12 bytes of the frame.
        rng.nextBytes(iv);

        // AES-GCM with 128-bit tag
        SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(rxKey), "AES");
        GCMParameterSpec gcm  = new GCMParameterSpec(128, iv); // 128-bit tag

        cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcm);

        // doFinal returns ctAndTag = ciphertext || tag(16)
        byte[] ctAndTag = cipher.doFinal(pt);
        // GCM output is the plaintext length plus the tag, 1014 here, so this only logs and goes
        // on.
        if (ctAndTag.length != PLAINTEXT_LEN + SRS_TAG_LEN) { // 998 + 16 = 1014
            System.err.println("Unexpected GCM length: " + ctAndTag.length);
        }

        // Extract ciphertext (998) and tag (16) from Java's combined format
        byte[] ciphertext = Arrays.copyOfRange(ctAndTag, 0, PLAINTEXT_LEN);
        byte[] tag        = Arrays.copyOfRange(ctAndTag, PLAINTEXT_LEN, PLAINTEXT_LEN + SRS_TAG_LEN);

        // CRC32C over IV || ciphertext || tag
        crc32c.reset();
        // IV, then ciphertext, then tag is the frame's own byte order, so this CRC equals one
        // taken over the frame's first 1026 bytes, as decrypt recomputes it.
        crc32c.update(iv, 0, iv.length);
        crc32c.update(ciphertext, 0, ciphertext.length);
        crc32c.update(tag, 0, tag.length);
        long crcValue = crc32c.getValue();

        // Final frame: IV (12) + ciphertext (998) + tag (16) + CRC (4)
        ByteBuffer frame = ByteBuffer.allocate(FINAL_FRAME_LEN);
        frame.put(iv);              // 12
        frame.put(ciphertext);      // 998
        frame.put(tag);             // 16
        frame.putInt((int) crcValue); // 4

        return frame.array();
    }


    /**
     * The length and CRC checks run before any key is used, so a damaged frame fails early. If the
     * GCM tag does not match, doFinal throws AEADBadTagException, a BadPaddingException. The
     * result is the 998-byte block; the data length is in the low 11 bits of its first two bytes.
     */
    public byte[] decrypt(byte[] data, String txKey)
            throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {

        if (data.length != FINAL_FRAME_LEN) {
            throw new IllegalBlockSizeException(
                    "Invalid frame length: " + data.length + ". Expected: " + FINAL_FRAME_LEN);
        }

        ByteBuffer frame = ByteBuffer.wrap(data);
        frame.order(ByteOrder.BIG_ENDIAN);

        byte[] iv = new byte[SRS_IV_LEN];
        frame.get(iv);

        byte[] ciphertext = new byte[PLAINTEXT_LEN];
        frame.get(ciphertext);

        byte[] tag = new byte[SRS_TAG_LEN];
        frame.get(tag);

        // ByteBuffer reads big-endian here, which matches how encrypt wrote the CRC.
        int receivedCrc = frame.getInt();

        CRC32C crc32c = new CRC32C();

        crc32c.update(iv, 0, iv.length);
        crc32c.update(ciphertext, 0, ciphertext.length);
        crc32c.update(tag, 0, tag.length);
        long calculatedCrc = crc32c.getValue();

        // The comparison is done as int because receivedCrc is a signed int. Without the cast, a
        // CRC above 0x7FFFFFFF would be a positive long and would never equal it.
        if ((int) calculatedCrc != receivedCrc) {
            throw new BadPaddingException("CRC32C Integrity Check Failed. Data may be corrupted.");
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(txKey), "AES");
        GCMParameterSpec gcm = new GCMParameterSpec(128, iv); // 128-bit tag

        cipher.init(Cipher.DECRYPT_MODE, keySpec, gcm);

        // Decrypt the ciphertext and tag, excluding the CRC.
        // Need to combine the ciphertext and tag to match Java's combined format
        ByteBuffer decryptInput = ByteBuffer.allocate(ciphertext.length + tag.length);
        decryptInput.put(ciphertext);
        decryptInput.put(tag);

        return cipher.doFinal(decryptInput.array());
    }
}
