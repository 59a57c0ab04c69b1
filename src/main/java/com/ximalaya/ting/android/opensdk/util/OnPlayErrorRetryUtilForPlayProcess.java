/*
 * Decides, inside the player process, whether a failed playback is retried and how. onPlayError
 * first treats any error whose message lacks "unable to connect" as a decode problem and, for a
 * plain track, switches to the next distinct bitrate URL, at most three times until
 * resetMediaDecodeErrorOnSoundSwitch. Other errors go through RetryControl, which refuses some
 * codes and retries the first occurrence of a code while online. When offline, the error time is
 * recorded, and the registered connectivity receiver restarts playback if a valid network type
 * appears within 90 seconds. All of this state is static and shared, and resertPlayErrorSign
 * clears it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.manager.CrossProcessTransferValueManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.NetworkType.NetWorkType;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.List;

//重试是通过利用NetWork状态广播，每次网络状态变更都会重试一次，比如网络正常，然后切断后再接上，这时会收到状态变更广播然后触发重试
public class OnPlayErrorRetryUtilForPlayProcess {
    //记录上次网络类型
    private static NetWorkType lastNetType;
    /**
     * Created once and reused by register and unregister.
     */
    private static NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    /**
     * Milliseconds of the last error seen while offline; 0 after a reset.
     */
    public static long lastErrorTime;
    /**
     * Set only when an error happens without a network; the receiver needs it before it retries.
     */
    public static boolean isShowPlayError = false;
    private static final RetryControl mRetryControl = new RetryControl();
    private static final MediaDecodeError mMediaDecodeError = new MediaDecodeError();


    /**
     * The receiver is created lazily, so repeated register calls pass the same instance.
     */
    public static void register(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        try {
            if(mNetworkBroadcastReceiver == null){
                mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
            }
            context.registerReceiver(mNetworkBroadcastReceiver, filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Failures, for example when the receiver was never registered, are only printed.
     */
    public static void unregister(Context context){
        try {
            context.unregisterReceiver(mNetworkBroadcastReceiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 播放出错重试逻辑，返回值为是否进行重试
     */
    public static boolean onPlayError(XmPlayerException e){
        XmPlayerService playerService = XmPlayerService.getPlayerSrvice();
        if(playerService == null)
            return false;
        Logger2.logToFile("OnPlayErrorRetryUtilForPlayProcess :  " + CrossProcessTransferValueManager.playErrRetry);
        // This cross-process flag turns every kind of retry off.
        if (!CrossProcessTransferValueManager.playErrRetry)
            return false;
        if(e != null) {
            /**
             * 非连接错误时认为解码上有问题，尝试切换码率
             */
            String errorMsg = null;
            if(e.getMessage() != null) {
                // Lowercased so the "unable to connect" check ignores case.
                errorMsg = e.getMessage().toLowerCase();
            }
            // A null message skips the bitrate switch and goes straight to the error-code checks.
            if (errorMsg != null && !errorMsg.contains("unable to connect")) {

                // errorCount values 0, 1 and 2 allow a switch, so a fourth decode error returns
                // false without trying the error-code retry.
                if (mMediaDecodeError.errorCount >= 3) {
                    return false;
                }
                // Counted before the track check, so non-track models also use up attempts.
                mMediaDecodeError.errorCount++;

                PlayableModel current = playerService.getCurrPlayModel();

                //play track  播放普通单曲
                if (current instanceof Track && "track".equals(current.getKind())) {
                    Track track = (Track) current;

                    String url = null;
                    // 播放码率 规则
                    List<String> urlList = new ArrayList<>();
                    urlList.add(track.getPlayUrl64M4a());
                    urlList.add(track.getPlayUrl64());
                    urlList.add(track.getPlayUrl24M4a());
                    urlList.add(track.getPlayUrl32());

                    String curPlayUrl = playerService.getCurPlayUrl();
                    if (!TextUtils.isEmpty(curPlayUrl)) {
                        String path = null;
                        try {
                            // Only the path is compared, so host or query differences in the
                            // current URL do not affect the match.
                            path = Uri.parse(curPlayUrl).getPath();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        if (path != null) {
                            // 从当前地址的下一个码率开始查找
                            int position = -1;
                            if (track.getPlayUrl64M4a() != null && track.getPlayUrl64M4a().contains(path)) {
                                position = 0;
                            } else if (track.getPlayUrl64() != null && track.getPlayUrl64().contains(path)) {
                                position = 1;
                            } else if (track.getPlayUrl24M4a() != null && track.getPlayUrl24M4a().contains(path)) {
                                position = 2;
                            }
                            for (int i = position + 1; i < urlList.size(); i++) {
                                String tempUrl = urlList.get(i);
                                // Empty entries, and entries equal to the entry before them, are
                                // skipped. For example, if the 64 M4A and 64 URLs are the same
                                // string and position is 0, index 1 is skipped and index 2 is
                                // taken.
                                if (!TextUtils.isEmpty(tempUrl) && (i <= 0 || !TextUtils.equals(urlList.get(i - 1), tempUrl))) {
                                    url = tempUrl;
                                    break;
                                }
                            }
                        } else {
                            url = track.getPlayUrl64();
                        }
                    } else {
                        // 如果当前url为空
                        url = track.getPlayUrl64();
                    }

                    Logger2.logToFile("OnPlayErrorRetryUtilForPlayProcess : playUrl " + url);
                    if(!TextUtils.isEmpty(url)) {
                        playerService.playTrackInner(url, track, true);
                        return true;
                    }else{
                        //无可切换的url
                        return false;
                    }
                }
            }
        }

        // 特定错误码不进行重试
        if(e != null){
            // The code is recorded before the refusal checks, so refused errors still update the
            // counters.
            mRetryControl.onPlayError(e);
            // && binds tighter than ||: 726 and 614 are always refused, and 612 is refused only
            // while errorForNoPlayUrl returns false.
            if(e.getWhat() == 726
                    || e.getWhat() == 614
                    || e.getWhat() == 612 && !mRetryControl.errorForNoPlayUrl()
                    ){
                return false;
            }

        }


        if(playerService.getCurrPlayModel() == null)
            return false;

        // Online errors retry through startPlay only when RetryControl allows it; offline errors
        // wait for the receiver.
        if (NetworkType.isConnectToNetwork(playerService)) {
            if(mRetryControl.canRetryPlay()) {
                Logger2.logDeprecated("OnPlayErrorRetryUtilForPlayProcess = retryPlay");
                playerService.startPlay();
                return true;
            }else{
                return false;
            }
        }else{
            //网络断开，等待网络恢复重试
            isShowPlayError = true;
            lastErrorTime = System.currentTimeMillis();
            return false;
        }

    }

    /**
     * Clears the offline mark so the receiver no longer retries, and clears the per-code counters.
     */
    public static void resertPlayErrorSign(){
        isShowPlayError = false;
        lastErrorTime = 0;
        mRetryControl.resert();
    }

    public static void resetMediaDecodeErrorOnSoundSwitch(){
        mMediaDecodeError.reset();
    }

    //网络变化时监听
    public static class NetworkBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            NetWorkType networkType = NetworkType.getNetWorkType(context);
            // Repeated broadcasts with an unchanged network type are ignored; only a change in
            // type can trigger a retry.
            if(lastNetType == networkType)
                return;

            lastNetType = networkType;
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Example: an offline error at time t followed by a valid network at t+60s
                // restarts playback, while one at t+100s does not. isShowPlayError is not cleared
                // here, so another type change inside the window retries again.
                if(networkType != NetWorkType.NETWORKTYPE_INVALID
                        && OnPlayErrorRetryUtilForPlayProcess.isShowPlayError
                        && System.currentTimeMillis() - lastErrorTime < 90 * 1000){
                    //仅在断网出错后 90 秒内的网络恢复触发重试
                    if(XmPlayerService.getPlayerSrvice() != null)
                        XmPlayerService.getPlayerSrvice().startPlay();
                }
            }
        }
    }

    //重试控制：同一错误码只重试一次

    static class RetryControl{
        private final static int MAX_RETRY_COUNT = 1;
        int errorCode;
        int retryCountForErrorCode;//在一段时间段内同样错误码的重试次数
        /**
         * Set when the same code repeats for the first time; 0 while there is no repeat.
         */
        long firstRetryTime;
        /**
         * 同一错误码是否还可重试
         */
        boolean canRetryPlay(){
            // The count is 0 only on the first occurrence of a code, so only that occurrence
            // passes.
            if(retryCountForErrorCode < MAX_RETRY_COUNT){
                return true;
            }else{
                return false;
            }

        }

        /**
         * 无播放地址错误是否可重试：连续出错后 5 分钟内不再重试
         * @return true可重试，false不可重试
         */
        boolean errorForNoPlayUrl(){
            // Trace for code 612 repeating: the first call has count 0 and retries; the second has
            // count 1 and passes here, but canRetryPlay refuses it; the third has count 2 and is
            // refused for 5 minutes. After that, the counters reset and one retry is allowed
            // again.
            if(retryCountForErrorCode > 1){
                if (System.currentTimeMillis() - firstRetryTime < 300000) {//5分钟
                    return false;
                }else{
                    retryCountForErrorCode = 0;
                    firstRetryTime = 0;
                    return true;
                }
            }

            return true;
        }

        void onPlayError(XmPlayerException e){
            // A different code restarts counting from zero, so alternating codes each count as a
            // first occurrence.
            if(errorCode != e.getWhat()) {
                errorCode = e.getWhat();
                retryCountForErrorCode = 0;
                firstRetryTime = 0;
            }else{
                retryCountForErrorCode++;
                if(firstRetryTime == 0)
                    firstRetryTime = System.currentTimeMillis();
            }
        }

        void resert(){
            errorCode = 0;
            retryCountForErrorCode = 0;
            firstRetryTime = 0;
        }
    }

    /**
     * errorCount persists across tracks until resetMediaDecodeErrorOnSoundSwitch clears it.
     */
    static class MediaDecodeError{
        long trackId;
        int errorCount;

        void reset(){
            trackId = 0;
            errorCount = 0;
        }
    }
}
