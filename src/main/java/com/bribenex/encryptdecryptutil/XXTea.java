/*
 * Undoes XXTEA. decrypt packs the data and the key into little-endian words with toInts, runs the
 * rounds backwards with mx from the last word down to word 0, then checks the length word and
 * unpacks that many bytes.
 */
package com.bribenex.encryptdecryptutil;

/**
 * XXTEA decryption. The data is little-endian 32-bit words whose last word holds the length of
 * the plain bytes; the key is the first 16 bytes of the given key, zero-padded.
 */
public class XXTea {

    private static final int DELTA = 0x9E3779B9;

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data.length < 8 || data.length % 4 != 0) {
            return new byte[0];
        }
        int[] v = toInts(data);
        int[] k = toInts(java.util.Arrays.copyOf(key, 16));
        int n = v.length - 1;
        // Fewer rounds for more data: 2 words give 6 + 26 = 32 rounds, and 4 words give 6 + 13 =
        // 19.
        int rounds = 6 + 52 / v.length;
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        // sum wraps modulo 2^32, and because DELTA is odd it reaches 0 only after exactly rounds
        // subtractions.
        while (sum != 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, 0, e, k);
            sum -= DELTA;
        }
        int length = v[n];
        // With 12 bytes of data, n is 2, so at most 8 plain bytes can sit before the length word.
        if (length < 0 || length > n * 4) {
            return new byte[0];
        }
        byte[] out = new byte[length];
        for (int i = 0; i < length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }

    private static int[] toInts(byte[] data) {
        int[] v = new int[data.length >>> 2];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        return v;
    }
}
