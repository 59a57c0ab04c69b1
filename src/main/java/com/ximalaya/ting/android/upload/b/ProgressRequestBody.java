/*
 * Wraps another OkHttp request body so that each chunk written to the network is counted and
 * checked for cancellation. writeTo sends the wrapped body's output through a ProgressSink. Its
 * write forwards the bytes, adds them to a running total and posts the listener call to the main
 * thread. If the cancel signal reports cancelled, it throws a CancellationException before writing
 * the chunk, which aborts the request. Length and content type pass through from the wrapped body
 * unchanged.
 */
package com.ximalaya.ting.android.upload.b;

import com.ximalaya.ting.android.upload.IUpCancellationSignal;
import com.ximalaya.ting.android.upload.e.ThreadUtil;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

public final class ProgressRequestBody extends RequestBody {

    private final RequestBody body;

    private final ProgressListener listener;

    /**
     * Passed to the listener as the total, exactly as given; UploadClient passes the whole file
     * size here, not this body's own length.
     */
    private final long totalBytes;

    private final IUpCancellationSignal cancelSignal;

    public ProgressRequestBody(RequestBody body, ProgressListener listener, long totalBytes, IUpCancellationSignal iUpCancellationSignal) {
        this.body = body;
        this.listener = listener;
        this.totalBytes = totalBytes;
        this.cancelSignal = iUpCancellationSignal;
    }

    @Override
    public long contentLength() throws IOException {
        return body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink bufferedSink = Okio.buffer(new ProgressSink(sink));
        body.writeTo(bufferedSink);
        // The flush makes bytes still held in the okio buffer pass through ProgressSink before
        // writeTo returns; without it the tail would be neither sent nor counted.
        bufferedSink.flush();
    }


    protected final class ProgressSink extends ForwardingSink {

        private long bytesWritten = 0;

        ProgressSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount)
                throws IOException {
            if (cancelSignal != null || listener != null) {
                if (cancelSignal == null || !cancelSignal.isCancelled()) {
                    super.write(source, byteCount);
                    bytesWritten += byteCount;
                    if (listener != null) {
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(bytesWritten, totalBytes);
                            }
                        });
                    }
                } else {
                    throw new IUpCancellationSignal.CancellationException();
                }
            } else {
                super.write(source, byteCount);
            }
        }
    }
}
