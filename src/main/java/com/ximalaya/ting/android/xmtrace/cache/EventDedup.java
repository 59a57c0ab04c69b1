/*
 * Decides per page whether an upload event is new, by keeping for each page a set of JSON keys
 * built from the event's identity fields and props. shouldUpload is the entry point: it skips
 * deduplication when the page is empty or the config is missing or disables it. When an event
 * carries several props entries, it trims event.propsM down to the unseen ones. clearPage drops a
 * page's set, so events on that page count as new again.
 */
package com.ximalaya.ting.android.xmtrace.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventDedup {

    private static final String[] excludedFragments = new String[]{
            "com.ximalaya.ting.android.main.fragment.find.vip.VipFragment",
            "com.ximalaya.ting.android.main.fragment.quality.QualityAlbumFragment",
    };
    /**
     * Page name to a set of seen keys; the inner map is used only as a set, with "" as every
     * value.
     */
    private static Map<String, Map<String, String>> dedupCache = new ConcurrentHashMap<>();
    private static Gson gson = new GsonBuilder().create();
    private static String keyPrefix = "";
    private static volatile int sequence = 0;

    /**
     * Returns null for null input and also when Gson throws, after printing the stack trace.
     */
    public static String toJson(Object src) {
        if (src == null) {
            return null;
        }

        try {
            return gson.toJson(src);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Records the key and returns true only the first time it is seen for this page. A null or
     * empty key, such as when serialization failed, returns false, so those props are treated as
     * duplicates.
     */
    private static boolean addIfNew(Map<String, String> seenKeys, UploadEvent event, Map<String, String> props) {
        String key = DedupKey.from(event, props).toJson();
        if (!TextUtils.isEmpty(key) && !seenKeys.containsKey(key)) {
            seenKeys.put(key, "");
            return true;
        }
        return false;
    }

    public static void clearPage(String page) {
        if (TextUtils.isEmpty(page)) {
            return;
        }
        dedupCache.remove(page);
    }

    public static boolean shouldUpload(String page, UploadEvent event) {
        if (TextUtils.isEmpty(page)) {
            return true;
        }
        if (XMTraceApi.getInstance().getConfig() == null
                || !XMTraceApi.getInstance().getConfig().isDedupEnabled()) {
            return true;
        }

        // The page's set is created on first use and lives until clearPage removes it.
        Map<String, String> seenKeys = dedupCache.get(page);
        if (seenKeys == null) {
            seenKeys = new ConcurrentHashMap<>();
            dedupCache.put(page, seenKeys);
        }

        if (event.propsM != null && !event.propsM.isEmpty()) {
            int total = event.propsM.size();
            List<UploadEvent.PropsM> propsMs = new ArrayList<>();
            // Walks from last to first, so the kept list is reversed: for entries [A, B, C] with B
            // already seen, propsM becomes [C, A].
            for (int i = total - 1; i >= 0; i--) {
                UploadEvent.PropsM propsM = event.propsM.get(i);
                if (addIfNew(seenKeys, event, propsM.props)) {
                    propsMs.add(propsM);
                }
            }
            // Every entry was a duplicate, so the whole event is suppressed.
            if (propsMs.isEmpty()) {
                return false;
            }
            event.propsM = propsMs;
            return true;
        } else if (event.props != null) {
            return addIfNew(seenKeys, event, event.props);
        }
        // Events with neither propsM nor props are always uploaded and never recorded.
        return true;
    }

    /**
     * Gson serializes these fields into the key, so two events collide only when every field and
     * every prop match.
     */
    static class DedupKey {
        public String key;
        public String serviceId;
        public int mediaType;
        public int metaId;
        public Map<String, String> props;
        public boolean manual;

        static DedupKey from(UploadEvent event, Map<String, String> props) {
            DedupKey dedupKey = new DedupKey();
            dedupKey.manual = event.isManual;
            dedupKey.key = event.key;
            dedupKey.metaId = event.metaId;
            dedupKey.mediaType = event.mt;
            dedupKey.serviceId = event.serviceId;
            if (props != null) {
                dedupKey.props = new HashMap<>(props);
                // Works on a copy with "exploreType" removed, so events that differ only in that
                // prop count as the same and the caller's map is left unchanged.
                dedupKey.props.remove("exploreType");
            }
            return dedupKey;
        }

        String toJson() {
            return EventDedup.toJson(this);
        }
    }
}
