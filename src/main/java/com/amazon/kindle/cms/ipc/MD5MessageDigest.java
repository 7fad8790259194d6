/*
 * Computes MD5 incrementally: update fills a 64-byte buffer and compresses each full block into
 * four state words, while digest pads a copy of the tail and finishes on copies, so hashing can go
 * on afterwards. persist and the stream constructor write and read the same fields in the same
 * order, so a partly hashed stream can be resumed later.
 */
package com.amazon.kindle.cms.ipc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * MD5 (RFC 1321) whose running state can be persisted and restored, which
 * java.security.MessageDigest does not allow. digest() leaves the state as it was, so hashing can go
 * on after a value has been taken. This class is not thread safe.
 */
final class MD5MessageDigest
{
    MD5MessageDigest()
    {
        reset();
    }

    /**
     * Restores a state written by persist. A null stream gives a fresh digest.
     */
    MD5MessageDigest(final DataInputStream in) throws IOException
    {
        reset();
        if (in == null)
        {
            return;
        }
        m_a = in.readInt();
        m_b = in.readInt();
        m_c = in.readInt();
        m_d = in.readInt();
        m_count = in.readLong();
        // A negative count would give a negative buffer length below and fail with an index error,
        // so it is reported as an IOException instead.
        if (m_count < 0)
        {
            throw new IOException("bad digest state");
        }
        // Only the partial block is stored; with a count of 70, six buffered bytes are read.
        in.readFully(m_buffer, 0, (int) (m_count % BLOCK));
    }

    /**
     * Loads the standard MD5 starting words and zeroes the count; old buffer bytes need no
     * clearing because only the first count mod 64 are ever read.
     */
    void reset()
    {
        m_a = 0x67452301;
        m_b = 0xefcdab89;
        m_c = 0x98badcfe;
        m_d = 0x10325476;
        m_count = 0;
    }

    /**
     * Consumes the remaining bytes of the buffer.
     */
    void update(final ByteBuffer data)
    {
        while (data.hasRemaining())
        {
            // used is how many bytes of the current block are already buffered; with 70 bytes
            // counted it is 6, so at most 58 more fit.
            final int used = (int) (m_count % BLOCK);
            final int n = Math.min(BLOCK - used, data.remaining());
            data.get(m_buffer, used, n);
            m_count += n;
            // Only a full block is compressed; a partial one waits in the buffer for later updates
            // or for digest.
            if (used + n == BLOCK)
            {
                final int[] state = { m_a, m_b, m_c, m_d };
                transform(state, m_buffer, 0);
                m_a = state[0];
                m_b = state[1];
                m_c = state[2];
                m_d = state[3];
            }
        }
    }

    /**
     * The 16-byte hash of everything added since the last reset. The running state is unchanged.
     */
    byte[] digest()
    {
        final int used = (int) (m_count % BLOCK);
        // The tail: buffered bytes, 0x80, zeros up to 56 mod 64, then the bit length (little
        // endian).
        final int padded = (used < 56) ? BLOCK : 2 * BLOCK;
        final byte[] tail = new byte[padded];
        System.arraycopy(m_buffer, 0, tail, 0, used);
        tail[used] = (byte) 0x80;
        final long bits = m_count * 8;
        for (int i = 0; i < 8; i++)
        {
            tail[padded - 8 + i] = (byte) (bits >>> (8 * i));
        }

        // Working on copies leaves the fields untouched, which is what lets update continue after
        // digest.
        final int[] state = { m_a, m_b, m_c, m_d };
        for (int offset = 0; offset < padded; offset += BLOCK)
        {
            transform(state, tail, offset);
        }

        final byte[] result = new byte[16];
        for (int i = 0; i < 4; i++)
        {
            for (int j = 0; j < 4; j++)
            {
                result[4 * i + j] = (byte) (state[i] >>> (8 * j));
            }
        }
        return result;
    }

    void persist(final DataOutputStream out) throws IOException
    {
        out.writeInt(m_a);
        out.writeInt(m_b);
        out.writeInt(m_c);
        out.writeInt(m_d);
        out.writeLong(m_count);
        // Only the count mod 64 buffered bytes are written, matching what the stream constructor
        // reads back.
        out.write(m_buffer, 0, (int) (m_count % BLOCK));
    }

    private static void transform(final int[] state, final byte[] block, final int offset)
    {
        final int[] x = new int[16];
        for (int i = 0; i < 16; i++)
        {
            final int p = offset + 4 * i;
            x[i] = (block[p] & 0xff) | ((block[p + 1] & 0xff) << 8)
                | ((block[p + 2] & 0xff) << 16) | ((block[p + 3] & 0xff) << 24);
        }

        int a = state[0];
        int b = state[1];
        int c = state[2];
        int d = state[3];
        for (int i = 0; i < 64; i++)
        {
            int f;
            int g;
            // Each run of 16 steps has its own mixing function and word order; at step 17 the word
            // index is (85 + 1) % 16 = 6, at step 33 it is 104 % 16 = 8.
            if (i < 16)
            {
                f = (b & c) | (~b & d);
                g = i;
            }
            else if (i < 32)
            {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) % 16;
            }
            else if (i < 48)
            {
                f = b ^ c ^ d;
                g = (3 * i + 5) % 16;
            }
            else
            {
                f = c ^ (b | ~d);
                g = (7 * i) % 16;
            }
            final int temp = d;
            d = c;
            c = b;
            b = b + Integer.rotateLeft(a + f + K[i] + x[g], S[i]);
            a = temp;
        }
        state[0] += a;
        state[1] += b;
        state[2] += c;
        state[3] += d;
    }

    private static final int BLOCK = 64;

    private static final int[] S = {
        7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
        5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
        4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
        6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
    };

    /**
     * K[i] = floor(abs(sin(i + 1)) * 2^32).
     */
    private static final int[] K = new int[64];
    static
    {
        for (int i = 0; i < 64; i++)
        {
            // StrictMath gives the same table on every JVM; casting through long keeps the low 32
            // bits of values above Integer.MAX_VALUE, which a direct cast to int would clamp.
            K[i] = (int) (long) StrictMath.floor(StrictMath.abs(StrictMath.sin(i + 1)) * 4294967296.0);
        }
    }

    private int m_a;
    private int m_b;
    private int m_c;
    private int m_d;
    /**
     * Total bytes added since reset; count mod 64 is how many bytes of m_buffer are pending.
     */
    private long m_count;
    private final byte[] m_buffer = new byte[BLOCK];
}
