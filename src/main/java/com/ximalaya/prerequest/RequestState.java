/*
 * Timing, status and final response recorded for one tracked pre-request.
 */
package com.ximalaya.prerequest;

public class RequestState {
    long startTime = System.currentTimeMillis();
    long endTime;
    int status = 1;// 1 等待结果，2 失败，3 成功
    PreResponse response;
}
