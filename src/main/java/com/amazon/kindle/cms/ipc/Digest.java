/*
 * Feeds strings, ints, longs and booleans into an MD5 hash through a 256-byte staging buffer, so
 * many small values reach the digest in batches. Strings are added as UTF-8 bytes and numbers as
 * big-endian binary, ByteBuffer's default order. The buffer is flushed into the digest whenever
 * the next value would not fit, and also before the hash is read or persisted. Digest state can be
 * written to a stream and restored through the stream constructor, so hashing can continue later.
 */
package com.amazon.kindle.cms.ipc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Allows addition of data to an MD5 digest. This class is not thread safe.
 */
public final class Digest
{
    public Digest()
    {
        m_digest = new MD5MessageDigest();
        m_charset = Charset.forName("UTF-8");
        m_buffer = ByteBuffer.allocate(256);
    }

    public Digest(final DataInputStream in) throws IOException
    {
        m_digest = new MD5MessageDigest(in);
        m_charset = Charset.forName("UTF-8");
        m_buffer = ByteBuffer.allocate(256);
    }

    public void reset()
    {
        m_digest.reset();
        ((Buffer) m_buffer).limit(m_buffer.capacity());
        ((Buffer) m_buffer).position(0);
    }

    public String currentValue()
    {
        // Flushing first makes buffered bytes part of the returned value.
        flush();

        final byte[] data = m_digest.digest();
        return hexify(data);
    }

    public void persist(final DataOutputStream out) throws IOException
    {
        // The buffer itself is not saved, so it is flushed into the digest state before that state
        // is written.
        flush();
        m_digest.persist(out);
    }

    public void add(final String data)
    {
        final byte[] dataBytes = data.getBytes(m_charset);
        // Bytes are copied one at a time with a flush whenever the buffer fills, so strings longer
        // than 256 bytes are handled.
        for (int i = 0; i < dataBytes.length; i++)
        {
            // No length or separator is written, so adding "ab" then "c" feeds the same bytes as
            // adding "abc".
            if (m_buffer.remaining() == 0)
            {
                flush();
            }

            m_buffer.put(dataBytes[i]);
        }
    }

    public void add(final int data)
    {
        // Example: with 254 bytes used, only 2 remain, which is fewer than 4, so the buffer is
        // flushed before putInt would overflow it.
        if (m_buffer.remaining() < 4)
        {
            flush();
        }

        m_buffer.putInt(data);
    }

    public void add(final long data)
    {
        if (m_buffer.remaining() < 8)
        {
            flush();
        }

        m_buffer.putLong(data);
    }

    public void add(final boolean data)
    {
        // A boolean takes four bytes, as the int 1 or 0.
        add(data ? 1 : 0);
    }

    private void flush()
    {
        // An empty buffer is skipped, so no zero-length update is made.
        if (m_buffer.position() != 0)
        {
            ((Buffer) m_buffer).limit(m_buffer.position());
            ((Buffer) m_buffer).position(0);
            // With limit set to the old position and position set to 0, update reads exactly the
            // bytes written; the buffer is then reset to empty.
            m_digest.update(m_buffer);

            ((Buffer) m_buffer).limit(m_buffer.capacity());
            ((Buffer) m_buffer).position(0);
        }
    }

    private String hexify(final byte[] data)
    {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xff makes the byte unsigned: -1 gives "ff", and 0x0a gives "a", padded
            // below to "0a"; MD5's 16 bytes become 32 uppercase hex characters.
            final String hexValue = Integer.toHexString(data[i] & 0x00ff);
            if (hexValue.length() < 2)
            {
                sb.append('0');
            }

            sb.append(hexValue);
        }

        final String ret = sb.toString();
        return ret.toUpperCase();
    }

    private MD5MessageDigest m_digest;
    private Charset m_charset;
    private ByteBuffer m_buffer;
}
