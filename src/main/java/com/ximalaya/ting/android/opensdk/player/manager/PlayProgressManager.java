/*
 * Keeps a resume position for each track: the latest one is held in memory, and it is written to
 * an MMKV store at most once per interval unless the write is forced. saveProgress compares the UI
 * position with the total duration minus a completion offset. It then either records that position
 * or hands off to saveProgressOnComplete, which stores 0 or -2. getSoundHistoryPos answers from
 * the in-memory pair first, then from MMKV. A second MMKV store maps album ids to comma-joined ids
 * of tracks that were finished or played past 40%. On first construction, integer entries from an
 * older SharedPreferences file are copied across in the background and that file is cleared.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerConfig;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.util.MmkvCommonUtil;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmlymmkv.util.MMKVUtil;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Map;

public class PlayProgressManager {

    private Context mContext;

    private static volatile PlayProgressManager mInstance;

    public static final int DEFAULT_SAVE_PROGRESS_INTERVAL = 1 * 60;

    /**
     * Wall-clock milliseconds of the last write allowed through saveSoundHistoryPos; it starts at
     * 0, so the first unforced call always writes.
     */
    private long lastSaveTime;

    private int saveProgressInterval = DEFAULT_SAVE_PROGRESS_INTERVAL * 1000;

    private static final int COMPLETE_OFFSET = 1000;

    /**
     * Milliseconds before the end at which a track counts as finished. With a 300000 ms track and
     * the default 1000, any position from 299000 on is treated as complete.
     */
    private int completeOffset;

    /**
     * Latest position for one track, which may not be persisted yet; trackId -1 marks it as empty.
     */
    private static class Pair{
        long trackId = -1;
        int position ;

        public void update( long trackId,int position){
            this.trackId = trackId;
            this.position = position;
        }

        public void reset(){
            trackId = -1;
            position = 0;
        }
    }


    private MMKVUtil mPlayProgressMMKV;
    private MMKVUtil mPlayOver40MMKV;

    private final Pair mPair;

    private PlayProgressManager(Context context) {
        mContext = context.getApplicationContext();
        mPair = new Pair();

        // MMKV has to be initialized before the named stores below are opened.
        MMKVUtil.initialize(context);
        mPlayOver40MMKV = MMKVUtil.getInstance("play_track_has_over_40");
        mPlayProgressMMKV = MMKVUtil.getInstance("play_track_progress_save_mmkv");

        //兼容老版本
        MyAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences("play_history_record", Context.MODE_PRIVATE);
                    Map<String,?> map = sharedPreferences.getAll();
                    if(map != null && map.size() > 0){
                        for(Map.Entry<String, ?> data : map.entrySet()){
                            String key = data.getKey();
                            Object object = data.getValue();
                            if(key != null && object instanceof Integer){
                                mPlayProgressMMKV.putInt(key, (Integer) object);
                            }
                        }
                    }
                    sharedPreferences.edit().clear().commit();
                }catch (Throwable e){
                    e.printStackTrace();
                }
            }
        });

        // The stored offset overrides the 1000 ms default, and it is read once per instance.
        completeOffset = MmkvCommonUtil.getInstance(XmPlayerService.getPlayerSrvice())
                .getInt("key_complete_offset",COMPLETE_OFFSET);
    }

    /**
     * Double-checked locking on a volatile field, so the context argument matters only on the
     * first call.
     */
    public static PlayProgressManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (PlayProgressManager.class) {
                if (mInstance == null) {
                    mInstance = new PlayProgressManager(context);
                }
            }
        }
        return mInstance;
    }

    public void saveProgress(XmPlayListControl playListControl,
                             XmPlayerControl playerControl,
                             int totalDurationInUI,
                             int totalDuration,
                             boolean force) {
        if(playListControl == null || playerControl == null){
            return;
        }
        // Saving happens only when the playlist's current model equals the model really loaded in
        // the player, so a position is never stored against a different track.
        final PlayableModel playableModelInPlaylist = playListControl.getCurrentPlayableModel();
        final PlayableModel playableModelInPlayer = playerControl.getRealPlayableModelInPlayer();
        if(playableModelInPlaylist != null &&
                playableModelInPlayer != null &&
                playableModelInPlaylist.equals(playableModelInPlayer)){

            // Example with total 300000 and offset 1000: 150000 is stored as a position, 299500
            // goes to the completion path, and 0 does neither.
            Track track = (Track) playableModelInPlaylist;

            //如果进度处于播放过程中，那么保存逻辑要手动维护
            if(totalDurationInUI > 0 && totalDurationInUI < totalDuration - completeOffset){
                track.setLastPlayedMills(totalDurationInUI);

                if (track.needSaveHistory()) {
                    saveSoundHistoryPos(playableModelInPlaylist.getDataId(),
                            totalDurationInUI,
                            force);
                }
            }else if(totalDurationInUI >= totalDuration - completeOffset){
                //进度已经结束，按播完处理
                saveProgressOnComplete(playListControl,playerControl);
            }
        }
    }


    public void saveProgressOnComplete(XmPlayListControl playListControl,
                                       XmPlayerControl playerControl) {
        if(playListControl == null || playerControl == null){
            return;
        }
        final PlayableModel playableModelInPlaylist = playListControl.getCurrentPlayableModel();
        final PlayableModel playableModelInPlayer = playerControl.getRealPlayableModelInPlayer();
        if(playableModelInPlaylist != null &&
                playableModelInPlayer != null &&
                playableModelInPlaylist.equals(playableModelInPlayer)){

            final Track track = (Track) playableModelInPlaylist;

            // Tracks with type 6 or play source 31 always get a forced -2, whatever
            // needSaveHistory says. Other tracks get 0, but only when needSaveHistory is true.
            if(track.getType() == 6 || track.getPlaySource() == 31){
                track.setLastPlayedMills(-2);
                saveSoundHistoryPos(playableModelInPlaylist.getDataId(),-2,true);

                // The pair is cleared after the forced write, so later lookups read the persisted
                // value.
                mPair.reset();
            }else{
                track.setLastPlayedMills(0);

                if (track.needSaveHistory()) {
                    saveSoundHistoryPos(playableModelInPlaylist.getDataId(),
                            0,
                            true);
                    mPair.reset();
                }
            }
        }
    }


    /**
     * Returns the in-memory position when the id matches. Otherwise it returns the MMKV value, but
     * only if breakpoint resume is on. It returns -1 when resume is off, when nothing is stored,
     * or when the id is not positive.
     */
    public int getSoundHistoryPos(long trackId) {
        if(trackId > 0 && mPair.trackId == trackId){
            return mPair.position;
        }

        int result = -1;
        if (XmPlayerConfig.getInstance(mContext).isBreakpointResume() && trackId > 0) {
            try {
                if(mPair.trackId == trackId){
                    return mPair.position;
                }
                result = mPlayProgressMMKV.getIntWithDefault(trackId + "", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Logger.enabled){
            Logger.logToFile("PlayProgressManager : getSoundHistoryPos " + XmPlayerConfig.getInstance(mContext).isBreakpointResume() + "  trackId=" + trackId
                    + "   mPair.trackId=" +trackId + "result=" +result);

        }
        return result;
    }

    public void saveSoundHistoryPos(long trackId, int positon, boolean forceSave) {
        // The pair is updated before throttling, so getSoundHistoryPos sees the newest position
        // even when the disk write is skipped.
        mPair.update(trackId,positon);

        if (Logger.enabled)
            Logger.d((Object) ("PlayProgressSaveManager : saveHistyory " + trackId + "   " + positon + "    " + forceSave + "    " + (System.currentTimeMillis() - lastSaveTime) + "    " + saveProgressInterval));
        // Example with a 60000 ms interval: an unforced call 30000 ms after the last write stays
        // in memory only, while one at 61000 ms writes.
        if (!forceSave && System.currentTimeMillis() - lastSaveTime < saveProgressInterval) {
            return;
        }

        // The timestamp advances even when saveSoundHistoryPosNow then rejects a non-positive id.
        lastSaveTime = System.currentTimeMillis();

        saveSoundHistoryPosNow(trackId,positon);
    }

    private void saveSoundHistoryPosNow(long trackId, int positon){
        // Non-positive ids are never written; keys are the decimal track id.
        if (trackId <= 0) {
            return;
        }
        mPair.update(trackId,positon);
        if(mPlayProgressMMKV != null){
            mPlayProgressMMKV.putInt(trackId + "", positon);
        }
    }

    /**
     * Each comma-separated id is replaced by its position, and entries that fail to parse are left
     * as they were. For example, "12,abc,34" becomes the position of 12, then "abc", then the
     * position of 34. Empty input returns null.
     */
    public String getSoundHistoryPos(String trackIds) {
        if (TextUtils.isEmpty(trackIds))
            return null;
        try {
            String[] datas = trackIds.split(",");
            for (int i = 0; i < datas.length; i++) {
                try {
                    datas[i] = String.valueOf(getSoundHistoryPos(Long.parseLong(datas[i])));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return TextUtils.join(",", datas);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 播放当前播放时长超过40%的声音会被保存到MMKV中
     */
    public void savePlayOver40TrackToMMKV(PlayableModel playableModel) {
        //是否是Track类型
        if (mPlayOver40MMKV != null && playableModel instanceof Track && "track".equals(playableModel.getKind())) {
            Track track = (Track) playableModel;
            SubordinatedAlbum subordinatedAlbum = track.getAlbum();
            if(subordinatedAlbum != null){
                long albumId = subordinatedAlbum.getAlbumId();
                if(albumId > 0){
                    String saveString = null;
                    try {
                        saveString = mPlayOver40MMKV.getStringWithDefault(albumId + "", null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The new id is appended to the album's existing list, so "5,9" becomes
                    // "5,9,12" when track 12 is saved.
                    StringBuilder stringBuilder = new StringBuilder();
                    if (TextUtils.isEmpty(saveString)) {
                        stringBuilder.append(playableModel.getDataId());
                    } else {
                        stringBuilder.append(saveString).append(",").append(playableModel.getDataId());
                    }
                    try {
                        mPlayOver40MMKV.putString(albumId + "", stringBuilder.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Flushes the pending in-memory position straight to MMKV, skipping the interval check, but
     * only when it belongs to trackId. The pair is cleared afterwards either way.
     */
    public void syncMermoryProgressToMMKV(long trackId){
        if(mPair.trackId == trackId){
            saveSoundHistoryPosNow(trackId,mPair.position);
            mPair.reset();
        }
    }

    /**
     * The first model only has to be non-null; all the checks apply to the second.
     */
    public void checkAndSavePlayOver40(PlayableModel playableModel,PlayableModel playableModel2){
        if (mPlayOver40MMKV != null && playableModel2 instanceof Track && "track".equals(playableModel2.getKind())) {
            //判断playableModel2是否已播完或播放超过40%
            if(playableModel != null){
                try {
                    int lastPosition = getSoundHistoryPos(playableModel2.getDataId());
                    // A stored 0 means finished, as written by saveProgressOnComplete. Duration is
                    // in seconds, so a 200 s track needs more than 80000 ms. The values -1 and -2
                    // pass neither test.
                    if (lastPosition == 0 || lastPosition > (((Track) playableModel2).getDuration() * 1000 * 0.4f)) {
                        savePlayOver40TrackToMMKV(playableModel2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The argument is in seconds and is stored in milliseconds.
     */
    public void setSaveProgressInterval(int savePlayProgressInterval) {
        saveProgressInterval = savePlayProgressInterval * 1000;
    }
}
