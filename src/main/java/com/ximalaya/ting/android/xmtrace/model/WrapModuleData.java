/*
 * Holds bound data together with the module that bound it; either may be null.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * Data bound through an IDataProvider, kept with the module it belongs to.
 */
public class WrapModuleData {
    public Object module;
    public Object data;

    public WrapModuleData(Object module, Object data) {
        this.module = module;
        this.data = data;
    }
}
