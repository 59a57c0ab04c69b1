/*
 * Gson fills these fields by matching their names to the config's JSON keys, so renaming a field
 * breaks loading.
 */
package com.sina.util.dnscache.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Per-domain settings from the HTTPDNS init config; field names are the config's keys.
 */
public class DomainDetail {
    public List<IdcGroup> IDC_GROUP = new ArrayList<>();
    /** IPv6 probability 0..100 in the config, then a 0/1 flag once loaded. */
    public int IPV6;
    public String PROTOCOL;
    public String LOG_COMPRESS_COUNT;

    @Override
    public String toString() {
        // LOG_COMPRESS_COUNT is left out of the text.
        return "DomainDetail{" + IDC_GROUP + ", ipv6=" + IPV6 + ", protocol=" + PROTOCOL + "}";
    }
}
