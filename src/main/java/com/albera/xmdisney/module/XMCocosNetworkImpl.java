/*
 * Implements the XMCCNetworkInterface requests and downloads on CocosBridge's executor using the
 * shared HTTP client from WebClient. Requests send param as a JSON body for methods other than GET
 * and HEAD and return the body as text; downloads stream a URL into a cache file, reporting
 * progress and then one finish call with the file path or an error message.
 */
package com.albera.xmdisney.module;

import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.kid.cocos.CocosBridge;
import com.ximalaya.ting.kid.baseutils.UrlUtils;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class XMCocosNetworkImpl implements XMCCNetworkInterface {

	@Override
	public void requestWithUrl(final String urlString, final String method, final Map<String, Object> param, final Map<String, String> headers, final RequestListener requestListener) {
		CocosBridge.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					Request.Builder requestBuilder = new Request.Builder()
							.url(urlString)
							.method(method, "GET".equals(method) || "HEAD".equals(method) ? null
									: RequestBody.create(MediaType.parse("application/json"),
									XMCocosBridgeActivity.GSON.toJson(param)));
					if (headers != null) {
						requestBuilder.headers(Headers.of(headers));
					}
					Call call = WebClient.getInstance().getHttpClient().newCall(requestBuilder.build());
					Response response = call.execute();
					// Success only means a response arrived, whatever its status code; any thrown
					// error reports false with the exception message.
					requestListener.onRequestFinish(true, response.body().string(), null);
				} catch (Throwable t) {
					requestListener.onRequestFinish(false, null, t.getMessage());
				}
			}
		});
	}

	@Override
	public void downloadWithUrl(final String urlString, final DownloadListener downloadListener) {
		CocosBridge.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				String filePath = null;
				String errMsg = null;
				boolean isSuccess = false;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try {
					// 以url生成缓存文件名
					File tmpFile = new File(CocosBridge.context.getCacheDir(), UrlUtils.toFileName(urlString));
					bos = new BufferedOutputStream(new FileOutputStream(tmpFile));
					final Request.Builder requestBuilder = new Request.Builder()
							.url(urlString)
							.method("GET", null);
					final Call call = WebClient.getInstance().getHttpClient().newCall(requestBuilder.build());
					final Response response = call.execute();
					final int responseCode = response.code();
					// Any status other than 200 closes the response and fails with a message such
					// as "fail with response code 404".
					if (responseCode != 200) {
						response.close();
						errMsg = "fail with response code " + response.code();
					} else {
						bis = new BufferedInputStream(response.body().byteStream());
						byte[] bytes = new byte[8192];
						long len = 0;
						float lastPercent = 0F;
						final long total = response.body().contentLength();
						downloadListener.onProgressChange(0);
						int s;
						while ((s = bis.read(bytes)) != -1) {
							bos.write(bytes, 0, s);
							len += s;
							// Progress is reported only after a gain of at least one percent; for
							// a total of 1,000,000 bytes that is roughly every 10,000 bytes. When
							// the length is unknown (-1) the fraction is negative and only the 0
							// and 1.0 reports are sent.
							if (total != 0L) {
								float percent = len / (float) total;
								if (percent - lastPercent >= 0.01F) {
									lastPercent = percent;
									downloadListener.onProgressChange(percent);
								}
							}
						}
						downloadListener.onProgressChange(1.0F);
						isSuccess = true;
						filePath = tmpFile.getAbsolutePath();
					}
				} catch (Throwable t) {
					errMsg = t.getMessage();
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					if (bos != null) {
						try {
							bos.close();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				// Called exactly once after both streams are closed; filePath is set only on
				// success.
				downloadListener.onDownloadFinish(isSuccess, filePath, errMsg);
			}
		});
	}
}
