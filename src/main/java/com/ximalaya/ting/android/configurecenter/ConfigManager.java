/*
 * Keeps an in-memory map of configuration groups keyed by group name, loads it from a local file
 * and brings it up to date with a signed batch request to the server. refresh reads the cached
 * JSON, installs it as groupCache, then asks the server for every cached group at its version plus
 * any requested groups not yet cached. The reply is merged into a copy of the cache, written to
 * configure.cfg when anything changed, and may start one follow-up request for groups that must be
 * fully reloaded. busyFlag is set false before each request and set true again by notifyFinished,
 * which also reports the outcome to the callback; getItem reads groupCache under the instance
 * lock.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.model.Config;
import com.ximalaya.ting.android.configurecenter.model.Diff;
import com.ximalaya.ting.android.configurecenter.model.ExceptionGroup;
import com.ximalaya.ting.android.configurecenter.model.Group;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.httpclient.AbstractHttpHandler;
import com.ximalaya.ting.httpclient.HttpExecutor;
import com.ximalaya.ting.httpclient.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ConfigManager implements IRequest {


    /**
     * Counts follow-up reload requests; applyServerConfig only sends one while requestCount is
     * below 1, and also passes the count to Config.mergeCacheAndLocal.
     */
    RequestThrottle throttle = new RequestThrottle();
    /**
     * Replaced as a whole under synchronized(this) by loadCache and applyServerConfig; stays null
     * until a cache or server reply has been loaded.
     */
    private ArrayMap<String, Group> groupCache;
    private ICreateSignature signatureCreator;
    private ConfigureCenterImpl.FetchResultHandler callback;
    //标记当前的configureCenter是不是空闲状态，true表示空闲，false表示当前有正在处理的请求
    private AtomicBoolean busyFlag;
    /**
     * Set in every server callback, success or failure, and returned by getLastUpdateTime.
     */
    private long lastUpdateTime;


    /**
     * Both arguments may be null; every use below checks them first.
     */
    ConfigManager(ConfigureCenterImpl.FetchResultHandler callback, AtomicBoolean busyFlag) {
        this.callback = callback;
        this.busyFlag = busyFlag;
    }


    public void setSignatureCreator(ICreateSignature signatureCreator) {
        this.signatureCreator = signatureCreator;
    }


    /**
     * The groups are extra names to fetch at version 0 if they are not already cached.
     */
    public void refresh(final Context context, final String... groups) {
        ConfigureCenterImpl.getInstance().submitUpdate(new Runnable() {
            @Override
            public void run() {
                loadCache(context, groups);
            }
        });
    }

    /**
     * A cache that fails to parse is logged and ignored, leaving groupCache as it was, but the raw
     * string is still passed on and applyServerConfig parses it again as its merge base.
     */
    private void loadCache(Context context, String... groups) {
        ArrayMap<String, Group> cache = null;
        //读取缓存
        String json = readCachedConfig(context);
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayMap<String, Group>>() {
                }.getType();
                cache = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cache != null) {
            synchronized (this) {
                groupCache = cache;
            }
        }
        post2Server(context, json, groups);
    }


    /**
     * Prefers configure.cfg; when it is missing, the older SharedPreferences entry is moved into
     * the file and its key removed, so the move happens once. When neither exists the result is
     * the empty string from getString, not null.
     */
    private String readCachedConfig(Context context) {
        String json = ConfigStorage.readFile("configure.cfg");
        if (json == null) {
            json = ConfigStorage.getString(context,
                    "TINGMAIN_KEY_GROUP_SETTINGS_NEW");
            if (!TextUtils.isEmpty(json)) {
                ConfigStorage.writeFile("configure.cfg", json);
                ConfigStorage.removeKey(context, "TINGMAIN_KEY_GROUP_SETTINGS_NEW");
            }
        }
        // The limit is on characters, not bytes; an oversized file is deleted and treated as no
        // cache.
        if (json != null && json.length() > 4194304) {
            ConfigStorage.deleteFile("configure.cfg");
            json = null;
        }
        return json;
    }


    /**
     * Example: cache holds "a" at version 3 with items and "b" with no items, and assignedGroups
     * is {"b","c"}; the request array is [a:3, b:0, c:0] and the name list is [a, b, c]. A cached
     * name whose Group is null goes into the name list but not into the array.
     */
    private void post2Server(Context context, String cacheJson, String... assignedGroups) {
        // Read once, so the loop works on a single map even if groupCache is replaced meanwhile.
        ArrayMap<String, Group> groups = groupCache;
        ArrayList<String> list = new ArrayList<>();
        //请求需要的group name都加进去
        ArrayList<String> assignedTmp = new ArrayList<>(Arrays.asList(assignedGroups));
        //组装请求参数
        JsonArray requestArray = new JsonArray();
        if (groups != null) {
            for (Map.Entry<String, Group> groupEntry : groups.entrySet()) {
                list.add(groupEntry.getKey());
                assignedTmp.remove(groupEntry.getKey());
                Group group = groupEntry.getValue();
                if (group != null) {
                    JsonObject object = new JsonObject();
                    object.addProperty("groupName", groupEntry.getKey());
                    //如果当前group下数据为空，就默认版本号是 0
                    if (group.items == null || group.items.size() == 0) {
                        object.addProperty("version", 0);
                    } else {
                        object.addProperty("version", group.version);
                    }
                    requestArray.add(object);
                }
            }
        }
        //相当于版本号为0，需要全量更新的group，也加入一下
        for (String string : assignedTmp) {
            JsonObject object = new JsonObject();
            object.addProperty("groupName", string);
            object.addProperty("version", 0);
            requestArray.add(object);
            list.add(string);
        }
        requestConfig(context, requestArray.toString(), list, cacheJson);

    }


    /**
     * The first call stores the time and raises the count from 0 to 1; later calls within ten
     * minutes of lastRequestTime add one, and a call after that restarts the window with a count
     * of 1.
     */
    private void updateRequestCount() {
        if (throttle.lastRequestTime > 0) {
            if (System.currentTimeMillis() - throttle.lastRequestTime > 10 * 60 * 1000) {
                throttle.lastRequestTime = System.currentTimeMillis();
                throttle.requestCount = 1;
            } else {
                throttle.requestCount++;
            }
        } else {
            throttle.lastRequestTime = System.currentTimeMillis();
            throttle.requestCount++;
        }
    }

    /**
     * @param requestParams json
     * @param groups        栏目名
     */
    private void requestConfig(final Context context, String requestParams, List<String> groups, final String cacheJson) {

        // With no signature creator or no group names nothing is sent, and neither busyFlag nor
        // the callback is touched.
        if (signatureCreator == null) {
            return;
        }
        String groupNames = GroupNames.join(groups);
        if (TextUtils.isEmpty(groupNames))
            return;

        // groupNames, ts and signature are put into the map from getRequestParams, and that map
        // both builds the URL and is sent as the POST params.
        Map<String, String> requestMap = signatureCreator.getRequestParams();
        requestMap.put("groupNames", groupNames);
        requestMap.put("ts", "" + System.currentTimeMillis());

        Map<String, String> signatureParas = signatureCreator.getCommonSignatureElement();
        // The signature covers only the common signature elements, not groupNames or ts.
        String headerSignature = signatureCreator.createSignature(signatureParas);
        requestMap.put("signature", headerSignature);

        //请求之前，标记为非空闲状态
        if (busyFlag != null) {
            busyFlag.set(false);
        }

        // Callbacks run on Schedulers.mainScheduler(), so applyServerConfig, with its Gson work
        // and file writes, runs there; the group/version JSON is only used as the cache tag.
        HttpExecutor.getInstance()
                .newRequest(ConfigUrls.getBatchUrl(requestMap))
                .dispatcher(Schedulers.mainScheduler())
                .headers(signatureCreator.getRequestHeader())
                .params(requestMap)
                .cacheTag(requestParams)
                .post(new AbstractHttpHandler() {
                    @Override
                    protected void handleSuccess(int statusCode, Object body) {
                        // Stamped before the body checks, so a rejected body still counts as an
                        // update.
                        lastUpdateTime = System.currentTimeMillis();
                        if (!(body instanceof String)) {
                            notifyFinished(false);
                            return;
                        }
                        String content = (String) body;
                        // Bodies over 4194304 chars are dropped the same way, and the attempt is
                        // reported as failed, as on the non-String path above.
                        if (content.length() > 4194304) {
                            //数据过多不缓存
                            notifyFinished(false);
                            return;
                        }
                        applyServerConfig(context, content, cacheJson);
                    }

                    // Server-side and transport failures go straight to the callback without
                    // passing through notifyFinished.
                    @Override
                    protected void handleResult(int statusCode, Object errorResponse) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (ConfigManager.this.callback != null) {
                            ConfigManager.this.callback.handleResult(false, busyFlag);
                        }
                    }

                    @Override
                    protected void handleError(Exception e) {
                        lastUpdateTime = System.currentTimeMillis();
                        if (ConfigManager.this.callback != null) {
                            ConfigManager.this.callback.handleResult(false, busyFlag);
                        }
                    }
                });

    }

    /**
     * The merge base is chosen in order: the parsed cacheJson, a deep copy of groupCache made by a
     * Gson round trip, groupCache itself, then a new empty map; merging into a copy keeps readers
     * of groupCache off a half-merged map until it is swapped in.
     */
    private void applyServerConfig(Context context, String data, String cacheJson) {
        ArrayMap<String, Group> cache = null;
        //先从入参的缓存字符串中读取，得到缓存的对象
        if (cacheJson != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ArrayMap<String, Group>>() {
                }.getType();
                cache = gson.fromJson(cacheJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //如果从入参缓存中得不到缓存对象，就从内存缓存中拿
        if (cache == null) {
            if (groupCache != null) {
                try {
                    //深拷贝
                    String json = new Gson().toJson(groupCache);
                    Type type = new TypeToken<ArrayMap<String, Group>>() {
                    }.getType();
                    cache = new Gson().fromJson(json, type);
                } catch (Exception e) {
                }
            }
        }
        //最后一重保障，如果前面都获取不到缓存，就用groupCache做为缓存
        if(cache == null){
            cache = groupCache;
        }
        //如果groupCache也是null，就创建一个空缓存
        if(cache == null){
            cache = new ArrayMap<>();
        }

        //服务端下发的新配置
        Diff diffConfig = Config.parseBatchDiffData(data, signatureCreator);
        // A response that does not parse is reported as failed, and busyFlag is reset.
        if (diffConfig == null) {
            notifyFinished(false);
            return;
        }
        //合并缓存和网络下发配置
        List<String> reSetGroupNames = new ArrayList<>();
        List<ExceptionGroup> reSetExceptionGroups = new ArrayList<>();
        boolean needUpdate = false;
        // The merge fills reSetGroupNames and reSetExceptionGroups with groups that have to be
        // fetched again from version 0.
        try {
            needUpdate = Config.mergeCacheAndLocal(diffConfig, cache, reSetGroupNames, reSetExceptionGroups, throttle.requestCount);
        } catch (Exception e) {
            e.printStackTrace();
            //如果本地合并出现异常直接走不合并的策略
            needUpdate = false;
        }

        try {
            // cacheJson is replaced by the merged state, so a follow-up request below carries it
            // as its merge base.
            if (needUpdate) {//数据有更新
                synchronized (this) {
                    groupCache = cache;
                }
                cacheJson = new Gson().toJson(groupCache);

                ConfigStorage.writeFile("configure.cfg", cacheJson);
            } else {
                //如果没有更新，但是configure.cfg没有了，需要写回去
                if (!ConfigStorage.fileExists("configure.cfg")) {
                    String cacheResult = new Gson().toJson(groupCache);
                    ConfigStorage.writeFile("configure.cfg", cacheResult);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //重新下载Group
        if ((reSetGroupNames.size() > 0 || reSetExceptionGroups.size() > 0) && throttle.requestCount < 1) {

            updateRequestCount();

            JsonArray requestArray = new JsonArray();
            List<String> groups = new ArrayList<>();
            if (reSetGroupNames.size() > 0) {
                //需要重新下载
                groups.addAll(reSetGroupNames);
                for (String groupName : reSetGroupNames) {
                    JsonObject object = new JsonObject();
                    object.addProperty("groupName", groupName);
                    object.addProperty("version", 0);
                    requestArray.add(object);
                }
            }
            if (reSetExceptionGroups.size() > 0) {
                //需要重新下载
                for (ExceptionGroup exception : reSetExceptionGroups) {
                    // A name already in the list is not added twice, though its version-0 entry is
                    // still appended to requestArray.
                    if (!groups.contains(exception.groupName))
                        groups.add(exception.groupName);

                    JsonObject object = new JsonObject();
                    object.addProperty("groupName", exception.groupName);
                    object.addProperty("version", 0);
                    requestArray.add(object);
                }
            }
            requestConfig(context, requestArray.toString(), groups, cacheJson);

            //上报异常的分组
            if (reSetExceptionGroups.size() > 0) {
                // One map is reused and overwritten for each exception group, and onLog is called
                // once per group.
                Map<String, Object> logMap = new HashMap<>();
                for (ExceptionGroup value : reSetExceptionGroups) {
                    logMap.put("groupName", value.groupName);
                    logMap.put("groupVersion", value.version);
                    logMap.put("itemSize", value.clientItemNum);
                    logMap.put("serverItemSize", value.serverItemNum);
                    logMap.put("itemValues", value.itemValues);
                    signatureCreator.onLog("configure", "configData", logMap);
                }
            }

            //后续清除数据
            reSetGroupNames.clear();
            reSetExceptionGroups.clear();
        }

        // Reached whenever the response parsed, even when the merge threw or nothing changed, so
        // the callback then reports success.
        notifyFinished(true);
    }

    /**
     * 删除本地的配置文件
     *
     * @param context
     */
    void clearLocalCache(Context context) {
        // Only the file is removed; groupCache in memory stays, so hasCache and getItem are
        // unaffected.
        ConfigStorage.deleteFile("configure.cfg");
    }

    private void notifyFinished(boolean success) {
        //重置标志位，标记此次任务已经结束
        if (busyFlag != null)
            busyFlag.set(true);
        if (callback != null) {
            callback.handleResult(success, busyFlag);
        }
    }

    /**
     * lastRequestTime of 0 means updateRequestCount has never run.
     */
    static class RequestThrottle {
        long lastRequestTime = 0l;
        int requestCount = 0;
    }

    /**
     * 获取服务器配置
     *
     * @param itemName  配置项
     * @param groupName 配置项的分组
     * @return 返回 groupName 下名为 itemName 的配置项
     */
    public synchronized Item getItem(String groupName, String itemName) {
        if (itemName == null || groupName == null) {
            return null;
        }
        if (groupCache == null) {
            return null;
        }
        // Names are trimmed before lookup, so " a " finds group "a"; items are matched exactly and
        // case-sensitively, and the first match wins.
        itemName = itemName.trim();
        groupName = groupName.trim();

        Group group = groupCache.get(groupName);
        if (group == null || group.items == null) {
            return null;
        }

        for (Item item : group.items) {
            if (itemName.equals(item.name)) {
                return item;
            }
        }

        return null;
    }

    /**
     * 加载分组
     *
     * @param context
     * @param groups
     */
    void loadGroups(final Context context, final String[] groups) {
        // With no cache or an empty one, the full refresh path reads the file first; otherwise the
        // request is built at once on the caller's thread with a null cacheJson, so
        // applyServerConfig merges into a deep copy of groupCache.
        if (groupCache == null || groupCache.size() <= 0) {
            refresh(context, groups);
        } else {
            post2Server(context, null, groups);
        }
    }


    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    boolean hasCache() {
        // True even when the map is empty.
        return groupCache != null;
    }
}
