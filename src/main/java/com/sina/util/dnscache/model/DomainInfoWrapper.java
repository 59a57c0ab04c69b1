/*
 * Result holder that callers fill and read directly; the list starts empty.
 */
package com.sina.util.dnscache.model;

import com.sina.util.dnscache.DomainInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewritten addresses for one request, best first; empty means use the system resolver.
 */
public class DomainInfoWrapper {
    public List<DomainInfo> domainInfos = new ArrayList<>();
}
