/*
 * Plain holder filled from the init config.
 */
package com.sina.util.dnscache.model;

/**
 * One IDC of a domain: its alias domain, backup domains and the weight used to pick it first.
 */
public class IdcGroup {
    public String idcName;
    public String domain;
    /**
     * One text that DnsUtils.splitBackupDomains splits at commas and semicolons.
     */
    public String backupDomain;
    public int weight;

    @Override
    public String toString() {
        return "IdcGroup{" + idcName + ", " + domain + ", " + backupDomain + ", " + weight + "}";
    }
}
