/*
 * Loads A/B test plans for the configuration center and serves payload values from them.
 * fetchPlans runs loadPlans through ConfigureCenterImpl.submitUpdate. loadPlans reads cached plans
 * from the abtest.cfg file or a legacy preference, then requests either the full signed sync list
 * or a signed diff. A parsed reply replaces or merges the in-memory plan list, rebuilds the
 * payload cache, saves a bucket-id header string and the plan file, then sets the loading flag and
 * notifies the listener. The plan list is shared between network callbacks and readers and is
 * changed under this object's lock.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.model.AbData;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.httpclient.AbstractHttpHandler;
import com.ximalaya.ting.httpclient.HttpExecutor;
import com.ximalaya.ting.httpclient.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class AbTestConfigLoader implements IRequest {
    /**
     * Set through setSignatureCreator before fetchPlans or refresh, which call it without a null
     * check; fetchFingerprint simply returns while it is null.
     */
    private ICreateSignature signatureCreator;
    /**
     * Stamped whenever a plan request completes, in any handler branch.
     */
    private long lastUpdateTime;

    /**
     * Current plan list; replaced or merged under the lock and pruned of switched-off plans by
     * buildBucketIds.
     */
    private List<Plan> plans;
    private ConfigureCenterImpl.FetchResultHandler listener;
    /**
     * Shared with the owner: set false when the signed sync request starts, set true in
     * notifyLoaded, and passed back to the listener.
     */
    private AtomicBoolean loadingFlag;

    /**
     * Flattened union of every plan's payload map keyed "module&key"; when two plans share a key,
     * the later plan in the list wins.
     */
    private ConcurrentHashMap<String, String> payloadCache = new ConcurrentHashMap<>(20);

    AbTestConfigLoader(ConfigureCenterImpl.FetchResultHandler listener, AtomicBoolean loadingFlag) {
        this.listener = listener;
        this.loadingFlag = loadingFlag;
    }

    public void setSignatureCreator(ICreateSignature createSignature) {
        this.signatureCreator = createSignature;
    }

    /**
     * Posts to the features URL and stores "fp=" + data under fp_data only when ret is 0, data is
     * at most 100 characters and the signature computed over {data} equals the returned one; any
     * parse or signing error is swallowed.
     */
    public void fetchFingerprint(final Context context) {
        if (null == signatureCreator) {
            return;
        }
        final Map<String, String> headers = signatureCreator.getRequestHeader();
        Map<String, String> params = signatureCreator.getRequestParams();
        HttpExecutor.getInstance().newRequest(ConfigUrls.getFeaturesUrl())
            .params(params).headers(headers).dispatcher(Schedulers.mainScheduler())
            .post(new AbstractHttpHandler() {
                @Override
                protected void handleResult(int statusCode, Object content) {

                }

                @Override
                protected void handleError(Exception cause) {

                }

                @Override
                protected void handleSuccess(int statusCode, Object content) {
                    try {
                        JSONObject rst = new JSONObject((String) content);
                        int ret = rst.getInt("ret");
                        if (ret != 0) {
                            return;
                        }

                        String data = rst.getString("data");
                        if (data.length() > 100) {
                            // 长度过长，返回，不存储
                            return;
                        }

                        String signature = rst.getString("signature");
                        Map<String, String> signParams = new HashMap<>();
                        signParams.put("data", data);
                        String sign = signatureCreator.createSignature(signParams);

                        if (sign.equals(signature)) {
                            ConfigStorage.putString(context, "fp_data", "fp=" + data);
                        }
                    } catch (Exception e) {

                    }
                }
            });
    }

    /**
     * Runs loadPlans through submitUpdate, always with the full signed sync request.
     */
    public void fetchPlans(final Context context) {
        ConfigureCenterImpl.getInstance().submitUpdate(new Runnable() {
            @Override public void run() {
                loadPlans(context, true);
            }
        });
    }

    private void loadPlans(Context context, boolean fetchSyncData) {
        List<Plan> current = plans;
        List<Plan> _plans = null;
        if (current == null || current.size() == 0) {
            // The file that persistPlans writes takes priority over the legacy preference.
            String json = ConfigStorage.readFile("abtest.cfg");
            if (json == null) {
                // fall back to the older preference entry and remove it once read
                json = ConfigStorage.getString(context, "abtest_plans");
                if (!TextUtils.isEmpty(json)) {
                    ConfigStorage.removeKey(context, "abtest_plans");
                }
            }
            // Restored even when no plan JSON exists; requestPlans sends it as clientId.
            Plan.MAX_ID = ConfigStorage.getLong(context, "max_plan_id");
            if (!TextUtils.isEmpty(json)) {
                try {
                    Gson gson = new Gson();
                    // Malformed JSON is swallowed and leaves _plans null, which the block below
                    // handles like an empty cache.
                    _plans = gson.fromJson(json, new TypeToken<ArrayList<Plan>>() {
                    }.getType());
                } catch (Exception e) {
                }
            }
        }

        synchronized (this) {
            // _plans is null both when nothing was cached and when plans were already non-empty;
            // in the second case the loaded plans are cleared and the stored cache wiped before
            // the new request.
            if (_plans == null) {
                if (plans != null) {
                    plans.clear();
                    clearCache(context);
                }
            } else {
                plans = _plans;
            }
            applyPayloads();
        }

        if (fetchSyncData) {
            requestPlansWithSignature(context);
        } else {
            requestPlans(context);
        }
    }

    /**
     * Returns before clearing when there are no plans, so the cache keeps its previous contents;
     * getPayload's empty-plan check stops those from being served.
     */
    private void applyPayloads() {
        //TODO 多层key值是否会出现key重复的情况?
        if (plans == null || plans.size() <= 0) {
            return;
        }
        payloadCache.clear();
        for (Plan plan : plans) {
            if (null == plan.action || null == plan.action.payload) {
                continue;
            }
            try {
                // ConcurrentHashMap rejects null keys and values, so such a payload throws
                // part-way; entries copied before the bad one stay, and the error is printed.
                payloadCache.putAll(plan.action.payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Full sync: signs the common elements plus the request params, adds the signature to params
     * and GETs the sync URL built from them. Every failure path and any non-string body reports
     * false to the listener; a string body goes to applySyncData.
     */
    private void requestPlansWithSignature(final Context context) {
        Map<String, String> params = signatureCreator.getRequestParams();
        Map<String, String> signParams = signatureCreator.getCommonSignatureElement();
        // The map from getCommonSignatureElement is changed in place, and the signature joins
        // params only after signing, so it never signs itself.
        signParams.putAll(params);
        String signature = signatureCreator.createSignature(signParams);
        params.put("signature", signature);

        Map<String, String> headers = signatureCreator.getRequestHeader();

        if (loadingFlag != null) {
            // Marks loading as in progress before the request; notifyLoaded sets it back to true.
            loadingFlag.set(false);
        }
        HttpExecutor.getInstance().newRequest(ConfigUrls.getSyncUrl(params)).headers(headers)
            .dispatcher(Schedulers.mainScheduler())
            .get(new AbstractHttpHandler() {
                @Override
                protected void handleResult(int statusCode, Object content) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.handleResult(false, loadingFlag);
                    }
                }

                @Override
                protected void handleError(Exception cause) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.handleResult(false, loadingFlag);
                    }
                }

                @Override
                protected void handleSuccess(int statusCode, Object content) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (!(content instanceof String)) {
                        if (listener != null) {
                            listener.handleResult(false, loadingFlag);
                        }
                        return;
                    }
                    applySyncData(context, (String) content);
                }
            });
    }

    /**
     * Diff request: adds ts (current millis) and clientId (the highest stored plan id, e.g. "42")
     * before signing, then POSTs to the diff URL; applyAbData merges the reply into the current
     * list rather than replacing it.
     */
    private void requestPlans(final Context context) {
        Map<String, String> headers = null;
        Map<String, String> params = signatureCreator.getRequestParams();
        params.put("ts", "" + System.currentTimeMillis());
        params.put("clientId", "" + Plan.MAX_ID);
        Map<String, String> signParams = signatureCreator.getCommonSignatureElement();
        signParams.putAll(params);
        String signature = signatureCreator.createSignature(signParams);
        params.put("signature", signature);

        headers = signatureCreator.getRequestHeader();

        HttpExecutor.getInstance().newRequest(ConfigUrls.getDiffUrl()).headers(headers).params(params)
            .dispatcher(Schedulers.mainScheduler())
            .post(new AbstractHttpHandler() {
                @Override protected void handleSuccess(int statusCode, Object content) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (!(content instanceof String)) {
                        if (listener != null) {
                            listener.handleResult(false, loadingFlag);
                        }
                        return;
                    }
                    applyAbData(context, (String) content);
                }

                @Override protected void handleError(Exception cause) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.handleResult(false, loadingFlag);
                    }
                }

                @Override protected void handleResult(int statusCode, Object content) {
                    lastUpdateTime = System.currentTimeMillis();
                    if (listener != null) {
                        listener.handleResult(false, loadingFlag);
                    }
                }
            });
    }

    /**
     * With no plans it reloads from storage first; otherwise it starts the signed sync directly,
     * without going through submitUpdate.
     */
    void refresh(Context context) {
        if (null == plans || plans.size() == 0) {
            fetchPlans(context);
        } else {
            requestPlansWithSignature(context);
        }
    }

    /**
     * Sync replies replace the whole list. A null body or a reply the parser returns null for
     * still sets the loading flag and reports true, and the existing plans are kept.
     */
    private void applySyncData(Context context, String content) {
        if (null == content) {
            notifyLoaded();
            return;
        }

        List<Plan> _plans = AbData.parseAbSyncData(content, signatureCreator);
        if (_plans == null) {
            notifyLoaded();
            return;
        }
        synchronized (this) {
            plans = _plans;
            applyPayloads();
        }
        // buildBucketIds runs first because it prunes switched-off plans, and only then does
        // persistPlans write the list and recompute MAX_ID.
        String bucketIds = buildBucketIds();
        saveBucketIds(context, bucketIds);
        persistPlans(context);
        notifyLoaded();
    }

    /**
     * Diff replies are merged. Each incoming plan updates every existing plan with the same name
     * when its on/off state flips or, while both are on, its bucketId changes; an incoming plan
     * with no name match is appended only if on. With no current plans the reply is taken whole,
     * off plans included, and buildBucketIds then drops those.
     */
    private void applyAbData(Context context, String content) {
        if (null == content) {
            notifyLoaded();
            return;
        }

        List<Plan> _plans = AbData.parseAbData(content, signatureCreator);
        if (_plans == null) {
            notifyLoaded();
            return;
        }

        synchronized (this) {
            if (plans != null && plans.size() != 0) {
                List<Plan> appendPlan = new ArrayList<>();
                for (Plan plan : _plans) {
                    boolean existed = false;
                    for (Plan p : plans) {
                        if (plan.name.equals(p.name)) {
                            // Example: stored bucket 3 on and incoming bucket 5 on gives an
                            // update; both on with bucket 3, or both off, leave the stored plan as
                            // is.
                            if ((plan.isOn() && !p.isOn())
                                || (plan.isOn() && p.isOn() && plan.bucketId != p.bucketId)
                                || (!plan.isOn() && p.isOn())) {
                                // 1. on --> off
                                // 2. still on but bucketId changed
                                // 3. off --> on
                                p.update(plan);
                            }
                            existed = true;
                        }
                    }
                    if (!existed && plan.isOn()) {
                        appendPlan.add(plan);
                    }
                }

                if (appendPlan.size() > 0) {
                    plans.addAll(appendPlan);
                }
            } else {
                plans = new ArrayList<>();
                plans.addAll(_plans);
            }
        }
        String bucketIds = buildBucketIds();
        saveBucketIds(context, bucketIds);
        persistPlans(context);
        notifyLoaded();
    }

    /**
     * Walks backwards so removing index i does not shift plans still to visit. Switched-off plans
     * are removed from the list itself; plans that ignore the cookie stay but add nothing; the
     * rest add their bucketId, from the last index to the first, e.g. "9,4,2,".
     */
    private synchronized String buildBucketIds() {
        if (plans == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pi = 0;
        for (int i = plans.size() - 1; i >= 0; --i) {
            Plan p = plans.get(i);
            if (!p.isOn()) {
                plans.remove(i);
                continue;
            }
            if (p.ignoreCookie()) {
                continue;
            }
            if (sb.toString().contains("" + p.bucketId)) {
                continue;
            }
            ++pi;
            // at most 120 bucket ids are kept; switched-off plans are still removed
            if (pi > 120) {
                continue;
            }
            sb.append(p.bucketId).append(",");
        }

        // Drops the trailing comma, e.g. "9,4," becomes "9,4"; with nothing appended it returns
        // the empty string, which saveBucketIds stores as null.
        if (sb.length() > 1) {
            return sb.substring(0, sb.length() - 1);
        } else {
            return sb.toString();
        }
    }

    /**
     * Stores the ids URL-encoded as a header line, e.g. "9,4" becomes "x-abtest-bucketIds=9%2C4";
     * a null or empty list stores null.
     */
    private synchronized void saveBucketIds(Context context, String ids) {
        if (TextUtils.isEmpty(ids)) {
            ConfigStorage.putString(context, "save_abtest_bucketids", null);
        } else {
            String uid = "";
            try {
                uid = URLEncoder.encode(ids, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            ConfigStorage.putString(context, "save_abtest_bucketids",
                "x-abtest-bucketIds=" + uid);
        }
    }

    /**
     * Recomputes MAX_ID from the current list before writing, so the stored max_plan_id matches
     * the plans in abtest.cfg.
     */
    private synchronized void persistPlans(Context context) {
        if (plans == null) {
            return;
        }
        Plan.MAX_ID = maxPlanId();

        Gson gson = new Gson();
        String json = gson.toJson(plans);

        ConfigStorage.writeFile("abtest.cfg", json);
        ConfigStorage.putLong(context, "max_plan_id", Plan.MAX_ID);
    }

    /**
     * Returns 0 for an empty list; ids at or below 0 never raise the result above 0.
     */
    private int maxPlanId() {
        if (plans == null || plans.size() <= 0) {
            return 0;
        }
        int id = 0;
        for (Plan plan : plans) {
            if (plan.id > id) {
                id = plan.id;
            }
        }
        return id;
    }

    /**
     * 完整场景：abtest灰度计划 -> 灰度策略 -> Action -> ActionPayload
     * 一般场景：灰度key -> 灰度值(ActionPayload)
     * getPayload是拿取Action层级Payload的Value；getAction是获取灰度策略对象，提供了拿取Action详细信息的方法，
     * 用户可在获取到Action的详细信息之后，获取该Action下所有的Payload
     */
    String getPayload(String module, String key) throws Exception {
        // Looks up the tag "module&key" built from both parts trimmed, e.g. (" home ", "banner")
        // gives "home&banner". Whenever payloadCache has any entry it alone answers, so a missing
        // tag returns null without a scan; the locked scan over plans runs only on an empty cache
        // and returns the first plan's match.
        if (module == null || key == null || plans == null || plans.size() <= 0) {
            return null;
        }
        final String tag = module.trim() + "&" + key.trim();
        // 因为ActionPayload与a/b(b可选)之间，具有一一对应的关系，因此可以将ActionPayload类型
        // 的数据缓存起来，在调用getPayLoad时，直接去缓存中取缓存的ActionPayload实例
        //TODO 异常抛出方法待优化
        if (payloadCache.size() > 0) {
            return payloadCache.get(tag);
        }
        synchronized (this) {
            for (Plan plan : plans) {
                if (null != plan.action && null != plan.action.payload) {
                    String payload = plan.action.payload.get(tag);
                    if (payload != null) {
                        return payload;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the first plan, in list order, whose action payload holds the tag; unlike getPayload
     * it always scans, holding the lock.
     */
    synchronized Plan findPlan(String module, String key) throws Exception {
        if (module == null || key == null || plans == null || plans.size() <= 0) {
            return null;
        }
        String tag = module.trim() + "&" + key.trim();
        // 当存在同一个key存在于不同Action的payload中，则根据key返回该payload对应的灰度Plan，
        // 返回的Plan中有该左Payload的Action
        for (Plan plan : plans) {
            if (null != plan.action && null != plan.action.payload && null != plan.action.payload.get(tag)) {
                return plan;
            }
        }
        return null;
    }

    /**
     * 获取abtest的bucketId配置
     */
    String loadBucketIds(Context context) {
        // Values over 1024 characters are removed from storage and reported as null.
        String bucketIds = ConfigStorage.getString(context, "save_abtest_bucketids");
        if (bucketIds !=null && bucketIds.length() > 1024) {
            ConfigStorage.removeKey(context, "save_abtest_bucketids");
            return null;
        } else {
            return bucketIds;
        }
    }

    /**
     * 获取指纹数据
     */
    String loadFingerprint(Context context) {
        // fetchFingerprint stores "fp=" plus at most 100 characters, at most 103 in all, which is
        // inside this limit.
        String data = ConfigStorage.getString(context, "fp_data");
        // 超过120个字符的数据视为无效并清除
        if (data != null && data.length() > 120) {
            ConfigStorage.removeKey(context, "fp_data");
            return null;
        } else {
            return data;
        }
    }

    /**
     * Wipes the plan file and the keys this loader writes, plus x_mulehorse_bucketIds; the
     * in-memory plans and payloadCache are left untouched.
     */
    void clearCache(Context context) {
        ConfigStorage.deleteFile("abtest.cfg");
        ConfigStorage.removeKey(context, "save_abtest_bucketids");
        ConfigStorage.removeKey(context, "max_plan_id");
        ConfigStorage.removeKey(context, "x_mulehorse_bucketIds");
        // also remove fingerprint when cache is cleared
        ConfigStorage.removeKey(context, "fp_data");
    }

    /**
     * Sets the flag before telling the listener, so the listener already sees it as true.
     */
    private void notifyLoaded() {
        if (loadingFlag != null) {
            loadingFlag.set(true);
        }
        if (listener != null) {
            listener.handleResult(true, loadingFlag);
        }
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdateTime;
    }
}
