package com.ximalaya.ting.android.apmbase.data;

/**
 * One piece of APM data that a monitor may transform before it is reported.
 */
public class ApmData {
}
