/*
 * Serves ExoPlayer HTTP reads from responses that a DataSourceConfig supplies, instead of building
 * requests itself. open turns the DataSpec into a Range header and fetches the response. It
 * rejects unsuccessful codes (preferring a JSON "ret"/"msg" error body), text or html content
 * types, and 206 replies whose Content-Range lacks the requested position, the last two only for
 * URIs UploadDispatcher flags. It then works out bytesToRead. read first discards any prefix the
 * server sent unasked, checking that prefix's header against the file extension, then streams the
 * body within bytesToRead. close ends the transfer and releases the body; response, stream and
 * counters are per-open state.
 */
package com.ximalaya.ting.android.exoplayer.datasource;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSourceException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.ximalaya.ting.android.exoplayer.extractor.UploadDispatcher;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class InterceptorHttpDataSource extends BaseDataSource implements HttpDataSource {

    static {
        // Runs once at class load, adding this module name to ExoPlayer's registered-module list.
        ExoPlayerLibraryInfo.registerModule("goog.exo.okhttp");
    }

    private final RequestProperties requestProperties;
    /**
     * May be null; open then fails with "Unable to connect" before any request.
     */
    private DataSourceConfig responseProvider;
    private DataSpec dataSpec;
    private InputStream inputStream;
    private boolean opened;
    private Response response;
    /**
     * Counts discarded prefix bytes toward startOffset; skipFully stops when the two are equal.
     */
    private long bytesSkipped;
    private long bytesRead;
    /**
     * Nonzero only when a 200 answered a nonzero position, meaning the server sent the whole
     * resource and this many leading bytes must be dropped.
     */
    private long startOffset;
    /**
     * Bytes this open may deliver, or C.LENGTH_UNSET when neither the DataSpec nor the response
     * gives a length.
     */
    private long bytesToRead;
    /**
     * Scratch space for discarded bytes; the first chunk read into it is also what the header
     * check inspects.
     */
    private static final byte[] skipBuffer = new byte[4096];
    /**
     * Prefixes the messages of the 206 Content-Range exceptions thrown in open.
     */
    public static String contentErrorTag = "contentError";

    public InterceptorHttpDataSource(DataSourceConfig responseProvider) {
        super(true);
        this.responseProvider = responseProvider;
        this.requestProperties = new RequestProperties();
    }

    @Override
    public void setRequestProperty(String name, String value) {
        requestProperties.set(name, value);
    }

    @Override
    public void clearRequestProperty(String name) {
        requestProperties.remove(name);
    }

    @Override
    public void clearAllRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public int getResponseCode() {
        // -1 before open and after the body has been closed.
        return this.response == null ? -1 : this.response.code();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return this.response == null ? Collections.emptyMap() : this.response.headers().toMultimap();
    }

    @Override
    public Uri getUri() {
        // Taken from the request that produced the response, so it reflects redirects rather than
        // dataSpec.uri.
        return this.response == null ? null : Uri.parse(this.response.request().url().toString());
    }

    @Override
    public long open(DataSpec dataSpec) throws HttpDataSourceException {
        this.dataSpec = dataSpec;
        // Counters reset on each open so a reused instance starts from zero.
        this.bytesRead = 0L;
        this.bytesSkipped = 0L;
        transferInitializing(dataSpec);

        long contentLength;
        Response response;
        ResponseBody responseBody;
        try {

            if (responseProvider == null) {
                throw new IOException("DataSourceInterceptor is null,cannot make a request!!!");
            }
            long position = dataSpec.position;
            long length = dataSpec.length;
            String httpRange = null;
            // Position 100 with length 50 gives "bytes=100-149"; position 100 with unset length
            // gives "bytes=100-"; position 0 with unset length sends no range.
            if (position != 0 || length != C.LENGTH_UNSET) {
                httpRange = "bytes=" + position + "-";
                if (length != C.LENGTH_UNSET) {
                    httpRange += (position + length - 1);
                }
            }

            boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);
            response = responseProvider.getResponse(httpRange, allowGzip, dataSpec.uri);
            this.response = response;
            responseBody = Assertions.checkNotNull(response.body());
            this.inputStream = responseBody.byteStream();
        } catch (IOException e) {
            throw new HttpDataSourceException("Unable to connect", e, dataSpec,
                    HttpDataSourceException.TYPE_OPEN);
        }

        int code = response.code();
        InvalidResponseCodeException exception = null;
        if (!response.isSuccessful()) {
            // Attaches the request headers to the error, plus the response's content-length and
            // content-range under "_r" keys.
            Map<String, List<String>> headers = response.request().headers().toMultimap();
            headers.put("Content-Length_r", response.headers("content-length"));
            headers.put("Content-Range_r", response.headers("content-range"));

            try {
                // If the error body is JSON with "ret", that value replaces the HTTP code and
                // "msg" (or the response message when empty) becomes the message. Any parse
                // failure is printed and falls through to the plain HTTP-code exception.
                String errorResponse = responseBody.string();
                JSONObject error = new JSONObject(errorResponse);
                if (error.has("ret")) {
                    //判断ret的errorCode
                    int errorCode = error.optInt("ret");
                    String msg = error.optString("msg", "");
                    exception = new InvalidResponseCodeException(errorCode,
                            TextUtils.isEmpty(msg) ? response.message() : msg, headers, dataSpec, Util.EMPTY_BYTE_ARRAY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The body is closed before either exception is thrown.
            closeResponse();

            if (exception != null) {
                throw exception;
            }

            exception =
                    new InvalidResponseCodeException(code, response.message(), headers, dataSpec, Util.EMPTY_BYTE_ARRAY);
            // A 416 gets a POSITION_OUT_OF_RANGE cause, so callers that look for that cause can
            // detect a read past the end.
            if (code == 416) {
                exception.initCause(new DataSourceException(
                        DataSourceException.POSITION_OUT_OF_RANGE));
            }
            throw exception;
        }

        final MediaType mediaType = responseBody.contentType();
        String contentType = (mediaType != null) ? mediaType.toString() : "";
        // A missing or empty content type passes, and so do URIs that needsContentCheck does not
        // select.
        if (!TextUtils.isEmpty(contentType) && UploadDispatcher.needsContentCheck(dataSpec.uri)
                && (contentType.contains("text") || contentType.contains("html"))) {
            closeResponse();
            throw new InvalidContentTypeException(contentType, dataSpec);
        }

        // A 200 to position 5000 sets startOffset to 5000, so the first 5000 body bytes are
        // dropped before data is returned. A 206, or position 0, gives 0.
        if (code == 200 && dataSpec.position != 0) {
            startOffset = dataSpec.position;
        } else {
            startOffset = 0;
        }

        if (code == 206) {
            // A plain substring test of the decimal position: position 5000 passes for "bytes
            // 5000-9999/10000". Several Content-Range headers are concatenated before the test.
            if (dataSpec.position > 0 && UploadDispatcher.needsContentCheck(dataSpec.uri)) {
                List<String> serverHeaders = response.headers("content-range");
                if (serverHeaders == null || serverHeaders.size() == 0) {
                    throw new HttpDataSourceException(contentErrorTag + ":responseCode is 206 but contentRangeList is null ",
                            dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
                String contentRangeStr = (serverHeaders.size() == 1) ? serverHeaders.get(0) : mergeContentRangeStr(serverHeaders);
                if (contentRangeStr.contains(String.valueOf(dataSpec.position)) == false) {
                    throw new HttpDataSourceException(contentErrorTag + ":responseCode is 206 but contentRangeList not contains range:" + "contentRangeStr" + contentRangeStr + " range:" + dataSpec.position,
                            dataSpec, HttpDataSourceException.TYPE_OPEN);
                }
            }

        }

        // With no requested length, the body length minus startOffset is used: a 200 with content
        // length 10000 and startOffset 5000 gives 5000.
        if (dataSpec.length != C.LENGTH_UNSET) {
            bytesToRead = dataSpec.length;
        } else {
            contentLength = responseBody.contentLength();
            bytesToRead = contentLength != -1 ? (contentLength - startOffset)
                    : C.LENGTH_UNSET;
        }

        // Set only after every check passes, so close after a failed open does not call
        // transferEnded.
        opened = true;
        transferStarted(dataSpec);

        return bytesToRead;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws HttpDataSourceException {
        try {
            // The skip happens lazily on the first read and returns at once afterwards.
            skipFully();
            return readInternal(buffer, offset, length);
        } catch (IOException e) {
            throw new HttpDataSourceException(e, Assertions.checkNotNull(dataSpec),
                    HttpDataSourceException.TYPE_READ);
        }
    }

    @Override
    public void close() throws HttpDataSourceException {
        if (opened) {
            opened = false;
            transferEnded();
            closeResponse();
        }
    }

    private void skipFully() throws IOException {
        if (bytesSkipped == startOffset) {
            // Already skipped everything.
            return;
        }

        while (bytesSkipped != startOffset) {
            // Discards at most one buffer's worth (4096 bytes) per pass.
            int readLength = (int) Math.min(startOffset - bytesSkipped,
                    skipBuffer.length);
            int read = readFully(inputStream, skipBuffer, 0, readLength);
            boolean isValidSkip = true;
            // Only the first chunk is checked, and only when it holds at least 16 bytes. The
            // extension comes from the final URL; other extensions or a missing path pass.
            if (bytesSkipped == 0) {
                // 进行编码判断
                if (read >= 16) {
                    Uri uri = getUri();
                    String path = (uri == null) ? null : uri.getPath();
                    if (path != null) {
                        String lowerCasePath = path.toLowerCase();
                        if (lowerCasePath.contains(".m4a")) {
                            isValidSkip = UploadDispatcher.isM4aHeader(skipBuffer);
                        } else if (lowerCasePath.contains(".mp3")) {
                            isValidSkip = UploadDispatcher.isMp3Header(skipBuffer);
                        }
                    }
                }
            }

            if (!isValidSkip) {
                throw new HttpDataSourceException("skipInternal foundGoodFileType false(UnrecognizedInputFormatException)",
                        new UnrecognizedInputFormatException(
                                "skipInternal foundGoodFileType false(UnrecognizedInputFormatException)",
                                getUri()), dataSpec, HttpDataSourceException.TYPE_READ);
            }

            // Checked on every chunk so a long skip can be cancelled by interrupting the thread.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedIOException();
            }

            if (read == -1) {
                throw new EOFException();
            }
            // Discarded bytes are still reported through bytesTransferred, so transfer listeners
            // count them.
            bytesSkipped += read;
            bytesTransferred(read);
        }
    }

    /**
     * Loops until exactly length bytes arrive, throwing EOFException if the stream ends first; a
     * length of 0 returns 0 without reading.
     */
    private final int readFully(InputStream is, byte[] buffer, int offset, int length) throws IOException {
        if (length < 0) {
            throw new IOException("XMHttpDataSource readFully len < 0:" + length);
        }
        int n = 0;
        while (n < length) {
            int count = is.read(buffer, offset + n, length - n);
            if (count < 0) {
                throw new EOFException();
            }
            n += count;
        }
        return n;
    }

    private int readInternal(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }

        // Clamps the request to what is left; at 0 remaining it returns -1 without touching the
        // stream.
        if (bytesToRead != C.LENGTH_UNSET) {
            long bytesRemaining = bytesToRead - bytesRead;
            if (bytesRemaining == 0) {
                return -1;
            }
            readLength = (int) Math.min(readLength, bytesRemaining);
        }

        int read = Util.castNonNull(inputStream).read(buffer, offset, readLength);
        // An early end is an error when the length is known; when it is unknown, end of stream is
        // the normal finish.
        if (read == -1) {
            if (bytesToRead != C.LENGTH_UNSET) {
                // End of stream reached having not read sufficient data.
                throw new EOFException();
            }
            return -1;
        }

        bytesRead += read;
        bytesTransferred(read);
        return read;
    }

    /**
     * A second call only clears inputStream, since response is already null.
     */
    private void closeResponse() {
        if (response != null) {
            Assertions.checkNotNull(response.body()).close();
            response = null;
        }
        inputStream = null;
    }

    /**
     * Joins the header values with no separator.
     */
    private String mergeContentRangeStr(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str);
        }
        return sb.toString();
    }
}
