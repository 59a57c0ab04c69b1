/*
 * Config entry listing which attributes of a metaId are kept.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;

/**
 * Config entry naming the attributes of a metaId that are kept as a resource source.
 */
public class ResouceModel extends BaseModel {
    public int metaId;
    public List<String> attrs;
}
