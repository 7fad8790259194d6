package com.amazon.kindle.cms.api;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.os.ParcelFileDescriptor.AutoCloseInputStream;
import android.os.RemoteException;

import com.amazon.kindle.cms.ipc.QueryRow;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * Internal class for reading results from a query into query-specific objects.
 */
final class QueryReader {
    /**
     * Interface for receiving information about rows read from a query.
     */
    interface Query {
        /**
         * Connects the query to the write end of the pipe to initiate the query
         * operation.
         * 
         * @param fd
         *            A file descriptor for a write pipe.
         * @throws RemoteException
         */
        void initiate(ParcelFileDescriptor fd) throws RemoteException;

        /**
         * Passes the first row of data to the reader. The meaning of this data
         * varies depending on the query format.
         * 
         * @param row
         *            The header row.
         * @throws IOException
         */
        void processHeader(QueryRow row) throws IOException;

        /**
         * Passes a subsequent row of data to the reader. The meaning of this
         * data varies depending on the query format.
         * 
         * @param row
         *            The row of data.
         * @throws IOException
         */
        void processRow(QueryRow row) throws IOException;
    }

    /**
     * After construction m_readPipe is null because m_stream owns the read end. read() hands
     * m_writePipe to the query.
     */
    private ParcelFileDescriptor m_readPipe;
    private ParcelFileDescriptor m_writePipe;
    private AutoCloseInputStream m_stream;
    private PipeReader m_reader;

    /**
     * Creates a reader and the pipe that query results are read from.
     */
    QueryReader() throws CommunicationException {
        // Stays true until every resource has been created, so the finally block releases whatever
        // was opened if any step fails.
        boolean throwing = true;
        try {
            ParcelFileDescriptor[] pipes = ParcelFileDescriptor.createPipe();
            m_readPipe = pipes[0];
            m_writePipe = pipes[1];
            m_stream = new AutoCloseInputStream(m_readPipe);
            // The stream now owns the read descriptor and closes it. Clearing the field keeps
            // close() from closing it a second time.
            m_readPipe = null;
            m_reader = new PipeReader(m_stream);
            throwing = false;
        } catch (IOException ex) {
            throw new CommunicationException(
                    CommunicationException.Code.SerializationProblem, ex);
        } finally {
            if (throwing) {
                close();
            }
        }
    }

    /**
     * Releases internal resources held by the reader.
     * 
     * @throws CommunicationException
     */
    void close() throws CommunicationException {
        try {
            if (m_reader != null) {
                m_reader.close();
            }
        } catch (IOException ex) {
            throw new CommunicationException(
                    CommunicationException.Code.SerializationProblem, ex);
        } finally {
            // The pipe descriptors and stream are closed here even when closing the reader throws.
            try {
                if (m_readPipe != null) {
                    m_readPipe.close();
                }
                if (m_writePipe != null) {
                    m_writePipe.close();
                }
                if (m_stream != null) {
                    m_stream.close();
                }
            } catch (IOException ex) {
                throw new CommunicationException(
                        CommunicationException.Code.SerializationProblem, ex);
            }
        }
    }

    /**
     * Initiates the query on the write end of the pipe and processes the
     * results on the asynchronous executor, waiting until they have all been
     * read.
     * 
     * @param ctxt
     *            The context used to obtain the CMS API instance.
     * @param query
     *            The query interface for initiating and processing a query.
     * @throws CommunicationException
     */
    void read(Context ctxt, final Query query) throws CommunicationException {
        // The reading task is submitted before initiate so rows are drained while the other end
        // writes. A pipe holds only a bounded amount of data, and a writer with no reader draining
        // it could block.
        Future<?> future = CMSApi.instance(ctxt).getAsyncExecutor()
                .submit(new Runnable() {
                    @Override
                    public void run() {
                        doRead(query);
                    }
                });
        try {
            query.initiate(m_writePipe);
        } catch (RemoteException e) {
            throw new CommunicationException(
                    CommunicationException.Code.RemoteException, e);
        }
        // The other side holds its own copy of the write end. Closing ours lets the reader see
        // end of stream once that copy is closed.
        try {
            ParcelFileDescriptor writePipe = m_writePipe;
            m_writePipe = null;
            writePipe.close();
        } catch (IOException ex) {
            throw new CommunicationException(
                    CommunicationException.Code.SerializationProblem, ex);
        }
        // Failures in the reading task surface only here, through the future.
        waitForCompletion(future);
    }

    /**
     * Reads the header row and all following rows from the pipe and passes
     * them to the query. I/O failures are rethrown wrapped in a
     * RuntimeException.
     * 
     * @param query
     *            The query interface for processing the rows.
     */
    private void doRead(Query query) {
        // Runnable.run cannot throw checked exceptions, so IOException is wrapped here and
        // unwrapped again in waitForCompletion.
        try {
            QueryRow header = m_reader.get();
            // A stream that ends before any row counts as an error, because even an empty result
            // must carry a header.
            if (header == null) {
                throw new EOFException();
            }
            query.processHeader(header);
            QueryRow row;
            // A null row from the reader marks the end of the results.
            while ((row = m_reader.get()) != null) {
                query.processRow(row);
            }
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Waits for the given future to complete, decoding and packaging any
     * exceptions that occur during that waiting.
     * 
     * @param future
     *            The future to wait for.
     * @throws CommunicationException
     */
    private static void waitForCompletion(Future<?> future)
            throws CommunicationException {
        // Interruption does not abandon the wait; get() is called again until the task finishes.
        while (true) {
            try {
                future.get();
                break;
            } catch (InterruptedException ex) {
                // ignored, go round the loop again.
            } catch (ExecutionException ex) {
                Throwable cause = ex.getCause();
                if (cause == null) {
                    throw new CommunicationException(
                            CommunicationException.Code.SerializationProblem, ex);
                }
                // Causes are checked directly and then one level inside a RuntimeException, which
                // is how doRead wraps I/O errors. For example, an EOFException from an empty
                // stream becomes SerializationProblem.
                handleKnownException(cause);
                if (cause instanceof RuntimeException) {
                    Throwable innerCause = cause.getCause();
                    if (innerCause != null) {
                        handleKnownException(innerCause);
                    }
                }
                // Any other cause is still reported as SerializationProblem, with the cause
                // attached.
                throw new CommunicationException(
                        CommunicationException.Code.SerializationProblem, cause);
            }
        }
    }

    /**
     * Handles exceptions that correspond to
     * {@link CommunicationException.Code}. Exceptions that fall through to the
     * end of the method need to be re-packaged, those that aren't are leaf
     * exceptions and are passed out directly.
     * 
     * @param cause
     * @throws CommunicationException
     */
    private static void handleKnownException(Throwable cause)
            throws CommunicationException {
        // Returns normally for unrecognised types, so callers must throw after it themselves.
        if (cause instanceof CommunicationException) {
            throw (CommunicationException) cause;
        }
        if (cause instanceof RemoteException) {
            throw new CommunicationException(
                    CommunicationException.Code.RemoteException, cause);
        }
        if (cause instanceof IOException) {
            throw new CommunicationException(
                    CommunicationException.Code.SerializationProblem, cause);
        }
    }
}
