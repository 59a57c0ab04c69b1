/*
 * Measures this app's network traffic between start and end calls using per-uid TrafficStats
 * counters and reports the collected sessions as "TRAFFIC" events through AnalyticsService. init
 * records the uid, starts a Timer that flushes the list every PERIOD, and registers a
 * network-change receiver. startTrafficStatistic and endTrafficStatistic bracket one session,
 * which is kept only when both byte deltas are positive. release closes any open session, sends at
 * once, and resets the singleton and static flags. Calls made before init do nothing, and start is
 * ignored while a session is open.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.opensdk.player.receive.NetWorkChangeReceiver;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.xdcs.AnalyticsService;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TrafficStatisticManager {
    /**
     * 30,000 ms in debug builds, otherwise 30 × 60 × 1000 = 1,800,000 ms.
     */
    private static final int PERIOD = ConstantsOpenSdk.isDebug ? (30 * 1000) : 30 * 60 * 1000;

    private static final String TAG = "TrafficStatisticManager";

    private volatile boolean hasInit = false;

    /**
     * Static and not reset by release, so after a re-init the timer's immediate first run does
     * send.
     */
    private static boolean isFirst = true;//第一次定时触发不上传数据

    private Timer timer;

    private int uid;

    private static volatile TrafficStatisticManager instance;

    private Context mContext;

    private NetWorkChangeReceiver  netWorkChangeReceiver;

    /**
     * True from startTrafficStatistic until endTrafficStatistic; static and shared by every
     * instance.
     */
    private static volatile boolean startState = false;//开始标识

    private TrafficStatisticData trafficStatisticData;

    private List<TrafficStatisticData> trafficStatisticDataList = new ArrayList<>();

    private TrafficStatisticManager() {

    }

    public static TrafficStatisticManager getInstance(){
        if (instance == null){
            synchronized (TrafficStatisticManager.class){
                if (instance == null){
                    instance = new TrafficStatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化,启动定时上传
     *
     * @param context
     *            上下文
     */
    synchronized public void init(Context context) {
        if(context == null){
            return;
        }
        mContext = context.getApplicationContext();
        if (!hasInit) {
            uid = getApplicationUid(context);
            if (uid == 0) {
                return;
            }
            timer = new Timer();
            Logger.i(TAG,"init time " + System.currentTimeMillis());
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.i(TAG,"time period " + System.currentTimeMillis());
                    if (!isFirst) {//第一次触发不发送
                        sendTrafficStatistic();
                    }
                    isFirst = false;
                }
            }, 0, PERIOD);
            Logger.i(TAG,"init after");
            hasInit = true;
            //注册网络监听广播
            registerReceiver(mContext);
        }
    }

    /**
     * 停止定时器、上传数据
     */
    public void release(){
        if (mContext == null){//初始化为空
            return;
        }
        if (hasInit){//已经初始化
            //解注册网络监听广播
            unregisterReceiver(mContext);
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
        //停止统计，并立即发送统计数据
        endTrafficStatistic();
        // Runs after endTrafficStatistic so the session it just closed is included in this send.
        sendTrafficStatistic();

        //置为null
        instance = null;
        //恢复数据
        startState = false;
        // Also resets the receiver's static mobile-network flag.
        NetWorkChangeReceiver.isMobileType = false;
    }





    /**
     * 开始流量统计
     */
    synchronized public void startTrafficStatistic() {
        if (!hasInit || startState){
            return;
        }

        trafficStatisticData = new TrafficStatisticData();
        trafficStatisticData.startTime = System.currentTimeMillis();
        trafficStatisticData.startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        trafficStatisticData.startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
        startState = true;
    }

    /**
     * 结束流量统计
     */
    synchronized public void endTrafficStatistic() {

        if (!hasInit || trafficStatisticData == null || !startState){
            return;
        }

        trafficStatisticData.endTime = System.currentTimeMillis();
        trafficStatisticData.endMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        trafficStatisticData.endMobileTxBytes = TrafficStats.getUidTxBytes(uid);

        trafficStatisticData.totalMobileRxBytes = trafficStatisticData.endMobileRxBytes - trafficStatisticData.startMobileRxBytes;
        trafficStatisticData.totalMobileTxBytes = trafficStatisticData.endMobileTxBytes - trafficStatisticData.startMobileTxBytes;

        if (trafficStatisticData.totalMobileRxBytes > 0 && trafficStatisticData.totalMobileTxBytes > 0){//不大于0的数据丢弃掉
            trafficStatisticDataList.add(trafficStatisticData);
            Logger.i(TAG,"rxbytes = " + trafficStatisticData.totalMobileRxBytes + " txbytes = " + trafficStatisticData.totalMobileTxBytes);
        }
        startState = false;
    }

    /**
     * 发送流量统计
     */
    synchronized private void sendTrafficStatistic() {
        if (trafficStatisticDataList.size() <= 0){
            return;
        }
        long totalMobileBytes = 0;
        for (TrafficStatisticData data : trafficStatisticDataList) {
            long rx = data.totalMobileRxBytes;
            long tx = data.totalMobileTxBytes;
            totalMobileBytes+=rx;
            totalMobileBytes+=tx;
        }
        Logger.i(TAG,"totalMobileBytes = " + totalMobileBytes);

        //数据上报
        postDataToXdcs(new ArrayList<>(trafficStatisticDataList));

        //发送完成数据后,清空统计数据列表
        trafficStatisticDataList.clear();
    }

    /**
     * 上报流量数据到xdcs
     *
     * @param events
     *            事件
     */
    private void postDataToXdcs(List<TrafficStatisticData> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        List<XdcsEvent> xdcsEventList = new ArrayList<>();

        for (TrafficStatisticData data : events){
            XdcsEvent xdcsEvent = new XdcsEvent();
            Map<String, String> props = new HashMap<>();
            props.put("start_time", ""+data.startTime);
            props.put("end_time", ""+data.endTime);
            props.put("traffic_cost",  "" + (data.totalMobileTxBytes + data.totalMobileRxBytes));
            xdcsEvent.props=props;
            xdcsEvent.setType("TRAFFIC");
            xdcsEvent.setTs(System.currentTimeMillis());
            xdcsEventList.add(xdcsEvent);
        }
        AnalyticsService analyticsManager = ServiceManager.getInstance().getService(AnalyticsService.class);
        if(analyticsManager != null) {
            analyticsManager.reportImmediately(XdcsRecord.createXdcsRecord(xdcsEventList));
        }
    }

    /**
     * Listens for Wi-Fi state, network state and connectivity changes; the returned sticky intent,
     * if any, is only logged.
     */
    private void registerReceiver(Context context){
        Logger.i(TAG,"registerReceiver");
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Intent intent = context.registerReceiver(netWorkChangeReceiver, intentFilter);
        Logger.i(TAG,"intent: " + intent);
    }

    /**
     * Throwable is caught because unregistering a receiver that is not registered throws; the
     * field is nulled either way.
     */
    private void unregisterReceiver(Context context){
        Logger.i(TAG,"unregisterReceiver 0");
        if (netWorkChangeReceiver != null) {
            try {Logger.i(TAG,"unregisterReceiver 1");
                context.unregisterReceiver(netWorkChangeReceiver);
                Logger.i(TAG,"unregisterReceiver 2");
            } catch (Throwable e) {
                Logger.i(TAG,"unregisterReceiver 3 " + e);
                e.printStackTrace();
            }
            netWorkChangeReceiver = null;
        }
    }

    /**
     * Returns 0 on failure, which init treats as a reason not to initialise.
     */
    private int getApplicationUid(Context context){
        try {
            return context.getApplicationInfo().uid;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }
}
