/*
 * Builds OkHttp calls from HttpRequest objects, runs them synchronously or asynchronously, and
 * hands parsed results back to the request's AbstractHttpHandler. A request goes from enqueue or
 * execute into buildCall. buildCall may first serve a fresh cache entry, then assembles a
 * multipart, JSON, form or GET request, registers the request in its tag's set and creates the
 * call. Asynchronous replies return through ResponseCallback, which removes the request from its
 * tag set. It then either parses and delivers the response in deliverResponse, or sends the
 * failure to the ErrorListener, the ON_ERROR cache fallback and the handler. Handler calls run on
 * the request's TaskScheduler when one is set, otherwise inline while holding the request's tag as
 * a lock. setConfig has to run before any request is built, because buildCall and the cache reads
 * dereference config and cacheManager.
 */
package com.ximalaya.ting.httpclient;

import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.httpclient.internal.CacheEntry;
import com.ximalaya.ting.httpclient.internal.ProgressRequestBody;
import com.ximalaya.ting.httpclient.internal.Provider;
import com.ximalaya.ting.httpclient.internal.ResponseCache;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * T narrows which request type the public methods accept; the one shared instance is reached
 * through getInstance.
 */
public class HttpExecutor<T extends HttpRequest> {
  private static final String TAG = "c";
  /**
   * JSON_TYPE labels the body sent from cacheTag; FORM_DATA_TYPE labels every file and byte part
   * of a multipart upload.
   */
  private static final MediaType JSON_TYPE = MediaType.parse("application/json");
  private static final MediaType FORM_DATA_TYPE =
      MediaType.parse("multipart/form-data");

  // 请求tag-请求集合
  private final Map<Object, ConcurrentHashSet<T>> tagRequests = new WeakHashMap<>();
  // 请求失败后暂时保留
  private final ConcurrentHashMap<HttpRequest, HttpRequest> failedRequests =
      new ConcurrentHashMap<>();
  // 缓存可能会阻塞线程下层调用
  private ExecutorService executor = Executors.newCachedThreadPool();
  // 全局配置
  private HttpClientConfig config;
  // 缓存管理器
  private ResponseCache cacheManager;

  /**
   * 获取实例
   */
  public static HttpExecutor getInstance() {
    // InstanceHolder is initialised by the JVM only on first access, so the instance is created
    // once, lazily.
    return HttpExecutor.InstanceHolder.INSTANCE;
  }

  /**
   * 初始化
   */
  public synchronized void setConfig(HttpClientConfig config) {
    // Passing the same config object again does nothing, so the cache is not rebuilt. A different
    // object reinitialises the Provider URIs and replaces the ResponseCache with one sized from
    // the new config.
    if (this.config == config) return;
    this.config = config;
    Provider.initUris(config.context);
    cacheManager =
        new ResponseCache(config.context, config.cacheSize, config.maxCacheSize);
  }

  /**
   * 创建新请求
   */
  public HttpRequest.Builder newRequest(String url) {
    return new HttpRequest.Builder(this).url(url);
  }

  /**
   * 执行请求（建议使用{@link HttpRequest.Builder#execute()}）
   */
  public Response execute(final T request) throws IOException {
    // Binds the handler to this request before the blocking call; unlike enqueue, no notifyStart
    // is sent and retryCount is left as it is.
    if (request.callback != null) {
      request.callback.setCallback(request);
      request.callback.notifyFinish();
    }
    // removeRequest sits in finally, so the request leaves its tag set whether the call returns or
    // throws.
    try {
      return buildCall(request).execute();
    } finally {
      removeRequest(request);
    }
  }

