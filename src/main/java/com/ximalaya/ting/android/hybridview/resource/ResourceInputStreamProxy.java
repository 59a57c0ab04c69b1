/*
 * Holds a key and an int type fixed at construction; subclasses turn them into a stream only when
 * getInputStream is called, which may throw IOException.
 */
package com.ximalaya.ting.android.hybridview.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * A resource that is opened only when it is read; key names it within its source.
 */
public abstract class ResourceInputStreamProxy {
    protected final String key;
    protected final int type;

    public ResourceInputStreamProxy(String key, int type) {
        this.key = key;
        this.type = type;
    }

    public abstract InputStream getInputStream() throws IOException;
}
