/*
 * Stand-in for the NEOS server, used for development and tests only.
 * Minimal writer of uncompressed POSIX ustar archives (regular files at the archive root).
 */
package jp.norrolor.neosj.stub;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class Tar {

    private static final int BLOCK = 512;

    private Tar() {
    }

    /** Builds a tar holding the given entries (name to bytes), in map order. */
    static byte[] build(Map<String, byte[]> entries, long mtimeSeconds) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, byte[]> e : entries.entrySet()) {
            byte[] data = e.getValue();
            out.writeBytes(header(e.getKey(), data.length, mtimeSeconds));
            out.writeBytes(data);
            int pad = (BLOCK - data.length % BLOCK) % BLOCK;
            out.writeBytes(new byte[pad]);
        }
        out.writeBytes(new byte[BLOCK * 2]);
        return out.toByteArray();
    }

    private static byte[] header(String name, long size, long mtime) {
        byte[] h = new byte[BLOCK];
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        if (n.length > 100) {
            throw new IllegalArgumentException("tar entry name too long: " + name);
        }
        System.arraycopy(n, 0, h, 0, n.length);
        put(h, 100, "0000644\0");                               // mode
        put(h, 108, "0000000\0");                               // uid
        put(h, 116, "0000000\0");                               // gid
        put(h, 124, String.format("%011o\0", size));            // size
        put(h, 136, String.format("%011o\0", mtime));           // mtime
        put(h, 148, "        ");                                // checksum placeholder
        h[156] = '0';                                           // regular file
        put(h, 257, "ustar\0");                                 // magic
        put(h, 263, "00");                                      // version
        put(h, 265, "neos");                                    // uname
        put(h, 297, "neos");                                    // gname
        long sum = 0;
        for (byte b : h) {
            sum += b & 0xff;
        }
        put(h, 148, String.format("%06o\0 ", sum));
        return h;
    }

    private static void put(byte[] h, int off, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(b, 0, h, off, b.length);
    }
}
