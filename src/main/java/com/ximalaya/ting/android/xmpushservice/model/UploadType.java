/*
 * Chooses the delivery report channel: HTTP, local log, or both.
 */
package com.ximalaya.ting.android.xmpushservice.model;

public enum  UploadType{
    TYPE_HTTP, TYPE_XLOG, TYPE_ALL
}
