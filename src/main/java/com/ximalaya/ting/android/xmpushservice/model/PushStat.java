/*
 * Reports push delivery and click statistics for one message and keeps unreported delivery records
 * so they can be resent later. Each instance carries one message's id, provider, recommendation
 * fields and creation time, and its report tasks run one after another on a shared background
 * handler thread. Pending delivery records live in a static list: save() appends to it and
 * persists it, init() reloads it, and successful reports remove from it. Ids already reported are
 * stored per report kind, so the same message is not reported twice. A record only survives a
 * failed report if save() ran before statReceive().
 */
package com.ximalaya.ting.android.xmpushservice.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmpushservice.AppVersionUtil;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushStat {
    /**
     * Pending delivery records shared by all instances; copy-on-write iteration works on a
     * snapshot, so Gson can serialize the list while the handler thread removes entries.
     */
    private static List<StatModel> records = new CopyOnWriteArrayList<>();
    private static final int MAX_STAT_MSG_ID_SIZE = 20;//存在本地的msgId的最大数量
    private static final int MAX_POST_COUNT = 5;//每次补报的数量

    /**
     * Persisted form of one pending delivery record, written and read by Gson. Equality and hash
     * use only the message id, so records.remove drops the first record with that id even if other
     * fields differ, and a reloaded record matches a freshly built one.
     */
    private static class StatModel {
        private long bid;
        public String mMsgId;
        public String provider;
        public String recSrc;
        public String recTrack;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            StatModel model = (StatModel) obj;
            return TextUtils.equals(mMsgId, model.mMsgId);
        }

        @Override
        public int hashCode() {
            return mMsgId == null ? 0 : mMsgId.hashCode();
        }
    }

    private String mMsgId;
    private String mProvider;
    private String recSrc;
    private String recTrack;
    private StatModel mModel;
    /**
     * Epoch milliseconds sent as createTime; a resent record is rebuilt in statLocalRecords, so it
     * carries the rebuild time rather than the original arrival time.
     */
    private long mCreateTime = -1;
    private Context mContext;
    private static Handler mStatHandler;

    static {
        HandlerThread handlerThread = new HandlerThread("push-stat");
        handlerThread.start();
        mStatHandler = new Handler(handlerThread.getLooper());
    }

    public PushStat(Context context, String msgId, String provider, String recSrc, String recTrack) {
        mContext = context;
        mMsgId = msgId;
        mProvider = provider;
        this.recSrc = recSrc;
        this.recTrack = recTrack;
        mCreateTime = System.currentTimeMillis();
        mModel = new StatModel();
        mModel.mMsgId = mMsgId;
        mModel.provider = mProvider;
        mModel.recSrc = recSrc;
        mModel.recTrack = recTrack;
    }

    /**
     * Restores the records stored under push_receive_stat_record and then schedules resends. A
     * parse failure is only logged and leaves the list as it was, but the resend pass still runs
     * for whatever is already in memory.
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
        String receiveRecord = sharedPreferences.getString("push_receive_stat_record", "");
        if (!TextUtils.isEmpty(receiveRecord)) {
            try {
                // The anonymous TypeToken keeps the generic List<StatModel> type, so Gson builds
                // StatModel objects rather than maps.
                List<StatModel> receiveRecordList = new Gson().fromJson(receiveRecord, new TypeToken<List<StatModel>>() {
                }.getType());
                records.addAll(receiveRecordList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        statLocalRecords(context);
    }

    public static void postDelay(Runnable runnable, long delayTime) {
        mStatHandler.postDelayed(runnable, delayTime);
    }

    /**
     * Passing true marks a resend, which stops the task from starting another resend pass.
     */
    public void statReceive(boolean calledFromLocal) {
        mStatHandler.post(new PushReceiveStat(calledFromLocal));
    }

    public void statReceive() {
        mStatHandler.post(new PushReceiveStat(false));
    }

    public void statClick() {
        mStatHandler.post(new PushClickStat());
    }

    /**
     * Adds this message to the pending list and rewrites the whole list, so the record survives a
     * process restart until makeStatSuccess or a resend removes it.
     */
    public void save() {
        records.add(mModel);
        saveAll(mContext);
    }

    /**
     * 发送没有成功的统计
     *
     * @param context Context对象
     */
    public static void statLocalRecords(Context context) {
        if (records != null && records.size() > 0) {
            // Caps one pass at MAX_POST_COUNT: with 8 stored records only the first 5 are
            // scheduled, and the rest wait for a later pass.
            int count = records.size() <= MAX_POST_COUNT ? records.size() : MAX_POST_COUNT;
            for (int i = 0; i < count; i++) {
                // Handler tasks can shrink the list between iterations, so each index is checked
                // again before it is read.
                if (i < records.size()) {
                    StatModel model = records.get(i);
                    if (model != null) {
                        PushStat stat = new PushStat(context, model.mMsgId, model.provider, model.recSrc, model.recTrack);
                        // The delay is a random whole number of seconds from 1 to 600:
                        // nextInt(600) gives 0 to 599, adding one and multiplying by 1000 gives
                        // 1000 to 600000 ms.
                        postStatRecord(context, model, stat, (long) ((new Random().nextInt(600) + 1) * 1000));
                    }
                }
            }
        }
    }

    /**
     * When the delay ends, this queues a resend report and at once removes the record and persists
     * the list. Because statReceive only queues the report, the record is gone from storage before
     * the report runs, whatever its outcome.
     */
    private static void postStatRecord(final Context context, final StatModel model, final PushStat stat, long delayTime) {
        postDelay(new Runnable() {
            @Override
            public void run() {
                stat.statReceive(true);
                records.remove(model);
                saveAll(context);
            }
        }, delayTime);
    }

    /**
     * Overwrites the stored value with the full current list; each change to records is followed
     * by this call, which keeps memory and preferences in step.
     */
    private static void saveAll(Context context) {
        String data = new Gson().toJson(records);
        SharedPreferences sharedPreferences = context.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString("push_receive_stat_record", data).apply();
    }

    /**
     * Drops this message's record after a successful report, matching on message id through
     * StatModel.equals.
     */
    public void makeStatSuccess() {
        if (records == null) {
            Logger2.error("PushStat", "error happend");
            return;
        }
        if (records.size() <= 0) {
            return;
        }
        records.remove(mModel);
        saveAll(mContext);
    }

    /**
     * 在本地取出所有的msgId
     *
     * @return 所有的msgId
     */
    private List<String> getStatMsgId(String key) {
        // Returns null only when there is no context. A missing key falls back to "{}", which is
        // not a JSON array, so parsing throws and an empty list is returned. The Gson array
        // written by saveStatMsgId parses back as a JSONArray.
        if (mContext == null) {
            return null;
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
        List<String> msgIds = new ArrayList<>();
        String json = sharedPreferences.getString(key, "{}");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
        } catch (Exception e) {
            return msgIds;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            msgIds.add(jsonArray.optString(i));
        }
        return msgIds;
    }

    /**
     * 把已经报过信息的msgId，存到本地
     *
     * @param msgIds 已经报过信息的msgId
     */
    private void saveStatMsgId(List<String> msgIds, String pushStatKey) {
        if (mContext == null) {
            return;
        }
        if (msgIds == null || msgIds.isEmpty()) {
            return;
        }
        // New ids are appended at the end, so trimming keeps the newest ones: with 23 ids,
        // subList(3, 23) keeps the last 20.
        if (msgIds.size() > MAX_STAT_MSG_ID_SIZE) {
            msgIds = msgIds.subList(msgIds.size() - MAX_STAT_MSG_ID_SIZE, msgIds.size());
        }
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("xm_push", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(pushStatKey, new Gson().toJson(msgIds)).apply();
    }

    /**
     * Reports one click. On ret 0 it records the id under push_click_stat_msg_id so later clicks
     * on the same message are skipped; a failed click is not stored for resending.
     */
    private class PushClickStat implements Runnable {

        @Override
        public void run() {
            List<String> msgIds = getStatMsgId("push_click_stat_msg_id");
            if (msgIds != null && msgIds.contains(mMsgId)) {
                return;
            }
            Map<String, String> map = new ArrayMap();
            map.put("msgId", mMsgId);
            map.put("provider", mProvider);
            if (!TextUtils.isEmpty(recSrc)) {
                map.put("recSrc", recSrc);
            }
            if (!TextUtils.isEmpty(recTrack)) {
                map.put("recTrack", recTrack);
            }
            map.put("createTime", String.valueOf(mCreateTime));
            // The signature is computed over the map before it is added, so it covers msgId,
            // provider, the optional recommendation fields and createTime, but not itself.
            map.put("signature", XmPushManager.getInstance().getSignedParams(mContext, map));
            try {
                JSONObject result = XmPushManager.getInstance().pushClick(map);
                // A null result makes getInt throw; the general catch logs it and the click stays
                // unrecorded.
                if (result.getInt("ret") != 0) {
                    return;
                }
                Logger2.debugMessage("PushStat", "stat success");
                if (msgIds == null) {
                    msgIds = new ArrayList<>();
                }
                msgIds.add(mMsgId);
                saveStatMsgId(msgIds, "push_click_stat_msg_id");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports one delivery over the channels chosen by the upload type. On success it marks the id
     * as reported and drops the pending record.
     */
    private class PushReceiveStat implements Runnable {
        private boolean mIsBatch;

        public PushReceiveStat(boolean calledFromLocal) {
            mIsBatch = calledFromLocal;
        }

        @Override
        public void run() {
            List<String> msgIds = getStatMsgId("push_receive_stat_msg_id");
            if (msgIds != null && msgIds.contains(mMsgId)) {
                return;
            }
            boolean result = false;
            UploadType type = XmPushManager.getInstance().getUploadType();
            // With TYPE_ALL both channels run and result takes the HTTP outcome, because pnsReport
            // is assigned last; with TYPE_XLOG alone, the report always counts as successful.
            if (type == UploadType.TYPE_XLOG || type == UploadType.TYPE_ALL) {
                result = XLogStat();
            }

            if (type == UploadType.TYPE_HTTP || type == UploadType.TYPE_ALL) {
                result = pnsReport();
            }

            if (result) {
                Logger2.debugMessage("PushStat", "stat success");
                if (msgIds == null) {
                    msgIds = new ArrayList<>();
                }
                msgIds.add(mMsgId);
                saveStatMsgId(msgIds, "push_receive_stat_msg_id");
                makeStatSuccess();
            }
            // A first-time report also starts a resend pass for older stored records; resends pass
            // true here, so they never start another pass.
            if (!mIsBatch) {
                statLocalRecords(mContext);
            }
        }

        /**
         * Sends the signed delivery report over HTTP and returns true only for a response with ret
         * 0; a null response, any other ret or any exception gives false.
         */
        private boolean pnsReport() {
            try {
                Map<String, String> map = new ArrayMap();
                map.put("msgId", mMsgId);
                map.put("provider", mProvider);
                if (!TextUtils.isEmpty(recSrc)) {
                    map.put("recSrc", recSrc);
                }
                if (!TextUtils.isEmpty(recTrack)) {
                    map.put("recTrack", recTrack);
                }
                map.put("createTime", String.valueOf(mCreateTime));
                map.put("signature", XmPushManager.getInstance().getSignedParams(mContext, map));
                JSONObject result = XmPushManager.getInstance().pushReceive(map);
                if (result == null) {
                    return false;
                }
                if (result.getInt("ret") == 0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Logs the delivery locally with the app's version name and code, turning null
         * recommendation fields into empty strings; it has no failure path, so it always returns
         * true.
         */
        private boolean XLogStat() {
            XmLogger.log(XmLogger.Builder.buildLog("pnsReceive", "xlog_pns_receive")
                    .putString("msgId", mMsgId)
                    .putString("provider", mProvider)
                    .putString("recSrc", (recSrc == null) ? "" : recSrc)
                    .putString("recTrack", (recTrack == null) ? "" : recTrack)
                    .putString("createTime", String.valueOf(mCreateTime))
                    .put("versionName", "" + AppVersionUtil.getVersionName(mContext))
                    .put("versionCode", "" + AppVersionUtil.getVersionCode(mContext)));
            return true;
        }
    }
}
