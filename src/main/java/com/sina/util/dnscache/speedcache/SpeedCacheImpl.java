/*
 * Keeps a ranked copy of each stored domain's addresses, fastest measured round trip first.
 */
package com.sina.util.dnscache.speedcache;

import com.sina.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.IpModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per domain, its addresses ordered by the last measured round trip.
 */
public class SpeedCacheImpl implements SpeedCache {

    private static final SpeedCacheImpl INSTANCE = new SpeedCacheImpl();

    private final Map<String, List<IpModel>> ranked = new ConcurrentHashMap<>();

    public static SpeedCacheImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void store(DomainModel model) {
        if (model == null || model.domain == null) {
            return;
        }
        // The copy leaves the model's own list in its original order.
        List<IpModel> ips = new ArrayList<>(model.ipModelArr);
        // Ascending rtt: "40", "12", "x" gives 12, 40, x; unmeasured addresses still hold "0" and
        // so rank first, and ties keep their order.
        Collections.sort(ips, (a, b) -> Integer.compare(parse(a.rtt), parse(b.rtt)));
        ranked.put(model.domain, ips);
    }

    private static int parse(String rtt) {
        try {
            return Integer.parseInt(rtt);
        } catch (NumberFormatException e) {
            // Unparsable text ranks last.
            return Integer.MAX_VALUE;
        }
    }
}
