/*
 * Builds request targets that pair one resolved address with a request URL rebuilt for it and the
 * value to send as the Host header. The create methods bracket IPv6 literals, pass the address to
 * DnsUtils.replaceHost, then call a constructor. createList applies the four-argument create to
 * each address in order.
 */
package com.sina.util.dnscache;

import java.util.ArrayList;
import java.util.List;

public class DomainInfo {

    public String replacedUrl = null;
    public String originalUrl = "";
    public String hostHeader = "";
    public String domain=null;


    /**
     * The three-argument form leaves the Host header to the constructor, which derives it from the
     * address.
     */
    public static DomainInfo create(String domain,String origUrl,String prettyOrigUrl)
    {
        String resultUrl;

        // IPv6 literals must be bracketed inside a URL
        if (DnsUtils.isIpv6Address(domain)) {
            resultUrl = DnsUtils.replaceHost(origUrl, prettyOrigUrl, "[" + domain + "]");
        } else {
            resultUrl = DnsUtils.replaceHost(origUrl, prettyOrigUrl, domain);
        }

        return new DomainInfo(domain,resultUrl, prettyOrigUrl) ;

    }

    public static DomainInfo create(String domain,String origUrl,String prettyOrigUrl,String hostHeader)
    {
        String resultUrl;

        if (DnsUtils.isIpv6Address(domain)) {
            resultUrl = DnsUtils.replaceHost(origUrl, prettyOrigUrl, "[" + domain + "]");
        } else {
            resultUrl = DnsUtils.replaceHost(origUrl, prettyOrigUrl, domain);
        }

        return new DomainInfo(domain,resultUrl, prettyOrigUrl,hostHeader) ;

    }

    /**
     * Returns one entry per input address, in the same order; an empty list gives an empty result.
     */
    public static List<DomainInfo> createList(List<String> domains, String origUrl,String prettyOrigUrl,String hostHeader){

        List<DomainInfo> ret = new ArrayList<>();
        for (int i = 0; i < domains.size(); i++) {
            ret.add(create(domains.get(i), origUrl,prettyOrigUrl,hostHeader));
        }

        return ret;
    }

    public DomainInfo(String domain, String replacedUrl, String originalUrl)
    {
        this.replacedUrl = replacedUrl;
        this.originalUrl = originalUrl;
        this.domain = domain;
        // For an IP literal the Host header takes originalUrl (the prettyOrigUrl passed by
        // create). For a hostname it takes the name itself.
        if (DnsUtils.isIpv4Address(domain) || DnsUtils.isIpv6Address(domain))
        {
            hostHeader = originalUrl;
        }
        else
        {
            hostHeader = domain;
        }
    }

    public DomainInfo(String domain, String replacedUrl, String originalUrl,String hostHeader)
    {
        this.replacedUrl = replacedUrl;
        this.originalUrl = originalUrl;
        this.domain = domain;
        this.hostHeader=hostHeader;
    }
}
