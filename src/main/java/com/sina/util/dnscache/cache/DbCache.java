/*
 * Contract of the per-domain address store: parsePack turns a lookup answer into a stored model,
 * which getModel, isValid and getAllModels then read back.
 */
package com.sina.util.dnscache.cache;

import com.sina.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;

import java.util.ArrayList;

/**
 * Store of the looked-up addresses per domain.
 */
public interface DbCache {
    DomainModel parsePack(HttpDnsPack pack);

    DomainModel getModel(String domain);

    /** Whether the domain's addresses are younger than their ttl. */
    boolean isValid(String domain);

    ArrayList<DomainModel> getAllModels();

    void update(DomainModel model);

    /** Notes the address that served the host last. */
    void recordIp(String ip, String host);

    void clear();
}
