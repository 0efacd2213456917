/*
 * Part of the RMS server stand-in: XXTEA encryption of the session key into the access token, the
 * counterpart of the app's XXTea.decrypt (little-endian words, the plain length in the last word,
 * a 16-byte key).
 */
package com.bribenex.stub;

import java.util.Arrays;

final class TokenCipher {

    private static final int DELTA = 0x9E3779B9;

    static byte[] encrypt(byte[] data, byte[] key) {
        int[] v = new int[(data.length + 3) / 4 + 1];
        for (int i = 0; i < data.length; i++) {
            v[i >>> 2] |= (data[i] & 0xFF) << ((i & 3) << 3);
        }
        v[v.length - 1] = data.length;
        int[] k = new int[4];
        byte[] k16 = Arrays.copyOf(key, 16);
        for (int i = 0; i < 16; i++) {
            k[i >>> 2] |= (k16[i] & 0xFF) << ((i & 3) << 3);
        }
        int n = v.length - 1;
        int z = v[n];
        int sum = 0;
        for (int q = 6 + 52 / v.length; q > 0; q--) {
            sum += DELTA;
            int e = (sum >>> 2) & 3;
            int p;
            int y;
            for (p = 0; p < n; p++) {
                y = v[p + 1];
                z = v[p] += mx(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mx(sum, y, z, p, e, k);
        }
        byte[] out = new byte[v.length * 4];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (v[i >>> 2] >>> ((i & 3) << 3));
        }
        return out;
    }

    private static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
    }
}
