package com.ximalaya.ting.android.apmbase;

/**
 * What the APM modules report through: the report callback of the APM library.
 */
public interface MonitorReporter extends ReportCallback {
}
