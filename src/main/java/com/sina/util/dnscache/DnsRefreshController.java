/*
 * Keeps the HTTPDNS init config current. init applies the text saved in the preferences right
 * away, so an earlier config works before the network answers, then queues fetch on the
 * DnsExecutor thread. fetch asks each init URL in turn, sending the last applied timestamp as the
 * version, applies the first body that parses and saves that text. apply is the one place that
 * changes the shared state: the static whitelist, the IdcRouter's details and rules, the timestamp
 * and the timer.
 */
package com.sina.util.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sina.util.dnscache.executor.DnsExecutor;
import com.sina.util.dnscache.model.DomainDetail;
import com.sina.util.dnscache.net.init.NetInitializer;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads the HTTPDNS init config (the whitelisted hosts, their IDC groups and the IDC route
 * rules): first the copy saved in the preferences, then a fresh one from the init URLs. The cache
 * starts answering once a config is applied; without one every host falls back to the system
 * resolver.
 */
class DnsRefreshController {

    /**
     * Static and concurrent so DnsUtils.isWhitelisted can read it from any thread; it holds
     * normalized hosts only.
     */
    static final Set<String> whitelist = ConcurrentHashMap.newKeySet();

    private static final String PREF_CONFIG = "init_config";
    private static final Gson GSON = new Gson();

    /**
     * -1 means no config has been applied yet.
     */
    private volatile long timestamp = -1;
    /** The speed-test timer runs once per process. */
    private static boolean timerStarted;

    /** The init config as the server sends it. */
    static class InitConfig {
        /**
         * Gson fills these fields by their names, so they must match the server's JSON keys.
         */
        long timestamp;
        String version;
        List<String> whitelist;
        Map<String, DomainDetail> domainDetails;
        String idcRules;
    }

    void init(Context context) {
        SharedPreferences prefs = DnsCacheManager.getInstance().getPrefs();
        String saved = prefs == null ? null : prefs.getString(PREF_CONFIG, null);
        apply(saved);
        DnsExecutor.getInstance().execute(this::fetch);
    }

    /**
     * Strictly newer only: with 100 applied, a server value of 100 gives false and 101 gives true.
     */
    boolean shouldRefresh(long configTimeStamp) {
        return configTimeStamp > timestamp;
    }

    private void fetch() {
        // The flag picks which domain set the server returns.
        String domainType = DnsCacheManager.enabledFlag ? "main" : "player";
        // "0" asks for a full config when nothing has been applied yet.
        String version = timestamp < 0 ? "0" : String.valueOf(timestamp);
        // URLs are tried in order; the first applied answer stops the loop, and failures fall
        // through to the next URL.
        for (String url : DnsCacheManager.getInstance().buildInitUrlsHttp(version, domainType)) {
            Request request = new Request.Builder().url(url).get().build();
            try (Response response = NetInitializer.getClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    String text = body.string();
                    // Only text that apply accepted is saved, so the preferences always hold the
                    // last working config.
                    if (apply(text)) {
                        SharedPreferences prefs = DnsCacheManager.getInstance().getPrefs();
                        if (prefs != null) {
                            prefs.edit().putString(PREF_CONFIG, text).apply();
                        }
                        return;
                    }
                }
            } catch (Exception e) {
                // try the next URL
            }
        }
    }

    /**
     * @return whether the text was a config and was applied
     */
    synchronized boolean apply(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        InitConfig config;
        try {
            config = GSON.fromJson(json, InitConfig.class);
        } catch (JsonSyntaxException e) {
            return false;
        }
        // A rejected config leaves the previous whitelist, rules and timestamp untouched.
        if (config == null || config.whitelist == null) {
            return false;
        }
        DnsCacheManager manager = DnsCacheManager.getInstance();
        // The set is replaced as a whole; hosts are normalized the same way isWhitelisted
        // normalizes them, so lookups match.
        whitelist.clear();
        for (String host : config.whitelist) {
            whitelist.add(DnsUtils.normalizeDomain(host));
        }
        IdcRouter router = manager.getDomainStore();
        // Without a router only the whitelist, the timestamp and the timer are updated.
        if (router != null) {
            router.loadDomainDetails(config.domainDetails);
            router.parseRules(config.idcRules);
        }
        timestamp = config.timestamp;
        manager.setTimerRunning(true);
        // Every applied config sets the running flag, but startTimer is called only for the first
        // one applied in the process.
        if (!timerStarted) {
            timerStarted = true;
            manager.startTimer();
        }
        return true;
    }
}
