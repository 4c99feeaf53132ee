// Stand-in for the Synotor door-lock SDK's XXtea (not served by any registry): XXTEA (Corrected Block TEA) on
// little-endian 32-bit words with a 128-bit key.
package com.synotor.sdk;

class XXtea {
    private static final int DELTA = 0x9E3779B9;

    /** 32 hex digits to the 16 key bytes. */
    static byte[] getKey(String hex) {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return key;
    }

    /** data: a multiple of 4 bytes, at least 8. */
    static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = toInts(data), k = toInts(key);
        int n = v.length - 1, z = v[n], y, sum = 0, e, p, q = 6 + 52 / (n + 1);
        while (q-- > 0) {
            sum += DELTA;
            e = sum >>> 2 & 3;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        return toBytes(v);
    }

    static byte[] decrypt(byte[] data, byte[] key) {
        int[] v = toInts(data), k = toInts(key);
        int n = v.length - 1, z, y = v[0], e, p, q = 6 + 52 / (n + 1), sum = q * DELTA;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, p, e, k);
            sum -= DELTA;
        }
        return toBytes(v);
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static int[] toInts(byte[] b) {
        int[] v = new int[b.length / 4];
        for (int i = 0; i < b.length; i++) v[i >>> 2] |= (b[i] & 0xFF) << ((i & 3) << 3);
        return v;
    }

    private static byte[] toBytes(int[] v) {
        byte[] b = new byte[v.length * 4];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        return b;
    }
}
