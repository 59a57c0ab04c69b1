/*
 * Receives network failures of requests and clears an earlier failure record of an equal request.
 */
package com.ximalaya.ting.httpclient;

public interface ErrorListener {
  void onError(HttpExecutor executor, HttpRequest request, Exception e);
  void onCleanup();
}
