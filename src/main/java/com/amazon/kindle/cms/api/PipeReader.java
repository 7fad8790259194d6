/*
 * Reads one query result from the read end of a pipe. Rows are decoded by QueryRow.readFrom from a
 * DataInputStream over a buffer over WaitingInputStream, so every refill of the buffer goes
 * through the waiting loop. A header row is read first, and requireColumn maps the column names
 * that row extractors need to indexes. Closing closes the whole chain, down to the pipe's own
 * stream.
 */
package com.amazon.kindle.cms.api;

import com.amazon.kindle.cms.ipc.QueryRow;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Reads the QueryRows of one result from the read end of a pipe. The result ends at the end marker
 * the service writes, not at end of file: this process keeps the write end open, and a pipe backed
 * by a file reports end of file whenever the reader has caught up with the writer. End of file is
 * therefore waited out until more data or the marker comes, or until nothing has come for
 * IDLE_TIMEOUT_MS.
 */
final class PipeReader {
    PipeReader(InputStream in) {
        // The buffer sits between the wait and the decoder, so small reads by DataInputStream
        // seldom reach the polling loop.
        m_input = new DataInputStream(new BufferedInputStream(new WaitingInputStream(in)));
    }

    /**
     * @return the next row, or null at the end marker
     */
    QueryRow get() throws IOException {
        // A stalled pipe surfaces here as an EOFException, or as an InterruptedIOException when
        // the thread is interrupted.
        return QueryRow.readFrom(m_input);
    }

    void close() throws IOException {
        m_input.close();
    }

    /**
     * @return the index of the named column in a header row
     * @throws IOException when the header lacks it
     */
    static int requireColumn(QueryRow header, String column) throws IOException {
        // A header index below 0 means the column is absent.
        int index = header.indexOf(column);
        if (index < 0) {
            throw new IOException("result has no column " + column);
        }
        return index;
    }

    /**
     * Turns end of file into a wait for more data.
     */
    private static final class WaitingInputStream extends InputStream {
        WaitingInputStream(InputStream in) {
            m_in = in;
        }

        @Override
        public int read() throws IOException {
            // Goes through the bulk read so that it waits too; masking with 0xff makes a byte 0xff
            // read as 255 rather than the end value -1.
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return (n < 0) ? -1 : (one[0] & 0xff);
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            // The idle time counts from the start of this call; with POLL_MS at 10 and
            // IDLE_TIMEOUT_MS at 30000, a silent pipe is polled about 3000 times before giving up.
            long idleSince = System.currentTimeMillis();
            while (true) {
                int n = m_in.read(buffer, offset, length);
                // A count of 0 is returned as is; only -1, end of file, is waited out.
                if (n >= 0) {
                    return n;
                }
                if (System.currentTimeMillis() - idleSince > IDLE_TIMEOUT_MS) {
                    throw new EOFException("no end marker after " + IDLE_TIMEOUT_MS + " ms");
                }
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag that catching InterruptedException cleared, so
                    // callers further up can still see it.
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException("interrupted while waiting for query data");
                }
            }
        }

        @Override
        public int available() throws IOException {
            return m_in.available();
        }

        @Override
        public void close() throws IOException {
            m_in.close();
        }

        private final InputStream m_in;
    }

    /**
     * If data arrives less often than this, a slow but live writer is cut off.
     */
    private static final long IDLE_TIMEOUT_MS = 30000;
    private static final long POLL_MS = 10;

    private final DataInputStream m_input;
}
