/*
 * Holds the settings of one HTTP call, plus the fluent Builder that fills them and hands the
 * request to an HttpExecutor. The constructor copies the builder's maps, defaults the tag to the
 * request itself and builds the final URL. GET puts params and urlParams in the query, other
 * methods only urlParams, and a URL not starting with http gets baseUrl in front. equals and
 * hashCode compare content rather than identity, which lets HttpExecutor match a new failure
 * against an earlier equal one. Builder.get and post enqueue asynchronously, while execute runs
 * synchronously as POST.
 */
package com.ximalaya.ting.httpclient;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class HttpRequest {

  /**
   * Set by HttpExecutor.buildCall when the OkHttp call is created.
   */
  protected Call call;
  public final TaskScheduler dispatcher;  // 任务调度器
  public final AbstractHttpHandler callback;
  public final CacheControl cacheControl;
  public final ErrorListener listener;
  /**
   * When non-null and there are no file or byte parts, it is sent verbatim as a JSON POST body.
   */
  public final String cacheTag;
  /**
   * Seconds; only positive values override the client's connect and read timeouts.
   */
  public final int timeout;

  public final Map<String, Object> headers;
  public final String method;
  public final Map<String, Object> urlParams;
  public final Map<String, Object> params;
  /**
   * Grouping key and lock for all delivery; never null, since the constructor falls back to the
   * request itself.
   */
  public final Object tag;
  public final Map<String, HttpRequest.BytePart> byteParts;
  public final Map<String, FilePart> fileParts;
  public final String url;
  public final String cacheKey;  // 一般是不带参数的url

  long startTime;
  int retryCount;
  /**
   * Read by RequestTask and the schedulers, which drop queued work once it is true.
   */
  private boolean cancelled;  // 是否已取消

  public HttpRequest(Builder builder) {
    method = builder.method;
    // Copies the maps, so later changes to the builder's maps do not reach this request.
    headers = new HashMap<String, Object>((Map<String, Object>) builder.headers);
    urlParams = new HashMap<String, Object>((Map<String, Object>) builder.urlParams);
    params = new HashMap<String, Object>((Map<String, Object>) builder.params);
    byteParts = new HashMap<String, BytePart>((Map<String, BytePart>) builder.byteParts);
    fileParts = new HashMap<String, FilePart>((Map<String, FilePart>) builder.fileParts);
    this.tag = builder.tag != null ? builder.tag : this;
    dispatcher = builder.dispatcher;
    callback = builder.callback;
    cacheControl = builder.cacheControl;
    listener = builder.listener;
    cacheTag = builder.cacheTag;
    timeout = builder.timeout;
    cacheKey = builder.cacheKey;

    String url = builder.rawUrl;
    // 生成url
    String finalUrl;
    // Example: GET "/a" with params {p=1} and urlParams {u=2} becomes "/a?p=1&u=2" (order follows
    // map iteration), then gets baseUrl prepended.
    if (method.equals("GET")) {
      finalUrl = buildUrl(url, params, urlParams);
    } else {
      finalUrl = buildUrl(url, urlParams);
    }
    // Any URL starting with http, https included, counts as absolute.
    if (!finalUrl.startsWith("http")) {
      finalUrl = builder.baseUrl + finalUrl;
    }
    this.url = finalUrl;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  @Override public String toString() {
    return url + " " + params + " " + headers;
  }

  /**
   * Two default-tagged requests match through the first tag clause, since each tag is the request
   * itself; handlers match by class, not instance.
   */
  @Override public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj instanceof HttpRequest) {
      HttpRequest req = (HttpRequest)obj;
      return TextUtils.equals(method, req.method) &&
          UrlUtils.mapsEqual(headers, req.headers) &&
          UrlUtils.mapsEqual(urlParams, req.urlParams) &&
          UrlUtils.mapsEqual(params, req.params) &&
          ((tag == this && req.tag == req) || tag == req.tag) &&
          (callback == null && req.callback == null ||
              (callback != null && req.callback != null
              && callback.getClass() == req.callback.getClass())) &&
          TextUtils.equals(cacheTag, req.cacheTag) &&
          TextUtils.equals(cacheKey, req.cacheKey) &&
          TextUtils.equals(url, req.url);
    }
    return false;
  }

  /**
   * A default tag is the request, whose toString is url, params and headers, so equal
   * default-tagged requests hash alike.
   */
  @Override public int hashCode() {
    return (method + headers + urlParams + params + tag
        + (callback == null ? null : callback.getClass())
        + cacheTag + cacheKey + url).hashCode();
  }

  /**
   * Adds "?", or "&" if the URL already has a query, then key=value& for each entry, and cuts the
   * last character. With no entries the cut removes the added separator, so "/a" stays "/a"; "/a"
   * with {x=1} gives "/a?x=1".
   */
  private static String buildUrl(String url, Map<String, Object>... params) {
    StringBuilder newUrl = new StringBuilder(url);
    if (url.contains("?")) {
      newUrl.append("&");
    } else {
      newUrl.append("?");
    }
    for (Map<String, Object> map : params) {
      for (Map.Entry<String, Object> entry : map.entrySet()) {
        String value = toStringOrEmpty(entry.getValue());
        newUrl.append(entry.getKey()).append("=").append(value).append("&");
      }
    }
    return newUrl.substring(0, newUrl.length() - 1);
  }

  private static String toStringOrEmpty(Object value) {
    return value == null ? "" : value.toString();
  }

  /**
   * fileName is the multipart filename; listener, if set, receives this part's upload progress.
   */
  protected static class FilePart {
    public String fileName;
    public File file;
    public ProgressListener listener;
  }

  protected static class BytePart {
    public final String name;
    public final byte[] bytes;
    public final ProgressListener listener;

    public BytePart(String name, byte[] bytes, ProgressListener listener) {
      this.name = name;
      this.bytes = bytes;
      this.listener = listener;
    }
  }

  /**
   * 构建请求
   */
  public static class Builder<T extends HttpExecutor> {

    protected T client;
    protected String baseUrl = "";
    protected String rawUrl;
    protected String method = "GET";
    protected Map<String, Object> headers = new HashMap<>();
    protected Map<String, Object> params = new HashMap<>();
    protected Map<String, Object> urlParams = new HashMap<>();
    protected Map<String, BytePart> byteParts = new HashMap<>();
    protected Map<String, FilePart> fileParts = new HashMap<>();
    protected Object tag;
    protected TaskScheduler dispatcher;
    protected AbstractHttpHandler callback;
    protected CacheControl cacheControl;
    protected ErrorListener listener;
    protected String cacheTag;
    /**
     * Any non-positive value keeps the shared client's timeouts.
     */
    protected int timeout = Integer.MIN_VALUE;
    protected String cacheKey;  // 默认为不带参数的url
    /**
     * buildCacheKey looks each name up in urlParams first, then params.
     */
    protected String[] cacheKeyParams;  // 决定用哪些参数作为缓存key

    public Builder(T client) {
      this.client = client;
    }

    /**
     * Normalises the URL and derives cacheKey only when none is set yet, so a later url() keeps
     * the first key; a relative URL gets the current baseUrl.
     */
    public Builder url(String url) {
      url = UrlUtils.normalizeUrl(url);
      if (TextUtils.isEmpty(cacheKey)) {
        if (!url.startsWith("http")) {
          cacheKey = baseUrl + url;
        } else {
          cacheKey = url;
        }
      }
      rawUrl = url;
      return this;
    }

    /**
     * Replaces rather than merges: earlier headers are cleared.
     */
    public Builder headers(Map<String, ?> headers) {
      this.headers.clear();
      this.headers.putAll(headers);
      return this;
    }

    /**
     * Replaces rather than merges: earlier params are cleared.
     */
    public Builder params(Map<String, ?> params) {
      this.params.clear();
      this.params.putAll(params);
      return this;
    }

    public Builder addBytes(String paramName, String fileName, byte[] bytes) {
      return addBytes(paramName, fileName, bytes, null);
    }

    /**
     * A null array is ignored; the same paramName again replaces the earlier part.
     */
    public Builder addBytes(String paramName, String fileName, byte[] bytes,
        ProgressListener listener) {
      if (bytes != null) {
        byteParts.put(paramName, new BytePart(fileName, bytes, listener));
      }
      return this;
    }

    public Builder dispatcher(TaskScheduler dispatcher) {
      this.dispatcher = dispatcher;
      return this;
    }

    public Builder cacheTag(String cacheTag) {
      this.cacheTag = cacheTag;
      return this;
    }

    /**
     * The returned request is already enqueued when this returns.
     */
    public HttpRequest get(AbstractHttpHandler callback) {
      method = "GET";
      this.callback = callback;
      buildCacheKey();
      HttpRequest request = new HttpRequest(this);
      client.enqueue(request);
      return request;
    }

    public HttpRequest post(AbstractHttpHandler callback) {
      method = "POST";
      this.callback = callback;
      buildCacheKey();
      HttpRequest request = new HttpRequest(this);
      client.enqueue(request);
      return request;
    }

    /**
     * Sends POST synchronously and keeps whatever handler was set earlier.
     */
    public Response execute() throws IOException {
      method = "POST";
      buildCacheKey();
      HttpRequest request = new HttpRequest(this);
      return client.execute(request);
    }

    protected void buildCacheKey() {
      if (cacheKeyParams == null) return;
      StringBuilder sb = new StringBuilder(cacheKey);
      sb.append(" ");
      for (String key : cacheKeyParams) {
        Object value = urlParams.get(key);
        if (value != null || (value = params.get(key)) != null) {
          sb.append(key).append("=").append(String.valueOf(value));
        }
      }
      cacheKey = sb.toString();
    }
  }
}
