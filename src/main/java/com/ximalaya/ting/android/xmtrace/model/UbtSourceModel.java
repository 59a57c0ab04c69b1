/*
 * Pairs a metaId with its string props; UploadEvent keeps a list of these in ubtSource.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

public class UbtSourceModel {
    public Map<String,String> props;
    public int metaId;
}
