/*
 * Carries the current and previous trace ids of a page root, with its source list.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/**
 * Trace ids and sources attached to a page's root view.
 */
public class ViewResourceModel {
    public String ubtTraceId;
    public String ubtPrevTraceId;
    public List<UbtSourceModel> ubtSource;
}
