/*
 * Holds one request's performance sample as public fields and serializes itself to JSON with Gson
 * for upload.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import com.google.gson.Gson;

import com.ximalaya.ting.android.apmbase.model.UploadPayload;

public class NetworkPerformanceModel extends UploadPayload {
//  状态码
  public int code;
//  协议###域名###路径
  public String url;
//  DNS耗时
  public long dnsTime;
//  连接建立耗时
  public long connectionTime;
  /**
   * The listener fills this with the sum of the request header, request body and response header
   * durations.
   */
  public long ttfb;
  public long contentTime;
  public long latency;
  public String exceptionMessage;
  public long requestHeaderCount;
  public long requestBodyCount;
  public long responseHeaderCount;
  public long responseBodyCount;

  @Override
  public String serialize(){
    Gson gson =new Gson();
    String json = gson.toJson(this);
    return json;
  }
}
