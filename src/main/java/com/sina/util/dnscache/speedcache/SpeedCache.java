/*
 * Contract for keeping a domain's speed-test results.
 */
package com.sina.util.dnscache.speedcache;

import com.sina.util.dnscache.model.DomainModel;

/**
 * Keeps the speed-test results of a domain.
 */
public interface SpeedCache {
    void store(DomainModel model);
}
