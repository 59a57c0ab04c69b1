/*
 * Counts request failures per host within a repeating time window and gathers them into one
 * pending XDCS event per host, which is sent when that host's window runs out. putErrorDomain
 * advances the window and the count, needCompress compares the count with a per-host threshold
 * taken from DnsCacheManager, and postCompressData creates or updates the pending event. All three
 * public methods are synchronized on the singleton and share the four maps. Nothing is recorded
 * until init is called with an interval of at least 60000 ms.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpDnsErrorPostManager {
    private final static String TAG = "HttpDnsErrorPostManager";

    /**
     * Failures seen for each host in its current window; reset to 1 when a new window starts.
     */
    private Map<String, Integer> mDomainErrorCountMap = new HashMap<>();
    /**
     * Per-host threshold cached after the first positive value from getDomainTtl and never
     * refreshed afterwards.
     */
    private Map<String, Integer> mDomainCompressThresholdCountMap = new HashMap<>();
    /**
     * Start time of each host's current window, in wall-clock milliseconds.
     */
    private Map<String, Long> mDomainTimeMap = new HashMap<>();
    /**
     * Pending aggregated event for each host; removed once it has been sent.
     */
    private Map<String, XdcsEvent> mDomainErrorXdcsEvent = new HashMap<>();
    private long mLastTime = System.currentTimeMillis();
    /**
     * Window length in milliseconds, read by checkTimeIfReach.
     */
    private int mLogCompressTimeInternal;
    private boolean mEnable = false;

    private HttpDnsErrorPostManager(){

    }

    private static volatile HttpDnsErrorPostManager sInstance;

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static HttpDnsErrorPostManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpDnsErrorPostManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpDnsErrorPostManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * For example, 30000 disables reporting, while 120000 enables it with a two-minute window.
     * Calling again while enabled only changes the interval and keeps the current state.
     */
    public void init(int logCompressTimeInternal){
        if(logCompressTimeInternal < 60000){
            //客户端设置的值小于60s时关闭上报
            mEnable = false;
            return;
        }

        if(!mEnable) {
            mLastTime = System.currentTimeMillis();
            mEnable = true;
        }

        mLogCompressTimeInternal = logCompressTimeInternal;
    }

    /**
     * 判断一个host的上传是不是到了上报间隔,如果到了就post
     *
     * @param host
     * @return 是否到了时间
     */
    private boolean checkTimeIfReach(String host) {
        Long lastTime = mDomainTimeMap.get(host);
        // A host's first error only opens its window and never triggers a send.
        if (lastTime == null) {
            //第一次请求,把value放进去
            mDomainTimeMap.put(host, System.currentTimeMillis());
            return false;
        } else {
            // The elapsed time must exceed the interval strictly. With a 60000 ms interval and a
            // window opened at t, an error at t+60000 stays in the window and one at t+60001
            // starts a new one.
            if ((System.currentTimeMillis() - lastTime) > mLogCompressTimeInternal) {
                //达到了上报间隔,如果有记录的xdcs事件,就把这个事件上报xdcs
                XdcsEvent xdcsEvent = mDomainErrorXdcsEvent.get(host);
                if(xdcsEvent != null){
                    List<XdcsEvent> list = new ArrayList<>();
                    list.add(xdcsEvent);
                    XDCSEventUtil.sendHttpDnsEvent(list);
                    mDomainErrorXdcsEvent.remove(host);
                    Logger2.info(TAG, "send xdcs event, host = " + host + " xdcsEvent = " + xdcsEvent);
                }

                // The window restarts even when no event was pending for the host.
                mDomainTimeMap.put(host, System.currentTimeMillis());
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 往map中放一个request失败的host对象
     *
     * @param host
     */
    synchronized public void putErrorDomain(String host) {
        if(!mEnable){
            return;
        }
        try {
            if (checkTimeIfReach(host)) {
                Logger2.info(TAG, "putErrorDomain, reach time, host = " + host);
                // The error that opens a new window is counted as the first error of that window.
                mDomainErrorCountMap.put(host, 1);
            } else {
                Integer count = mDomainErrorCountMap.get(host);
                if (count != null) {
                    mDomainErrorCountMap.put(host, count + 1);
                }else{
                    mDomainErrorCountMap.put(host, 1);
                }
            }
            Logger2.info(TAG, "host = " + host + " errorCount = " + mDomainErrorCountMap.get(host));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 判断host的错误次数是否达到压缩阈值
     *
     * @param host
     * @return true是达到了压缩阈值
     */
    synchronized public boolean needCompress(String host) {
        if(!mEnable){
            return false;
        }
        try {
            Integer count = mDomainErrorCountMap.get(host);
            if (count == null) {
                return false;
            } else {
                // The threshold is the host's TTL value from DnsCacheManager. With a threshold of
                // 3, counts of 3 or more return true.
                Integer compressThresholdCount = mDomainCompressThresholdCountMap.get(host);
                if(compressThresholdCount == null) {
                    compressThresholdCount = DnsCacheManager.getInstance().getDomainTtl(host);
                    // A non-positive value is not cached, so it is queried again on the next call.
                    if (compressThresholdCount <= 0) {
                        //compressCount <= 0时,说明不需要压缩
                        return false;
                    }
                    mDomainCompressThresholdCountMap.put(host, compressThresholdCount);
                }
                if (count >= compressThresholdCount){
                    //达到压缩点
                    Logger2.info(TAG, "need compress, host=  " + host);
                    return true;
                }else {
                    Logger2.info(TAG, "not need compress, host=  " + host);
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 拼接数据
     * @param host
     * @param exception
     */
    synchronized public void postCompressData(String host, String exception) {
        if(!mEnable){
            return;
        }
        try {
            Logger2.info(TAG, "postCompressData , host = " + host + " exceptionMessage = " + exception);
            // The first call for a host creates the event; later calls in the same window update
            // it until checkTimeIfReach sends and removes it.
            XdcsEvent xdcsEvent = mDomainErrorXdcsEvent.get(host);
            if(xdcsEvent == null){
                //xdcs事件还没创建,创建一个
                xdcsEvent = new XdcsEvent();
                Map<String, String> map = new HashMap<>();
                map.put("domain", host);
                Integer currentErrorCount = mDomainErrorCountMap.get(host);
                // No event is created for a host that putErrorDomain has not counted yet.
                if(currentErrorCount == null) {
                    //没有错误记录时不上报
                    return;
                }
                map.put("count", "1");
                map.put("error_info", exception);
                xdcsEvent.props = map;
                xdcsEvent.setType("NETWORKINFOCOUNT");
                mDomainErrorXdcsEvent.put(host, xdcsEvent);
            }
            Map<String, String> hashMap = xdcsEvent.props;
            if(hashMap == null){
                return;
            }
            //count+1
            String countStr = hashMap.get("count");
            int count = 0;
            try {
                // A non-numeric count ends the update, and error_info is left unchanged.
                count = Integer.valueOf(countStr);
                count++;
                xdcsEvent.props.put("count", ""+count);
            }catch (Exception e){
                e.printStackTrace();
                return;
            }
            //拼接exception info
            String exceptionStr = hashMap.get("error_info");
            if(!TextUtils.isEmpty(exceptionStr)) {
                // Distinct messages are joined with '#', and a message already contained in the
                // string is skipped. For example, with "A#B", adding "B" leaves it unchanged and
                // adding "C" gives "A#B#C".
                if(!exceptionStr.contains(exception)) {
                    exception = exceptionStr + "#" + exception;
                    hashMap.put("error_info", exception);
                }
            }else {
                hashMap.put("error_info", exception);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
