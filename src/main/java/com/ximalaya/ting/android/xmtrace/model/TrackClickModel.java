/*
 * Config entry pairing two metaIds. The Integer fields stay null, not 0, when the JSON leaves them
 * out.
 */
package com.ximalaya.ting.android.xmtrace.model;

/**
 * Config entry pairing the metaId that starts a trace id with the click metaId that carries it.
 */
public class TrackClickModel extends BaseModel {
    public Integer traceIdMetaId;
    public Integer clickMetaId;
}
