package com.ximalaya.ting.android.xmtrace.view;

/**
 * 标记接口
 */
public interface TraceViewMarker extends TraceMarker {

}
