/*
 * Empty marker type that bounds what ServiceRegistry can create and cache.
 */
package com.ximalaya.ting.android.apmbase.service;

public interface Cacheable {}
