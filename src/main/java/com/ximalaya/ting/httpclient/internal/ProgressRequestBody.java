/*
 * Wraps an OkHttp request body so that bytes sent during an upload are counted and reported to a
 * ProgressListener. writeTo puts a counting ProgressSink between the delegate body and the real
 * sink, lets the delegate write through it, then flushes. Each write schedules a RequestTask tied
 * to the HttpRequest on the background scheduler and cancels the one scheduled before it.
 */
package com.ximalaya.ting.httpclient.internal;

import com.ximalaya.ting.httpclient.HttpRequest;
import com.ximalaya.ting.httpclient.ProgressListener;
import com.ximalaya.ting.httpclient.RequestTask;
import com.ximalaya.ting.httpclient.Schedulers;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final HttpRequest callback;
    private final ProgressListener progressListener;
    private BufferedSink bufferedSink;

    public ProgressRequestBody(RequestBody delegate, HttpRequest callback, ProgressListener progressListener) {
        this.delegate = delegate;
        this.callback = callback;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        try {
            // If the delegate throws, -1 is returned, and the listener then receives -1 as the
            // total.
            return delegate.contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void writeTo(BufferedSink sink) {
        try {
            // A new ProgressSink is made on each call, so a repeated write counts from zero again.
            bufferedSink = Okio.buffer(new ProgressSink(sink));
            delegate.writeTo(bufferedSink);
            // Without the flush, the last bytes would stay in the Okio buffer and would neither
            // reach the real sink nor be counted.
            bufferedSink.flush();
        } catch (Exception e) {
            // The generic cast is erased, so the original exception, including a checked
            // IOException, is thrown as it is, without being wrapped, even though writeTo declares
            // no throws clause.
            ProgressRequestBody.<RuntimeException>rethrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;
        private RequestTask progressTask;

        public ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);

            // Bytes are counted only after the forwarding write returns, so a write that throws
            // adds nothing.
            bytesWritten += byteCount;
            if (progressListener != null) {
                // only the latest progress update stays scheduled
                if (progressTask != null) {
                    Schedulers.backgroundScheduler().cancel(progressTask);
                }
                progressTask = new RequestTask(callback, new Runnable() {
                    @Override
                    public void run() {
                        // bytesWritten is read when the task runs, not when it is scheduled, so it
                        // can report more than the write that scheduled it.
                        progressListener.onProgress(bytesWritten, contentLength());
                    }
                });
                Schedulers.backgroundScheduler().schedule(progressTask);
            }
        }
    }
}
