/*
 * Caches monitoring data in SharedPreferences through a pluggable cache obtained from
 * ServiceManager. The singleton must get init before cacheData does anything: init builds the
 * cache, and cacheData then either stores a map as Gson JSON or, for the "appData" key, turns it
 * into a PersonalEvent. Events of type 0 keep one "time:value" string per event name. Types 1 and
 * 2 keep a string set capped at the event's maxCacheSize, where entries with the same value are
 * merged. Set updates and JSON writes all run on one HandlerThread, so they happen one at a time,
 * while type 0 writes run on the calling thread.
 */
package com.ximalaya.ting.android.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apm.data.PersonalEvent;
import com.ximalaya.ting.android.apmbase.service.ObservableCache;
import com.ximalaya.ting.android.apmbase.service.PersonalCache;
import com.ximalaya.ting.android.apmbase.service.ServiceManager;
import com.ximalaya.ting.android.xmutil.AppUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataCacheManager {

    /**
     * Created lazily with double-checked locking; volatile so other threads see a fully built
     * instance.
     */
    private static volatile DataCacheManager instance = null;
    /**
     * Stays null until init runs; each write path checks it and returns early while null.
     */
    private ObservableCache cache;
    /**
     * Guards one-time setup in init; playerEnabled is recomputed even after this is set.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    private WeakReference<Context> contextRef;
    /**
     * When false, handleEvent drops every PersonalEvent.
     */
    private boolean playerEnabled = false;
    /**
     * Single background looper, so the tasks posted to it run one after another in posting order.
     */
    private Handler handler;
    /**
     * Held weakly so the Gson can be collected between writes; the handler task rebuilds it when
     * it is missing.
     */
    private WeakReference<Gson> gsonRef;

    static {
        // Registers DataCache as the class ServiceManager builds for "apm_data_cache" when init
        // asks for that name.
        ServiceManager.getInstance().register(ObservableCache.class, new ServiceManager.ServiceBinding("apm_data_cache", DataCache.class));
    }

    private DataCacheManager() {
        HandlerThread handlerThread = new HandlerThread("apm_data_manager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public static DataCacheManager getInstance() {
        if (instance == null) {
            synchronized (DataCacheManager.class) {
                if (instance == null) {
                    instance = new DataCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so two first calls cannot both pass the initialized check and create two
     * caches.
     */
    synchronized void init(Context context) {
        playerEnabled = checkPlayerEnabled(context);
        if (initialized.get()) return;
        initialized.set(true);
        contextRef = new WeakReference<>(context);
        // Prefers the ServiceManager instance, normally a DataCache backed by SPCache; if that
        // lookup gives nothing, it falls back to a plain ObservableCache and registers it under
        // the same name.
        if (cache == null) {
            cache = ServiceManager.getInstance().get(ObservableCache.class, "apm_data_cache", context);
        }
        if (cache == null) {
            cache = new ObservableCache(context);
            ServiceManager.getInstance().register(ObservableCache.class, "apm_data_cache", cache);
        }
    }

    /**
     * Empty keys and null or empty maps are ignored; other keys have the whole map serialized to
     * JSON and stored under the key on the handler thread.
     */
    void cacheData(final String key, final Map<String, Object> data) {
        if (cache == null) {
            Logger.warn("APM: DataCacheManager", "the apm cache is empty, please initialize!");
            return;
        }
        if (TextUtils.isEmpty(key)) return;
        if (data != null && data.size() > 0) {

            // For "appData" the map must hold "key" as a PersonalEvent name, "data" as a String
            // and "time" as a Long, with an optional String "extra". An unknown or missing name,
            // or a non-String "key", throws inside the try and only logs a warning.
            if ("appData".equalsIgnoreCase(key)) {
                try {
                    handleEvent(PersonalEvent.valueOf((String) data.get("key")), data.get("data"), data.get("time"), data.get("extra"));
                } catch (Exception e) {
                    Logger.warn("APM: DataCacheManager", String.format("don't support this data: %s", data.toString()));
                }
                return;
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Runs on the handler thread only, so the Gson is never built by two threads
                    // at once.
                    if (gsonRef == null || gsonRef.get() == null) {
                        gsonRef = new WeakReference<>(new Gson());
                    }
                    try {
                        cache.putString(key, gsonRef.get().toJson(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Silently ignores events whose data is not a String or whose time is not a Long. A String
     * extra sends the event straight to dispatchEvent; without one it goes through recordEvent.
     */
    void handleEvent(PersonalEvent key, Object data, Object time, Object extra) {
        if (!playerEnabled) return;
        if (key != null && data != null && time != null) {
            if (data instanceof String && time instanceof Long) {
                if (extra instanceof String) {
                    dispatchEvent(key, (String) data, (Long) time, (String) extra);
                    return;
                }
                recordEvent(key, (String) data, (Long) time);
            }
        }
    }

    void recordEvent(PersonalEvent key, String data, long time) {
        // Type 2 entries are only kept when they carry an extra, so one without an extra is
        // dropped here.
        if (key.getType() == 2) return;
        dispatchEvent(key, data, time, "");
    }

    /**
     * Here key is the recorded value, not a cache key; the cache key is always event.name().
     */
    void dispatchEvent(final PersonalEvent event, final String key, final long time, final String extra) {
        if (event == null) return;
        switch (event.getType()) {
            // Single-value events are written on the calling thread; if the write throws, the
            // stored string is cleared instead of being left in a possibly bad state.
            case 0:
                try {
                    saveTimedValue(event.name(), key, time);
                } catch (Exception e) {
                    cache.clearString(event.name());
                }
                break;
            case 1:
            case 2:
                if (handler == null) return;
                // Set events go to the handler thread so read, merge, trim and write for a key
                // never interleave with another set update. Exceptions are swallowed, so a bad
                // entry skips only this one write.
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            if (event.getType() == 1) {
                                trimAndSave(event.name(), event.getMaxCacheSize(), new SimpleCacheItem(time, key), new SimpleCacheItem());
                            }

                            if (event.getType() == 2) {
                                trimAndSave(event.name(), event.getMaxCacheSize(), new MergingCacheItem(time, key, extra == null ? "" : extra), new MergingCacheItem());
                            }
                        } catch (Exception e) {

                        }
                    }
                });
                break;
        }
    }

    private boolean checkPlayerEnabled(Context context) {
        // True in debuggable builds or in any process whose name contains "player".
        return AppUtils.isDebuggable(context) || isPlayerProcess(context);
    }

    private static boolean isPlayerProcess(Context context) {
        String processName = AppUtils.getProcessName(context);
        return !TextUtils.isEmpty(processName) && processName.contains("player");
    }

    /**
     * Stores "timestamp:value", for example "1700:abc", and skips the write when that exact string
     * is already stored, so an identical repeat causes no disk write.
     */
    void saveTimedValue(String key, String value, long timestamp) {
        if (cache == null || value == null || value.isEmpty()) {
            return;
        }
        String storedValue = cache.getString(key);
        CacheItem timedValue = new SimpleCacheItem(timestamp, value);
        if (!storedValue.isEmpty() && storedValue.equals(timedValue.toString())) {
            return;
        }
        cache.putString(key, timedValue.toString());
    }

    // Merges the item into the stored set and drops the oldest entries beyond maxCache.
    void trimAndSave(String key, int maxCache, CacheItem item, CacheItem parser) {
        // Events with an empty value never enter the set.
        if (cache == null || item == null || item.value == null || item.value.isEmpty()) {
            return;
        }
        // Copied because the set read from SharedPreferences must not be changed in place.
        Set<String> storedSet = new HashSet<>(cache.getStringSet(key));
        // An exact repeat, with the same time, extra and value, needs no write. For
        // MergingCacheItem this toString call also caches its raw form, which a later merge
        // replaces.
        if (storedSet.contains(item.toString())) {
            return;
        }
        Set<String> invalidSet = new HashSet<>();
        for (String temp : storedSet) {
            // parser is one reused object, and parse fills it and returns it, so temp1 is only
            // valid until the next parse; merge reads it right away. Unparsable entries and
            // entries with the same value as item are both scheduled for removal, and the matching
            // ones are folded into item.
            CacheItem temp1 = parser.parse(temp);
            if (temp1 == CacheItem.EMPTY) {
                invalidSet.add(temp);
            } else if (item.equals(temp1)) {
                invalidSet.add(temp);
                item.merge(temp1);
            }
        }
        // Taken after merging, so for example a SimpleCacheItem (50,"x") merged with stored
        // "100:x" becomes "100:x".
        String stored = item.toString();
        storedSet.removeAll(invalidSet);
        storedSet.add(stored);
        // Only the removed entries and the new one are written back, which leaves other entries as
        // they are.
        if (storedSet.size() <= maxCache) {
            cache.clearStringSet(key, invalidSet);
            cache.appendStringSet(key, stored);
            return;
        }
        // Example: maxCache 3 with stored times 10, 20, 30 and a new item at 40 gives size 4 and
        // removeCount 1.
        int removeCount = storedSet.size() - maxCache;
        // Newest on top, so the heap ends up holding the removeCount oldest entries.
        Queue<CacheItem> maxHeap = new PriorityQueue<>(removeCount, new Comparator<CacheItem>() {
            @Override
            public int compare(@NonNull CacheItem cacheItem1, @NonNull CacheItem cacheItem2) {
                return cacheItem2.compareByTime(cacheItem1);
            }
        });
        // While the heap is short it takes any entry. After that, an entry newer than the heap's
        // newest is skipped, and otherwise it replaces that newest one. In the example, 20 goes in
        // first, then 10 replaces it, and 30 and 40 are skipped, leaving 10. copy keeps only time
        // and raw, which is enough for ordering and toString.
        for (String temp : storedSet) {
            if (maxHeap.size() < removeCount) {
                maxHeap.offer(parser.parse(temp).copy());
            } else {
                CacheItem top = maxHeap.peek();
                if (top != null) {
                    CacheItem item1 = parser.parse(temp).copy();
                    // parser.getTime() is the time of the entry just parsed into item1's source.
                    if (top.getTime() < parser.getTime()) continue;
                    maxHeap.poll();
                    maxHeap.offer(item1);
                } else {
                    maxHeap.poll();
                }
            }
        }
        // Every polled entry's raw string is the exact stored text, so clearStringSet can match
        // it.
        for (int i = 0; i < removeCount; i++) {
            CacheItem top = maxHeap.poll();
            if (top != null) {
                invalidSet.add(top.toString());
            }
        }
        // Removal happens before append, so stored is always present at the end even if it was
        // among the entries polled.
        cache.clearStringSet(key, invalidSet);
        cache.appendStringSet(key, stored);
    }

    /**
     * Two items are equal when their exact classes match and their values match, whatever their
     * times. Time drives ordering and trimming, and parse, merge, copy and toString set the stored
     * format.
     */
    private abstract static class CacheItem implements Comparable<CacheItem> {
        String value;
        long time;

        /**
         * Returned by parse for any unreadable entry; trimAndSave tests for it by identity. Its
         * class differs from both subclasses, so it never equals a real item.
         */
        static final CacheItem EMPTY = new CacheItem() {
            @Override
            CacheItem copy() {
                return this;
            }

            CacheItem parse(String s) {
                return this;
            }

            public String toString() {
                return "";
            }

            void merge(CacheItem another) {

            }

            @Override
            public int compareTo(CacheItem cacheItem) {
                return super.compareByTime(cacheItem);
            }

            @Override
            long getTime() {
                return 0L;
            }
        };

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CacheItem cacheItem = (CacheItem) o;

            return value != null ? value.equals(cacheItem.value) : cacheItem.value == null;
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }

        public int compareByTime(CacheItem that) {
            // Compares with the < and == operators instead of subtraction, so large timestamps
            // cannot overflow.
            return getTime() < that.getTime() ? -1 : (getTime() == that.getTime() ? 0 : 1);
        }

        long getTime() {
            return time;
        }

        abstract void merge(CacheItem another);

        abstract CacheItem parse(String s);

        abstract CacheItem copy();

        public abstract String toString();

        @Override
        public int compareTo(@NonNull CacheItem that) {
            return this.compareByTime(that);
        }
    }

    // Stored as "times;extras:value", with comma-separated times and extras, newest first.
    private static class MergingCacheItem extends CacheItem {

        /**
         * Comma-separated times, newest first, matching extraList position by position; time holds
         * the first one.
         */
        private String timeList;
        private String extraList;
        private String extra;
        /**
         * Cached serialized form. Once set, toString returns it unchanged, so code that changes
         * fields must rebuild it, as merge does.
         */
        private transient String raw;

        public MergingCacheItem() {
        }

        public MergingCacheItem(long time, String value, String extra) {
            this.value = value;
            this.time = time;
            this.extra = extra;
            this.timeList = time + "";
            this.extraList = extra;
        }

        @Override
        synchronized CacheItem parse(String s) {
            if (s == null || s.isEmpty()) {
                return EMPTY;
            }
            this.raw = s;
            int index = s.indexOf(";");
            if (index == -1) {
                return EMPTY;
            }
            try {
                this.timeList = s.substring(0, index);
                // The extra list ends at the first ':' after ';'. The value begins after the first
                // ':' anywhere in the string, which is the same place because the time list holds
                // only digits and commas.
                this.extraList = s.substring(index + 1, s.indexOf(":", index));
                this.value = s.substring(s.indexOf(":") + 1);
                if (!this.timeList.contains(",")) {
                    this.time = Long.parseLong(s.substring(0, s.indexOf(";")));
                    this.extra = s.substring(index + 1, s.indexOf(":"));
                } else {
                    this.time = Long.parseLong(s.substring(0, s.indexOf(",")));
                    this.extra = s.substring(index + 1, s.indexOf(",", index));
                }

                // A non-positive newest time or an empty value marks the entry as unusable.
                if (time <= 0L || value == null || value.isEmpty()) return EMPTY;
            } catch (Exception e) {
                return EMPTY;
            }
            return this;
        }

        @Override
        synchronized void merge(CacheItem another) {
            if (!(another instanceof MergingCacheItem)) return;
            if (another.toString().isEmpty()) return;
            if (!equals(another)) return;
            if (this.timeList == null) {
                this.timeList = this.time + "";
            }
            if (this.extraList == null) {
                this.extraList = this.extra == null ? "" : this.extra;
            }
            boolean hasList = true;
            if (((MergingCacheItem) another).timeList == null) {
                ((MergingCacheItem) another).timeList = "";
                hasList = false;
            }
            if (!hasList || ((MergingCacheItem) another).extraList == null) {
                ((MergingCacheItem) another).extraList = "";
            }
            // An item without a time list adds nothing, so merging stops here.
            if (!hasList) return;
            // Example: this is time 300 with extra "c", another is "200,100;b,a:song", and the
            // result is "300,200,100;c,b,a:song".
            if (this.time > ((MergingCacheItem) another).time) {
                this.timeList += "," + ((MergingCacheItem) another).timeList;
                this.extraList += "," + ((MergingCacheItem) another).extraList;
            } else {
                this.time = ((MergingCacheItem) another).time;
                this.timeList = ((MergingCacheItem) another).timeList + "," + this.timeList;
                this.extraList = ((MergingCacheItem) another).extraList + "," + this.extraList;
            }
            raw = this.timeList + ";" + this.extraList + ":" + this.value;
        }

        @Override
        CacheItem copy() {
            MergingCacheItem item = new MergingCacheItem();
            item.time = this.time;
            item.raw = this.raw;
            return item;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            MergingCacheItem that = (MergingCacheItem) o;

            return value != null ? value.equals(that.value) : that.value == null;
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public synchronized String toString() {
            // Example: time 5, extra "" and value "v" give "5;:v". A missing extra, a non-positive
            // time or an empty value gives "", which trimAndSave treats as empty.
            if (this.raw != null) {
                return raw;
            }
            if (extra == null || time <= 0L || value == null || value.isEmpty()) return "";
            if (this.timeList == null) this.timeList = this.time + "";
            if (extraList == null) this.extraList = extra;
            raw = timeList + ";" + extraList + ":" + value;
            return raw;
        }
    }

    // Stored as "time:value".
    private static class SimpleCacheItem extends CacheItem {

        /**
         * Set by parse to the exact stored text, so a parsed or copied item prints the same string
         * it was read from.
         */
        private transient String raw;

        /**
         * Time 0 with an empty value; used only as the reusable parser in trimAndSave.
         */
        private SimpleCacheItem() {
            this(0L, "");
        }

        private SimpleCacheItem(long time, String value) {
            super();
            this.value = value;
            this.time = time;
        }

        @Override
        CacheItem parse(String s) {
            if (s == null || s.isEmpty()) {
                return EMPTY;
            }
            this.raw = s;
            int index = s.indexOf(":");
            if (index == -1) {
                return EMPTY;
            }

            try {
                this.time = Long.parseLong(s.substring(0, index));
                this.value = s.substring(index + 1);
            } catch (Exception ignored) {
                return EMPTY;
            }
            return this;
        }

        @Override
        void merge(CacheItem another) {
            if (another.getTime() > this.time) {
                this.time = another.getTime();
            }
        }

        @Override
        CacheItem copy() {
            SimpleCacheItem item = new SimpleCacheItem();
            item.time = this.time;
            item.raw = this.raw;
            return item;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            SimpleCacheItem that = (SimpleCacheItem) o;

            return value != null ? value.equals(that.value) : that.value == null;
        }

        @Override
        public int hashCode() {
            return value != null ? value.hashCode() : 0;
        }

        @Override
        public String toString() {
            // A fresh item prints "time:value", for example "40:abc"; a parsed one prints its raw
            // text.
            if (raw != null) return raw;
            return value != null ? time + ":" + value : "";
        }
    }

    /**
     * The ObservableCache built for "apm_data_cache". It takes its PersonalCache storage from
     * ServiceManager, with SPCache as the default binding.
     */
    public static class DataCache extends ObservableCache {
        static {
            // Registered statically, before any constructor looks up
            // "apm_personal_data_cache_default".
            ServiceManager.getInstance().register(PersonalCache.class, new ServiceManager.ServiceBinding("apm_personal_data_cache_default", SPCache.class));
        }

        public DataCache() {
            this(null);
        }

        /**
         * Without a resolvable PersonalCache the storage is not set here.
         */
        public DataCache(Context context) {
            PersonalCache personalCache = ServiceManager.getInstance().get(PersonalCache.class, "apm_personal_data_cache_default", context);
            if (personalCache != null) {
                setPersonalCache(personalCache);
            }
        }

        @Override
        public void setPersonalCache(PersonalCache personalCache) {
            super.setPersonalCache(personalCache);
            ServiceManager.getInstance().register(PersonalCache.class, new ServiceManager.ServiceBinding("apm_personal_data_cache_default", personalCache.getClass()));
            ServiceManager.getInstance().register(PersonalCache.class, "apm_personal_data_cache_default", personalCache);
        }
    }

    @Keep
    public static class SPCache implements PersonalCache {

        /**
         * One monitor object per preference key, shared by every SPCache in the process, so set
         * changes to one key are serialized.
         */
        private static final Map<String, Object> LOCKS = new ConcurrentHashMap<>();
        private SharedPreferences sharedPreferences;

        public SPCache() {
        }

        /**
         * A null context leaves sharedPreferences null, which makes every write a no-op and every
         * read empty.
         */
        public SPCache(Context context) {
            if (context == null) {
                return;
            }

            String name = "apm_data_cache";
            // The player process gets its own preference file, "apm_data_cache_player".
            if (isPlayerProcess(context)) {
                name += "_player";
            }

            this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }

        private Object getLock(String key) {
            Object lock = LOCKS.get(key);
            if (lock == null) {
                lock = new Object();
                LOCKS.put(key, lock);
            }
            return lock;
        }

        @Override
        public Set<String> getStringSet(String key) {
            if (sharedPreferences == null) {
                return new HashSet<>();
            }
            try {
                // Reads take the key's lock too, so a read cannot run during a read-modify-write
                // of the same set.
                synchronized (getLock(key)) {
                    return sharedPreferences.getStringSet(key, new HashSet<String>());
                }
            } catch (Exception e) {
                return new HashSet<>();
            }
        }

        public void putStringSet(String key, Set<String> value) {
            if (sharedPreferences == null) {
                return;
            }
            try {
                synchronized (getLock(key)) {
                    sharedPreferences.edit().putStringSet(key, value).apply();
                }
            } catch (Exception e) {
                // A failed write removes the key, so an old value does not stay in its place.
                sharedPreferences.edit().remove(key).apply();
            }
        }

        @Override
        public void appendStringSet(String key, String entry) {
            if (sharedPreferences == null) {
                return;
            }
            try {
                synchronized (getLock(key)) {
                    // Read, copy, add and write all happen under one lock, so two appends to the
                    // same key cannot drop each other's entry.
                    Set<String> exist = sharedPreferences.getStringSet(key, new HashSet<String>());
                    if (exist == null) exist = new HashSet<>();
                    // the set returned by SharedPreferences must not be modified in place
                    exist = new HashSet<>(exist);
                    exist.add(entry);
                    sharedPreferences.edit().putStringSet(key, exist).apply();
                }
            } catch (Exception e) {
                sharedPreferences.edit().remove(key).apply();
            }
        }

        @Override
        public void putString(String key, String value) {
            if (sharedPreferences == null) {
                return;
            }
            try {
                sharedPreferences.edit().putString(key, value).apply();
            } catch (Exception e) {
                sharedPreferences.edit().remove(key).apply();
            }
        }

        @Override
        public String getString(String key) {
            if (sharedPreferences == null) {
                return "";
            }
            try {
                return sharedPreferences.getString(key, "");
            } catch (Exception e) {
                return "";
            }
        }

        public void clearStringSet(String key) {
            clearStringSet(key, null);
        }

        @Override
        public void clearStringSet(String key, Set<String> filterSet) {
            if (sharedPreferences == null) {
                return;
            }
            try {
                synchronized (getLock(key)) {
                    if (filterSet == null) {
                        sharedPreferences.edit().remove(key).apply();
                        return;
                    }
                    Set<String> exist = sharedPreferences.getStringSet(key, new HashSet<String>());
                    if (exist != null) {
                        // the set returned by SharedPreferences must not be modified in place
                        exist = new HashSet<>(exist);
                        exist.removeAll(filterSet);
                        sharedPreferences.edit().putStringSet(key, exist).apply();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void clearString(String key) {
            if (sharedPreferences == null) {
                return;
            }
            try {
                sharedPreferences.edit().remove(key).apply();
            } catch (Exception e) {
            }
        }
    }
}
