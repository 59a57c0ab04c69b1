package com.ximalaya.ting.android.upload;

import android.os.Looper;

import com.ximalaya.ting.android.upload.callback.ProgressCallback;
import com.ximalaya.ting.android.upload.callback.UploadExecutable;
import com.ximalaya.ting.android.upload.e.NetworkChecker;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.HashMap;
import java.util.Map;

/**
 * Request-level options covering headers, content type, multipart usage, progress callbacks,
 * cancellation, and retry waiting behavior.
 */
public final class UploadContext {

	/**
	 * Cancellation signal checked by the upload.
	 */
	public final IUpCancellationSignal cancelSignal;
	/**
	 * Normalized content type. Defaults to {@code application/octet-stream} when not provided.
	 */
	public final String contentType;
	/**
	 * Custom headers whose keys start with {@code x:}.
	 */
	public final Map<String, String> headers;
	/**
	 * Whether the upload should be sent as a multipart body.
	 */
	public final boolean multipart;
	/**
	 * Progress callback. A logging callback is supplied when null is provided.
	 */
	public final ProgressCallback progressListener;
	/**
	 * Retry wait strategy used when network availability needs to be checked before retrying.
	 */
	public final UploadExecutable retryWaiter;

	/**
	 * Creates a request options object.
	 *
	 * @param headers          custom headers to attach to the request
	 * @param contentType      explicit content type, or null to default to binary stream
	 * @param multipart        whether the body should be multipart
	 * @param progressListener optional progress callback
	 * @param signal           optional cancellation signal
	 */
	public UploadContext(Map<String, String> headers, String contentType, boolean multipart,
						 ProgressCallback progressListener, IUpCancellationSignal signal) {
		this(headers, contentType, multipart, progressListener, signal, null);
	}

	/**
	 * Creates a request options object with an explicit retry waiter.
	 */
	public UploadContext(Map<String, String> headers, String contentType, boolean multipart,
						 ProgressCallback progressListener, IUpCancellationSignal signal,
						 UploadExecutable retryWaiter) {
		this.headers = filterHeaders(headers);
		this.contentType = normalizeContentType(contentType);
		this.multipart = multipart;
		// With no listener given, a logging callback is used instead.
		this.progressListener = progressListener == null ? new ProgressCallback() {
			@Override
			public void progress(String key, long current, long total) {
				// This is long division, so 512 of 1024 logs 0 and 1024 of 1024 logs 1.
				Logger2.debugMessage("Qinghe.UploadProgress", current / total + "");
			}
		} : progressListener;
		// With no signal given, the upload is never seen as cancelled.
		this.cancelSignal = signal == null ? new IUpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return false;
			}
		} : signal;
		this.retryWaiter = retryWaiter == null ? new UploadExecutable() {
			@Override
			public void execute() {
				// On the main thread the waiter returns at once and does not block it.
				if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
					return;
				}
				// Polls at most 6 times, 500 ms apart, which is about 3 seconds. It returns early
				// once the network is available.
				for (int i = 0; i < 6; i++) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt is printed and polling continues.
						e.printStackTrace();
					}
					if (NetworkChecker.isNetworkAvailable()) {
						return;
					}
				}
			}
		} : retryWaiter;
	}

	/**
	 * Keeps only entries whose keys start with {@code x:} and whose values are non-empty.
	 */
	private static Map<String, String> filterHeaders(Map<String, String> headers) {
		Map<String, String> filtered = new HashMap<>();
		if (headers == null) {
			return filtered;
		}
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			// Only keys starting with "x:" are kept, and entries with null or empty values are
			// dropped.
			if (entry.getKey().startsWith("x:") && entry.getValue() != null && !entry.getValue().equals("")) {
				filtered.put(entry.getKey(), entry.getValue());
			}
		}
		return filtered;
	}

	/**
	 * Returns default request context without custom headers or callbacks.
	 *
	 * @return default upload request options
	 */
	public static UploadContext defaults() {
		// No custom headers, octet-stream content, non-multipart, logging progress, never
		// cancelled, and the default retry waiter.
		return new UploadContext(null, null, false, null, null);
	}

	private static String normalizeContentType(String contentType) {
		// A null or empty content type becomes application/octet-stream.
		if (contentType == null || contentType.equals("")) {
			return "application/octet-stream";
		}
		return contentType;
	}
}
