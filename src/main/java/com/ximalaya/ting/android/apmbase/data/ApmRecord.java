package com.ximalaya.ting.android.apmbase.data;

/**
 * One APM record that a monitor may adjust before it is reported.
 */
public class ApmRecord {
}
