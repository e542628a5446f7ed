/*
 * Computes a lowercase hex SHA-256 digest of a message from its serialized cell bag, and returns
 * null whenever the input fails a structural check or parsing runs past the data. normalized reads
 * the header and cell table, then hashes every cell from last to first so each child's hash and
 * depth exist before its parent needs them. It then asks bodyOf which root reference holds the
 * body, and finally hashes a rebuilt fixed-length header bit string with that body cell's depth
 * and hash. uint, bit and setBit are the shared big-endian and most-significant-bit-first helpers.
 */
package org.telegram.ui.Wallet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.telegram.messenger.Utilities;

// normalized hash = SHA-256( \x01 \x45 || normalized header bits || body depth(2) || body cell hash )
final class WalletMessageHash {
    private static final int MAX_REFS = 4;
    private static final int NORMALIZED_BITS = 277;

    private WalletMessageHash() {}

    public static String normalized(byte[] boc) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(boc);
            // Rejects any input that does not begin with the expected four-byte magic value.
            if (buffer.getInt() != 0xB5EE9C72) return null;
            int flags = buffer.get() & 0xFF;
            // The low three flag bits give the byte width of each cell index, the next byte gives
            // the offset width, and both are bounded before use.
            int refSize = flags & 7;
            int offsetSize = buffer.get() & 0xFF;
            if (refSize < 1 || refSize > 4 || offsetSize < 1 || offsetSize > 8) return null;
            int cells = (int) uint(buffer, refSize);
            long roots = uint(buffer, refSize);
            uint(buffer, refSize); // absent
            // The total data size field is read only to advance past it.
            uint(buffer, offsetSize);
            // Only single-root bags are accepted, and bounding cells by the input length keeps the
            // arrays below from being sized by a bogus count.
            if (cells < 1 || cells > boc.length || roots != 1) return null;
            int root = (int) uint(buffer, refSize);
            // When the top flag bit is set, an index of cells entries of offsetSize bytes each
            // comes before the cells and is skipped unread.
            if ((flags & 0x80) != 0) ((Buffer) buffer).position(buffer.position() + cells * offsetSize);
            byte[][] data = new byte[cells][];
            int[][] refs = new int[cells][];
            int[] level = new int[cells];
            for (int i = 0; i < cells; i++) {
                int d1 = buffer.get() & 0xFF, d2 = buffer.get() & 0xFF;
                if (d1 > MAX_REFS) return null;
                level[i] = d2;
                // The second descriptor byte gives the data length in half-bytes rounded up, so 5
                // gives 3 bytes and 8 gives 4.
                data[i] = new byte[(d2 + 1) / 2];
                buffer.get(data[i]);
                refs[i] = new int[d1];
                for (int j = 0; j < refs[i].length; j++) {
                    refs[i][j] = (int) uint(buffer, refSize);
                    // Each reference must point to a later cell, which rules out cycles and lets
                    // the backward pass below see every child before its parent.
                    if (refs[i][j] <= i || refs[i][j] >= cells) return null;
                }
            }
            int[] depth = new int[cells];
            byte[][] hash = new byte[cells][];
            // Walking backward, a cell's hash covers its two descriptor bytes, its data, each
            // child's depth as two big-endian bytes, and then the children's hashes. Depth is one
            // more than the deepest child, and zero for a leaf.
            for (int i = cells - 1; i >= 0; i--) {
                MessageDigest representation = MessageDigest.getInstance("SHA-256");
                representation.update((byte) refs[i].length);
                representation.update((byte) level[i]);
                representation.update(data[i]);
                for (int ref : refs[i]) {
                    depth[i] = Math.max(depth[i], depth[ref] + 1);
                    representation.update((byte) (depth[ref] >> 8));
                    representation.update((byte) depth[ref]);
                }
                for (int ref : refs[i]) representation.update(hash[ref]);
                hash[i] = representation.digest();
            }
            int body = bodyOf(data[root], refs[root]);
            if (body < 0) return null;
            // A zero-filled 35-byte buffer, 280 bits, that receives the normalized header bits.
            byte[] representation = new byte[NORMALIZED_BITS / 8 + 1];
            setBit(representation, 0);
            // Bits 4 through 270 of the root data are copied unchanged, bits 1 to 3 stay clear,
            // and fixed marker bits are set around them.
            for (int i = 0; i < NORMALIZED_BITS - 10; i++) if (bit(data[root], i + 4)) setBit(representation, i + 4);
            setBit(representation, NORMALIZED_BITS - 1);
            setBit(representation, NORMALIZED_BITS);
            MessageDigest representationHash = MessageDigest.getInstance("SHA-256");
            representationHash.update((byte) 1);
            representationHash.update((byte) 0x45);
            representationHash.update(representation);
            representationHash.update((byte) (depth[body] >> 8));
            representationHash.update((byte) depth[body]);
            representationHash.update(hash[body]);
            return Utilities.bytesToHex(representationHash.digest()).toLowerCase(Locale.ROOT);
        } catch (RuntimeException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    // index of the cell holding the message body, or -1
    private static int bodyOf(byte[] body, int[] refs) {
        // The root's first seven bits must read 1000100, or no body index is returned.
        if (!bit(body, 0) || bit(body, 1) || bit(body, 2) || bit(body, 3) || !bit(body, 4) || bit(body, 5) || bit(body, 6)) return -1;
        // After a fixed 271-bit prefix, a four-bit count is read and that many bytes are skipped,
        // so count bits 0010 move the offset from 275 to 291.
        int offset = 271, refsCount = 0;
        for (int i = 0; i < 4; i++) refsCount = refsCount << 1 | (bit(body, offset++) ? 1 : 0);
        offset += refsCount * 8;
        // Because of short-circuiting, a leading 0 consumes one bit and a leading 1 consumes two.
        // Only the pair 1 then 0 adds two fields whose widths depend on their own first bit: 6 or
        // 1 bits, then 6 or 4 bits.
        if (bit(body, offset++) && !bit(body, offset++)) {
            offset += bit(body, offset) ? 6 : 1;
            offset += bit(body, offset) ? 6 : 4;
        }
        // A set bit selects the root's last reference as the body cell, while a clear bit or a
        // root without references yields -1.
        return bit(body, offset) && refs.length > 0 ? refs[refs.length - 1] : -1;
    }

    /**
     * Reads the bytes as an unsigned big-endian number, so bytes 0x01 0x02 give 258.
     */
    private static long uint(ByteBuffer buffer, int bytes) {
        long value = 0;
        for (int i = 0; i < bytes; i++) value = value << 8 | buffer.get() & 0xFF;
        return value;
    }

    /**
     * Bits are numbered from the most significant bit first, so offset 9 addresses byte 1 at mask
     * 0x40.
     */
    private static boolean bit(byte[] data, int offset) { return (data[offset / 8] >> (7 - offset % 8) & 1) != 0; }
    private static void setBit(byte[] data, int offset) { data[offset / 8] = (byte) (data[offset / 8] | 1 << (7 - offset % 8)); }
}
