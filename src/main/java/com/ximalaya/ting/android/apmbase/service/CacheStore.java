/*
 * Cacheable store contract with a string read by key and a key-only write.
 */
package com.ximalaya.ting.android.apmbase.service;

public interface CacheStore extends Cacheable {
    public String read(String key);
    public void write(String key);
}
