/*
 * Wraps an HttpMime multipart entity so that uploading its body reports progress to an
 * OperationMonitor and can be stopped part-way. A caller builds it with a monitor, calls
 * setFileSize once the parts are added, and optionally setHttpUriRequest. When the HTTP client
 * calls writeTo, the output stream is wrapped in MonitorOutputStream, which counts bytes as each
 * chunk is written. The wrapper checks for thread interruption or monitor cancellation and aborts
 * with IOInterruptedException.
 */
package com.amazon.clouddrive.device.client.monitor;

import com.amazon.clouddrive.device.exception.IOInterruptedException;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartEntityWithMonitor extends MultipartEntity {

    public OperationMonitor monitor = null;
    private HttpUriRequest httpUriRequest = null;
    
    public MultipartEntityWithMonitor(HttpMultipartMode mode, String boundary,
            Charset charset, OperationMonitor monitor) {
        super(mode, boundary, charset);
        this.monitor = monitor;
    }

    public void setFileSize() {
    	// Nothing is reported unless the entity reports a positive length, so the monitor keeps
    	// its defaults when the total size is unknown.
    	if(monitor != null && getContentLength() > 0) {
           monitor.setMaxProgress((int) this.getContentLength());
           monitor.setFileSize(this.getContentLength());
    	}
    }
    
    public void setHttpUriRequest(HttpUriRequest httpUriRequest) {
        this.httpUriRequest = httpUriRequest;
    }
    
    public void writeTo(OutputStream outstream) throws IOException {
        // A fresh wrapper is made per call, so a repeated write restarts the byte count at zero.
        super.writeTo(new MonitorOutputStream(outstream, this.monitor, httpUriRequest));
    }

    class MonitorOutputStream extends FilterOutputStream {

        private final OperationMonitor monitor;
        private long transferred = 0;
        private HttpUriRequest httpUriRequest = null;

        public MonitorOutputStream(OutputStream out, OperationMonitor monitor, HttpUriRequest httpUriRequest) {
            super(out);
            this.monitor = monitor;
            this.transferred = 0;
            this.httpUriRequest = httpUriRequest;
        }

        @Override
        public void write(byte[] b, int offset, int length) throws IOException {
            // Thread.interrupted clears the interrupt flag while checking it, so the exception is
            // what signals the interruption.
            if (Thread.interrupted()) {
                throw new IOInterruptedException();
            }
            this.out.write(b, offset, length);
            this.transferred += length;
            if (monitor != null) {
            	// Cancellation is checked after the chunk is written, so one more chunk reaches
            	// the stream before the upload aborts.
            	if(monitor.isCancelled()) {
            		throw new IOInterruptedException();
            	}
            	// The count is cumulative: chunks of 4096 and then 1000 bytes report 5096.
            	monitor.setProgress((int)this.transferred);
            	monitor.setBytesTransferred(this.transferred);
            }
        }
    }
}
