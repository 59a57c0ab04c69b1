/*
 * Decides whether a follow-prompt audio ad may play, and owns the shake listener used alongside
 * it. updateConfig passes a JSON string to AsyncGson, and its postResult callback replaces the one
 * shared config that canSkip, getSkipTime, getHintAdUrl and canPlayHint read. canPlayHint keeps a
 * play counter and the date of the last play in player-process preferences, and updates both only
 * when it returns true. registerShake and unregisterShake start and stop a single ShakeUtils that
 * is created on first use and then reused.
 */
package com.ximalaya.ting.android.opensdk.player.advertis.followheart;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.player.manager.OnlyUsePlayerProcessSharePreUtil;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 关注提示广告
 */
public class FollowHeartManager {

    /**
     * Stays null until a parse succeeds, and is reset to null by empty input. Every reader checks
     * it for null first.
     */
    private FollowHeartConfig mConfig;

    private ShakeUtils mShakeUtils;

    /**
     * The holder class is initialised only when getInstance first reads INSTANCE, so the manager
     * is created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final FollowHeartManager INSTANCE = new FollowHeartManager();

    }

    private FollowHeartManager() {

    }

    public static FollowHeartManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean canSkip() {
        return mConfig != null && mConfig.isEnable();
    }

    public void updateConfig(String input) {
        // Clearing the config here turns off skipping and hint playback, and makes getSkipTime
        // return -1.
        if (TextUtils.isEmpty(input)) {
            mConfig = null;
            return;
        }
        new AsyncGson<FollowHeartConfig>().fromJson(input, FollowHeartConfig.class, new AsyncGson.IResult<FollowHeartConfig>() {
            @Override
            public void postResult(FollowHeartConfig obj) {
                mConfig = obj;
            }

            @Override
            public void postException(Exception e) {

            }
        });
    }

    public int getSkipTime() {
        // -1 means no config is loaded. When a config is present, its skip time is returned even
        // if enable is false.
        return mConfig == null ? -1 : mConfig.getSkipTime();
    }

    public boolean canPlayHint(Advertis advertis) {
        if (advertis == null || advertis.getSoundType() != 23) {
            return false;
        }
        if (mConfig == null || !mConfig.isEnable() || TextUtils.isEmpty(mConfig.getPromptUrl())
                || mConfig.getPromptStrategy() == null
                || mConfig.getPromptStrategy().getStrategy() == 0) {
            return false;
        }
        if (XmPlayerService.getPlayerSrvice() == null) {
            return false;
        }
        // The counter and the date string persist across calls, so the cap applies to the total
        // number of plays and not to plays per session.
        int count = OnlyUsePlayerProcessSharePreUtil.getInstance(XmPlayerService.getPlayerSrvice()).getInt("key_sp_play_follow_header_count", 0);
        String lastPlayTime = OnlyUsePlayerProcessSharePreUtil.getInstance(XmPlayerService.getPlayerSrvice()).getString("key_sp_play_follow_header_last_play_time");
        String curDayStr = getCurDayStr();

        // Worked example with promptSize 3 and a start count of 0: successive plays save 1, 2, 3
        // and then 4, because 3 is not greater than 3. On the next call that day, 4 > 3 and the
        // dates match, so it returns false. On a later day the count resets to 0 and is saved as
        // 1.
        if (mConfig.getPromptStrategy().getStrategy() == 2) {
            if (count > mConfig.getPromptStrategy().getPromptSize()) {
                Logger2.debug("FollowHeartManager : curDay " + curDayStr + "   " + lastPlayTime);
                if (TextUtils.equals(lastPlayTime, curDayStr)) {
                    return false;
                } else {
                    count = 0;
                }
            }
        }

        // State is written only on a successful return, so refused calls change neither the count
        // nor the date.
        count++;
        OnlyUsePlayerProcessSharePreUtil.getInstance(XmPlayerService.getPlayerSrvice()).saveString("key_sp_play_follow_header_last_play_time", curDayStr);
        OnlyUsePlayerProcessSharePreUtil.getInstance(XmPlayerService.getPlayerSrvice()).saveInt("key_sp_play_follow_header_count", count);
        return true;
    }

    /**
     * The date uses the device's local time zone. The result is only compared for equality with
     * the saved string, so any day change resets the daily check.
     */
    private String getCurDayStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    public String getHintAdUrl() {
        return mConfig == null ? null : mConfig.getPromptUrl();
    }

    public void registerShake(Context context, ShakeUtils.OnShakeListener onShakeListener) {
        // The first call's context builds the ShakeUtils, and later contexts are ignored. Each
        // call replaces the listener and registers with the sensor again.
        if (mShakeUtils == null) {
            mShakeUtils = new ShakeUtils(context);
        }
        mShakeUtils.setOnShakeListener(onShakeListener);
        mShakeUtils.onResume();
    }

    public void unregisterShake() {
        if (mShakeUtils == null) {
            return;
        }
        // The listener is cleared before pausing so that no shake fires in between. The instance
        // is kept for the next registerShake.
        mShakeUtils.setOnShakeListener(null);
        mShakeUtils.onPause();
    }
}
