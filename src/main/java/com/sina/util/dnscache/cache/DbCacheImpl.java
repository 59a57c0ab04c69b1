/*
 * Holds one process-wide address store: parsePack rebuilds a domain's model from a lookup answer
 * and stamps the time in a TimedHostCache, whose single timeout applies to every domain. lastIps
 * maps each host to the address that served it last, and isFresh joins the two maps to tell
 * whether that address still belongs to a valid domain. clear drops both maps and swaps in a new
 * lifetime cache.
 */
package com.sina.util.dnscache.cache;

import com.sina.util.dnscache.TimedHostCache;
import com.sina.util.dnscache.httpdns.DnsConfig;
import com.sina.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;
import com.sina.util.dnscache.model.IpModel;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory address store; the lifetimes live in a {@link TimedHostCache}.
 */
public class DbCacheImpl implements DbCache {

    private static final DbCacheImpl INSTANCE = new DbCacheImpl();

    private final Map<String, DomainModel> models = new ConcurrentHashMap<>();
    /**
     * Host to the address recorded for it last.
     */
    private final Map<String, String> lastIps = new ConcurrentHashMap<>();
    /**
     * Volatile so the cache that clear puts in place is seen by every thread.
     */
    private volatile TimedHostCache lifetimes = newLifetimes();

    public static DbCacheImpl getInstance() {
        return INSTANCE;
    }

    DbCacheImpl() {
    }

    private static TimedHostCache newLifetimes() {
        TimedHostCache cache = new TimedHostCache();
        // Every new lifetime cache starts with the configured default lifetime.
        cache.setTimeoutMillis(DnsConfig.ttlMillis);
        return cache;
    }

    @Override
    public DomainModel parsePack(HttpDnsPack pack) {
        DomainModel model = new DomainModel();
        model.domain = pack.domain;
        for (String ip : pack.ips) {
            IpModel ipModel = new IpModel();
            ipModel.ip = ip;
            model.ipModelArr.add(ipModel);
        }
        // A positive pack ttl sets the timeout for all domains: after a pack with 60000, every
        // domain expires after 60 s.
        if (pack.ttlMillis > 0) {
            lifetimes.setTimeoutMillis(pack.ttlMillis);
        }
        // The old model is replaced with new IpModels, so earlier speed-test figures of that
        // domain are dropped.
        models.put(pack.domain, model);
        lifetimes.put(pack.domain, System.currentTimeMillis());
        return model;
    }

    @Override
    public DomainModel getModel(String domain) {
        // ConcurrentHashMap rejects null keys, hence the check.
        return domain == null ? null : models.get(domain);
    }

    @Override
    public boolean isValid(String domain) {
        return lifetimes.isValid(domain);
    }

    /**
     * A host is fresh while an address last served it and that address's domain is still valid.
     */
    public boolean isFresh(String host) {
        String ip = host == null ? null : lastIps.get(host);
        if (ip == null) {
            return false;
        }
        // Linear scan over all models; the first domain listing the address decides the answer.
        for (DomainModel model : models.values()) {
            for (IpModel ipModel : model.ipModelArr) {
                if (ip.equals(ipModel.ip)) {
                    return isValid(model.domain);
                }
            }
        }
        return false;
    }

    @Override
    public ArrayList<DomainModel> getAllModels() {
        return new ArrayList<>(models.values());
    }

    @Override
    public void update(DomainModel model) {
        // Only the model is replaced; the domain's lifetime stamp is not renewed.
        if (model != null && model.domain != null) {
            models.put(model.domain, model);
        }
    }

    @Override
    public void recordIp(String ip, String host) {
        if (ip != null && host != null) {
            lastIps.put(host, ip);
        }
    }

    @Override
    public void clear() {
        models.clear();
        lastIps.clear();
        // The new cache also drops any timeout that packs had set, going back to
        // DnsConfig.ttlMillis.
        lifetimes = newLifetimes();
    }
}
