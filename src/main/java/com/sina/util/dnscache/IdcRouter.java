/*
 * Keeps per-domain routing details and a route table that decide which IDC groups serve a host.
 * parseRules rebuilds the route table from a rule string. loadDomainDetails stores details after
 * rolling an IPv6 on/off flag and reordering each domain's groups by weight. selectIdcGroups
 * narrows a caller's group list using the route table. Every method that reads or writes the two
 * maps is synchronized, so parsing, loading and selection never interleave, and one shared Random
 * drives every weighted roll.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;
import android.util.Log;

import com.sina.util.dnscache.model.DomainDetail;
import com.sina.util.dnscache.model.IdcGroup;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class IdcRouter {

    /**
     * Maps a domain to its detail. Entries are added or replaced only by loadDomainDetails and
     * never removed; disableIpv6 changes them in place.
     */
    private ConcurrentHashMap<String, DomainDetail> domainDetails = new ConcurrentHashMap<>();
    private Random random = new Random();
    /**
     * Holds the last rule string accepted by parseRules, so an identical string is not parsed
     * again.
     */
    private String rules;
    /**
     * Maps a route key ("sh-bs" or "sh-nh") to the leading host labels that route there, or to the
     * single value "all".
     */
    private ConcurrentHashMap<String, List<String>> routeTable = new ConcurrentHashMap<>();
    private static final String TAG = "e";

    IdcRouter() {

    }

    /**
     * The rule string is made of '|'-separated items of the form key@ip$percent#ip$percent. rules
     * is set and the table cleared before parsing, so input that throws part-way leaves the table
     * empty and is not retried while the same string keeps arriving.
     */
    public synchronized void parseRules(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        if (data.equals(rules)) {
            return;
        }
        rules = data;
        try {
            routeTable.clear();
            String[] dataArray = data.split("\\|");
            // A single item whose text after '@' is "all" routes every host to that key and stops
            // there.
            if (dataArray.length == 1 && "all".equals(dataArray[0].substring(dataArray[0].indexOf("@") + 1))) {
                if (data.startsWith("sh-bs")) {
                    routeTable.put("sh-bs", Collections.singletonList("all"));
                    return;
                } else if (data.startsWith("sh-nh")) {
                    routeTable.put("sh-nh", Collections.singletonList("all"));
                    return;
                }
            }
            List<String> bsGroup = new ArrayList<>();
            List<String> nhGroup = new ArrayList<>();
            for (String item : dataArray) {
                if (item.startsWith("sh-bs")) {
                    String[] ipLines = item.substring(item.indexOf("@") + 1).split("#");
                    for (String ipLine : ipLines) {
                        String[] ipSegments = ipLine.split("\\$");
                        String ip = ipSegments[0];
                        // For sh-bs@10$30, a nextInt(100) roll of 0..30 (31 of 100 values) keeps
                        // 10 under sh-bs, and a roll of 31..99 moves it to sh-nh. The sh-nh branch
                        // mirrors this.
                        int rand = Integer.valueOf(ipSegments[1]);
                        int randomNum = random.nextInt(100);
                        if (randomNum <= rand) {
                            bsGroup.add(ip);
                        } else {
                            nhGroup.add(ip);
                        }
                    }
                } else if (item.startsWith("sh-nh")) {
                    String[] ipLines = item.substring(item.indexOf("@") + 1).split("#");
                    for (String ipLine : ipLines) {
                        String[] ipSegments = ipLine.split("\\$");
                        String ip = ipSegments[0];
                        int rand = Integer.valueOf(ipSegments[1]);
                        int randomNum = random.nextInt(100);
                        if (randomNum <= rand) {
                            nhGroup.add(ip);
                        } else {
                            bsGroup.add(ip);
                        }
                    }
                }
            }
            // In this multi-item path both keys are written, even when their lists are empty.
            routeTable.put("sh-bs", bsGroup);
            routeTable.put("sh-nh", nhGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag is cleared on the stored detail object itself, so every later reader of that
     * DomainDetail sees IPV6 as 0.
     */
    public synchronized void disableIpv6(String host){
        String method ="notUseDomainDetailIpv6";
        if(domainDetails!=null && domainDetails.containsKey(host)){
            DomainDetail domainDetail = domainDetails.get(host);
            if(domainDetail!=null){
                domainDetail.IPV6=0;
                Logger2.info(TAG, method + " host : " + host);
            }
        }
    }

    /**
     * Returns 0 when the host is unknown or the value is empty or not an integer. For example,
     * "1.5" passes the regex, but Integer.valueOf throws; the exception is caught, so the result
     * is also 0.
     */
    public synchronized int getLogCompressCount(String host){
        if(domainDetails!=null&&domainDetails.containsKey(host)){
            DomainDetail domainDetail = domainDetails.get(host);
            if(domainDetail!=null){
                String logCompressCountStr = domainDetail.LOG_COMPRESS_COUNT;
                try{
                   if(!TextUtils.isEmpty(logCompressCountStr)){
                       String rgex = "^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+))?)$";
                       boolean match = logCompressCountStr.matches(rgex);
                       if(match){
                           return Integer.valueOf(logCompressCountStr);
                       }
                   }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * Returns the stored instance, not a copy, or null when the host has no detail.
     */
    public synchronized DomainDetail getDomainDetail(String host){
        if(domainDetails!=null&&domainDetails.containsKey(host)){
            DomainDetail dd = domainDetails.get(host);
            if(dd!=null){
                return dd;
            }
        }
        return null;
    }

    /**
     * 计算IDCGroup
     * @param host  host
     * @param idcGroups idcGroups
     * @return idc groups of the route matching host, or idcGroups when none match
     */
    public synchronized List<IdcGroup> selectIdcGroups(String host, List<IdcGroup> idcGroups) {
        boolean matched = false;
        String key = "";
        for (Map.Entry<String, List<String>> entry : routeTable.entrySet()) {
            String k = entry.getKey();
            List<String> values = entry.getValue();
            for (String value : values) {
                // An entry mapped to "all" matches any host. Otherwise a value like "10" matches
                // "10.x.y.z" but not "100.x". ConcurrentHashMap iteration order is unspecified, so
                // when several entries match, which key wins is not fixed.
                if (host.startsWith(value + ".") || entry.getValue().contains("all")) {
                    key = k;
                    matched = true;
                    break;
                }
            }

            if (matched) {
                break;
            }
        }

        if (!matched || TextUtils.isEmpty(key)) {
            return idcGroups;
        }

        List<IdcGroup> newIdcGroups = new ArrayList<>();
        for (IdcGroup idcGroup : idcGroups) {
            if (key.equals(idcGroup.idcName)) {
                newIdcGroups.add(idcGroup);
            }
        }

        // When no caller group carries the matched key, the full input list is returned rather
        // than an empty one.
        if (newIdcGroups.size() == 0) {
            return idcGroups;
        }
        return newIdcGroups;
    }

    synchronized void loadDomainDetails(Map<String, DomainDetail> details) {
        if (details == null) {
            return;
        }
        Iterator<Map.Entry<String, DomainDetail>> iterator = details.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DomainDetail> item = iterator.next();
            String domain = item.getKey();
            DomainDetail detail = item.getValue();
            /**
             * 接口返回的值是0到100的一个概率，
             * 用[0,100)的随机数跟这个比较，比它小就开启ipv6
             */
            int ipv6State = detail.IPV6;
            int randFragment = random.nextInt(100);
            if (randFragment < ipv6State) {
                detail.IPV6 = 1;
            } else {
                detail.IPV6 = 0;
            }

            // Details without usable IDC groups are skipped. Entries stored by earlier loads stay
            // in the map.
            if (!TextUtils.isEmpty(domain) && detail != null) {
                if (detail.IDC_GROUP != null && detail.IDC_GROUP.size() != 0) {
                    if (sortIdcGroups(domain, detail.IDC_GROUP)) {
                        domainDetails.put(item.getKey(), detail);
                    }
                }
            }
        }

        logLong(TAG, "idc group " + domainDetails.toString());
    }

    private boolean sortIdcGroups(String domain, List<IdcGroup> groups) {
        // The loop walks backward so that removing index i does not shift indices still to be
        // visited.
        for (int i = groups.size() - 1; i >= 0; i--) {
            IdcGroup idc = groups.get(i);
            if (!isUsableGroup(idc)) {
                groups.remove(i);
            }
        }
        if (groups.size() == 0) {
            return false;
        }

        // Weighted pick: the first group whose running weight sum exceeds the roll moves to the
        // front, and the others keep their relative order. With weights 20, 50, 30 and roll 45,
        // the sums 20 then 70 pick the second group, giving [g2, g1, g3]. If the weights sum to no
        // more than the roll, the order is unchanged.
        int randomNum = random.nextInt(100);
        logLong(TAG, "sortIDCGroup for domain :" + domain + " random num : " + randomNum);
        int weight = 0;
        List<IdcGroup> newIdcGroups = new ArrayList<>();
        for (IdcGroup idc : groups) {
            weight = weight + idc.weight;
            if (randomNum < weight) {
                newIdcGroups.add(0, idc);
                // Setting the roll to MAX_VALUE stops any later group from also being moved to the
                // front.
                randomNum = Integer.MAX_VALUE;
            } else {
                newIdcGroups.add(idc);
            }
        }

        for (IdcGroup idc : newIdcGroups) {
            logLong(TAG, "sort idc weight  :" + idc.weight);
        }
        logLong(TAG, " ********* ");
        // The list is rewritten in place, so the DomainDetail stored in domainDetails keeps the
        // new order.
        groups.clear();
        groups.addAll(newIdcGroups);
        return true;
    }

    /**
     * A group counts as usable if it has either a domain or a backupDomain.
     */
    private boolean isUsableGroup(IdcGroup idc) {
        if (idc == null) {
            return false;
        }
        String v4 = idc.domain;
        String v6 = idc.backupDomain;
        return !TextUtils.isEmpty(v4) || !TextUtils.isEmpty(v6);
    }

    private void logLong(String tag, String longMessage) {
        if (tag == null || tag.length() == 0) {
            return;
        }
        if (longMessage == null || longMessage.length() == 0) {
            return;
        }
        // Messages longer than 3072 characters are logged in pieces of at most that length.
        long perMaxLength = 3072;
        if (longMessage.length() <= perMaxLength) {
            Log.e(tag, longMessage);
            return;
        }

        String subString;
        while (longMessage.length() > perMaxLength) {
            subString = longMessage.substring(0, (int)perMaxLength);

            longMessage = longMessage.replace(subString, "");
            Log.e(tag, subString);
        }
        Log.e(tag, longMessage);
    }
}