  /**
   * 进入队列异步请求（建议使用{@link HttpRequest.Builder#get(AbstractHttpHandler)}
   * 或{@link HttpRequest.Builder#post(AbstractHttpHandler)})
   */
  public void enqueue(final T request) {
    // Resets retryCount and fires notifyStart then notifyFinish on the caller's thread before any
    // network work begins.
    if (request.callback != null) {
      request.retryCount = 0;
      request.callback.setCallback(request);
      request.callback.notifyStart();
      request.callback.notifyFinish();
    }
    // On the main thread the call is built on the cached pool, because buildCall may read the
    // cache first; on other threads it is built in place.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      executor.execute(new Runnable() {
        @Override public void run() {
          enqueueCall(request);
        }
      });
    } else {
      enqueueCall(request);
    }
  }

  private void enqueueCall(T request) {
    // call.enqueue returns at once; OkHttp later invokes ResponseCallback on its own dispatcher
    // thread.
    Call call = buildCall(request);
    call.enqueue(new ResponseCallback(request));
  }

  /**
   * Creates the OkHttp call, stores it in request.call and in the tag's set, and stamps startTime
   * just before returning.
   */
  private Call buildCall(T request) {
    // 先处理缓存（不需要请求网络时）
    CacheControl cacheControl = request.cacheControl;
    // Only a cache-only request with IMMEDIATELY delivers a fresh entry here; the call is still
    // built and returned afterwards either way.
    if (cacheControl != null && !cacheControl.useNetwork
        && cacheControl.readCacheWhen == CacheControl.ReadCacheWhen.IMMEDIATELY) {
      tryReadCache(request, cacheControl);
    }

    // Configure the request!
    Request.Builder builder = new Request.Builder();
    OkHttpClient client = null;
    // A positive timeout gets a derived client with that many seconds for connect and read, e.g.
    // 15 gives 15 s each; the builder default Integer.MIN_VALUE keeps the shared client.
    if (request.timeout > 0) {
      client = config.okHttpClient.newBuilder().
          connectTimeout(request.timeout, TimeUnit.SECONDS).
          readTimeout(request.timeout, TimeUnit.SECONDS).build();
    }
    // GET fails this test and goes out via builder.get(), its params already in the URL built by
    // HttpRequest; every body-bearing branch below sends POST.
    if (HttpMethod.permitsRequestBody(request.method)) {
      // Any file or byte part switches to multipart/form-data, and plain params are then added as
      // text parts after the binary parts.
      if (request.fileParts.size() > 0 || request.byteParts.size() > 0) {
        // 有文件
        MultipartBody.Builder fileBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, HttpRequest.FilePart> entry : request.fileParts.entrySet()) {
          HttpRequest.FilePart filePart = entry.getValue();
          RequestBody body = RequestBody.create(FORM_DATA_TYPE, filePart.file);
          // A listener wraps the part in ProgressRequestBody so upload progress for that one part
          // is reported.
          if (filePart.listener != null) {
            body = new ProgressRequestBody(body, request, filePart.listener);
          }
          fileBuilder.addFormDataPart(entry.getKey(), filePart.fileName, body);
        }
        for (Map.Entry<String, HttpRequest.BytePart> entry : request.byteParts.entrySet()) {
          HttpRequest.BytePart part = entry.getValue();
          RequestBody body = RequestBody.create(FORM_DATA_TYPE, part.bytes);
          if (part.listener != null) {
            body = new ProgressRequestBody(body, request, part.listener);
          }
          fileBuilder.addFormDataPart(entry.getKey(), part.name, body);
        }
        for (Map.Entry<String, Object> entry : request.params.entrySet()) {
          fileBuilder.addFormDataPart(entry.getKey(), toStringOrEmpty(entry.getValue()));
        }
        builder.post(fileBuilder.build());
        // Uploads without their own timeout use config.networkClient instead of okHttpClient.
        if (client == null) {
          client = config.networkClient;
        }
      } else {
        // 无文件
        if (request.cacheTag != null) {  // 以JSON作为请求体
          // cacheTag is sent verbatim as the JSON body, and request.params are left out of the
          // body in this branch.
          RequestBody body = RequestBody.create(JSON_TYPE, request.cacheTag);
          builder.post(body);
        } else {
          FormBody.Builder formBuilder = new FormBody.Builder();
          for (Map.Entry<String, Object> entry : request.params.entrySet()) {
            formBuilder.add(entry.getKey(), toStringOrEmpty(entry.getValue()));
          }
          builder.post(formBuilder.build());
        }
      }
    } else {
      // GET
      builder.get();
    }
    if (request.headers != null) {
      for (Map.Entry<String, Object> entry : request.headers.entrySet()) {
        // Null header values are sent as empty strings.
        builder.addHeader(entry.getKey(), toStringOrEmpty(entry.getValue()));
      }
    }
    builder.url(request.url);
    // 调用
    Call call = request.call =
        client == null ? config.okHttpClient.newCall(builder.build())
            : client.newCall(builder.build());

    // The check and the put run as one step under the map lock, so each tag keeps a single set.
    ConcurrentHashSet<T> set;
    synchronized (tagRequests) {
      set = tagRequests.get(request.tag);
      if (set == null) {
        set = new ConcurrentHashSet<>();
        tagRequests.put(request.tag, set);
      }
    }
    synchronized (set) {
      set.add(request);
    }
    // startTime is set after registration, so it marks when the call was created, not when it was
    // sent.
    request.startTime = System.currentTimeMillis();
    return call;
  }

  /**
   * A finished request leaves its tag's set, so the set holds neither it nor, through it, the tag.
   */
  private void removeRequest(T request) {
    ConcurrentHashSet<T> set;
    synchronized (tagRequests) {
      set = tagRequests.get(request.tag);
    }
    // An unregistered tag is skipped; an emptied set stays mapped to its tag.
    if (set != null) {
      set.remove(request);
    }
  }

  /**
   * Merges urlParams, then params (params win on a shared key) to look the entry up, and delivers
   * it only if its age fits maxAge seconds; returns whether anything was delivered.
   */
  private boolean tryReadCache(T request, CacheControl cacheControl) {
    Map<String, Object> params = new HashMap<>();
    params.putAll(request.urlParams);
    params.putAll(request.params);
    CacheEntry cacheEntry = cacheManager.getCached(request.cacheKey, params,
        request.headers, request.cacheControl);
    if (cacheEntry != null) {
      // Example: maxAge 60 and an entry updated 45,000 ms ago gives 45000 <= 60000, so it is
      // delivered; at 61,000 ms nothing is delivered.
      if (System.currentTimeMillis() - cacheEntry.getUpdateTime()
          <= cacheControl.maxAge * 1000L) {
        // 未过期
        deliverResponse(request, cacheEntry.getResponseCode(), cacheEntry.getResponseBody(),
            cacheEntry.getResponseHeaders(), true);
        return true;
      }
    }
    return false;
  }

  /**
   * Parses the body into the handler's declared generic types and hands it on. tryCache marks a
   * cache hit, which only reports success through notifySuccess and never sends deliverResult,
   * deliverError or notifyCancel.
   */
  private void deliverResponse(final T request, int statusCode, final String body,
      final Map<String, String> headers, final boolean tryCache) {
    final AbstractHttpHandler callback = request.callback;
    if (callback == null) return;
    callback.setUrl(body);
    callback.setStatusCode(statusCode);
    // code is read back from the handler after setStatusCode, so the delivered code is whatever
    // the handler keeps.
    final int code = callback.getStatusCode();
    callback.setHeaders(headers);
    final TaskScheduler dispatcher = request.dispatcher;

    try {
      // 将body内容转换为指定对象
      Type type;
      // Climbs past plain classes to the first parameterized superclass; if none exists, Object's
      // superclass is null and both types fall back to String.
      Type bodyType = callback.getClass().getGenericSuperclass();
      while (bodyType instanceof Class) {
        bodyType = ((Class<?>)bodyType).getGenericSuperclass();
      }
      Type successType, resultType;
      if (bodyType == null) {
        successType = resultType = String.class;
      } else {
        ParameterizedType pt = ((ParameterizedType)bodyType);
        // The first type argument is the success type; a type variable is replaced by its first
        // bound, e.g. Object for an unbounded T.
        type = pt.getActualTypeArguments()[0];
        if (type instanceof TypeVariable) {
          successType = ((TypeVariable<?>)type).getBounds()[0];
        } else {
          successType = type;
        }
        resultType = getResponseType(pt);
      }
      // The handler decides success; a non-success reply is parsed with resultType, and only for
      // network replies.
      if (callback.isSuccess()) {
        final Object parsed = parseBody(body, successType);
        callback.setResponse(parsed);
        if (tryCache) {
          // This flag is what the network-success path checks below, so a request already served
          // from cache compares the fresh reply against the stored entry.
          callback.isCanceled = true;
          if (dispatcher != null) {
            dispatcher.schedule(
                new RequestTask(request, new Runnable() {
                  @Override public void run() {
                    callback.notifySuccess(code, parsed);
                  }
                }));
          } else {
            // Without a dispatcher the handler runs on the current thread, serialised with
            // RequestTask and the schedulers by the same tag lock.
            synchronized (request.tag) {
              callback.notifySuccess(code, parsed);
            }
          }
          return;
        }
        // 相同的缓存无需重复保存
        CacheControl cacheControl = request.cacheControl;
        // A match on status, body and, if a paramsMatcher is set, headers returns before saving or
        // deliverSuccess; the finally block still sends notifyCancel.
        if (cacheControl != null && callback.isCanceled) {
          CacheEntry cacheEntry = cacheManager.load(request.cacheKey);
          if (cacheEntry != null && statusCode == cacheEntry.getResponseCode()
              && TextUtils.equals(body, cacheEntry.getResponseBody())
              && (cacheControl.paramsMatcher == null
              || cacheControl.paramsMatcher.matches(headers, cacheEntry.getResponseHeaders()))) {
            return;
          }
        }
        // 保存缓存
        if (cacheControl != null && !cacheControl.ignoreVary) {
          Map<String, Object> params = new HashMap<>();
          params.putAll(request.urlParams);
          params.putAll(request.params);
          cacheManager.put(request.cacheKey, params,
              request.headers, statusCode, body, headers, cacheControl);
        }
        if (dispatcher != null) {
          dispatcher.schedule(
              new RequestTask(request, new Runnable() {
                @Override public void run() {
                  callback.deliverSuccess(code, parsed);
                }
              }));
        } else {
          synchronized (request.tag) {
            callback.deliverSuccess(code, parsed);
          }
        }
      } else if (!tryCache) {
        // A non-success reply is parsed with the second type argument and passed to deliverResult.
        final Object parsed = parseBody(body, resultType);
        callback.setBody(parsed);
        if (dispatcher != null) {
          dispatcher.schedule(
              new RequestTask(request, new Runnable() {
                @Override public void run() {
                  callback.deliverResult(code, parsed);
                }
              }));
        } else {
          synchronized (request.tag) {
            callback.deliverResult(code, parsed);
          }
        }
      }
    } catch (final Exception e) {
      callback.setError(e);
      if (tryCache) return;
      if (dispatcher != null) {
        dispatcher.schedule(new RequestTask(request, new Runnable() {
          @Override public void run() {
            callback.deliverError(e);
          }
        }));
      } else {
        synchronized (request.tag) {
          callback.deliverError(e);
        }
      }
    } finally {
      // Every network delivery ends with notifyCancel, including the early return on an unchanged
      // body; cache hits skip it.
      if (tryCache) return;
      if (dispatcher != null) {
        dispatcher.schedule(new RequestTask(request, new Runnable() {
          @Override public void run() {
            callback.notifyCancel();
          }
        }));
      } else {
        synchronized (request.tag) {
          callback.notifyCancel();
        }
      }
    }
  }

  /**
   * Returns the second argument of the first parameterized type that has exactly two, climbing
   * through the raw type's generic superclass otherwise. For Handler<Foo, Bar> this gives Bar. If
   * a parent is not parameterized the cast throws, and deliverResponse reports that through its
   * catch block.
   */
  private static Type getResponseType(ParameterizedType pt) {
    Type[] arguments = pt.getActualTypeArguments();
    if (arguments.length == 2) {
      return arguments[1];
    } else {
      return getResponseType((ParameterizedType)((Class<?>)pt.getRawType())
          .getGenericSuperclass());
    }
  }

  /**
   * 解析body(用于生成泛型)
   */
  static Object parseBody(String body, Type type) {
    Object parsed = null;
    // String returns the body as is, and JSONObject yields null on invalid JSON. Any other type
    // goes to Gson, whose exceptions reach the caller.
    if (type == String.class) {
      parsed = body;
    } else if (type == JSONObject.class) {
      try {
        parsed = new JSONObject(body);
      } catch (JSONException e) {
        e.printStackTrace();
        body = null;
      }
    } else {
      parsed = new Gson().fromJson(body, type);
    }
    return parsed;
  }

  /**
   * OkHttp回调，将结果分发给请求的回调
   */
  private class ResponseCallback implements Callback {
    T request;

    ResponseCallback(T request) {
      this.request = request;
    }

    /**
     * Leaves the tag set first; a cancelled call stops here without touching the handler.
     */
    @Override public void onFailure(Call call, final IOException e) {
      removeRequest(request);
      if (call.isCanceled()) {
        return;
      }

      StringWriter sw = new StringWriter();
      e.printStackTrace(new PrintWriter(sw));

      final AbstractHttpHandler callback = request.callback;
      if (callback == null) return;

      callback.setError(e);

      try {
        // 统一异常处理
        ErrorListener listener = request.listener;
        if (listener != null) {
          // Under the tag lock, an earlier equal failure (by HttpRequest.equals) gets onCleanup
          // and is replaced, so the map keeps one entry per equal request.
          synchronized (request.tag) {
            // 清理同一请求之前的失败记录
            HttpRequest preRequest = failedRequests.get(request);
            if (preRequest != null) {
              preRequest.listener.onCleanup();
              failedRequests.remove(preRequest);
            }
            failedRequests.put(request, request);
            listener.onError(HttpExecutor.this, request, e);
          }
        }

        // A cache-only request with ON_ERROR falls back to a fresh entry; if one is delivered,
        // deliverError is skipped but notifyCancel in finally still runs.
        CacheControl cacheControl = request.cacheControl;
        if (cacheControl != null && !cacheControl.useNetwork
            && cacheControl.readCacheWhen == CacheControl.ReadCacheWhen.ON_ERROR) {
          if (tryReadCache(request, cacheControl)) {
            // 走到这里说明已获取到缓存
            return;
          }
        }

        if (request.dispatcher != null) {
          request.dispatcher.schedule(new RequestTask(request,
              new Runnable() {
                @Override public void run() {
                  callback.deliverError(e);
                }
              }));
        } else {
          synchronized (request.tag) {
            callback.deliverError(e);
          }
        }
      } finally {
        // notifyCancel follows every failure that reaches the handler, whether an error or a
        // cached result was delivered.
        if (request.dispatcher != null) {
          request.dispatcher.schedule(new RequestTask(request,
              new Runnable() {
                @Override public void run() {
                  callback.notifyCancel();
                }
              }));
        } else {
          synchronized (request.tag) {
            callback.notifyCancel();
          }
        }
      }
    }

    /**
     * The body is read before the cancel check, so it is consumed even for cancelled calls. A read
     * failure leaves bodyStr null, which is then parsed like any other body.
     */
    @Override public void onResponse(Call call, final Response response)  {
      removeRequest(request);
      String bodyStr;
      try {
        bodyStr = response.body().string();
      } catch (IOException e) {
        e.printStackTrace();
        bodyStr = null;
      }
      final int code = response.code();
      final Map<String, String> headers = new HashMap<>();
      Headers headerMap = response.headers();
      // A header name that repeats keeps only its last value in this map.
      for (int i = 0; i < headerMap.size(); i++) {
        headers.put(headerMap.name(i), headerMap.value(i));
      }
      if (call.isCanceled()) {
        return;
      }
      if (request.callback == null) {
        return;
      }

      // tryCache is false because this is a network reply: it may be cached, and it is always
      // followed by notifyCancel.
      deliverResponse(request, code, bodyStr, headers, false);
    }
  }

  private static final class InstanceHolder {
    static final HttpExecutor INSTANCE = new HttpExecutor();
  }

  /**
   * Null values become empty strings in form fields and headers.
   */
  private static String toStringOrEmpty(Object value) {
    return value == null ? "" : value.toString();
  }
}
