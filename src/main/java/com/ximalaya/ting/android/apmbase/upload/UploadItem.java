package com.ximalaya.ting.android.apmbase.upload;

/**
 * One item of APM data on its way to upload, which a module may filter first.
 */
public class UploadItem {
}
