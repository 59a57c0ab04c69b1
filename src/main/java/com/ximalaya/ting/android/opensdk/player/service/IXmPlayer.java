/*
 * Declares every call a client process can make on the player process: list control and playback,
 * play state queries, history, ads and sound patches, the mix player and settings. Every method
 * throws RemoteException, so each caller must be ready for the player process to have died or the
 * transaction to fail. The register methods take the dispatcher interfaces declared beside this
 * one, through which the player process calls back into the client.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.ad.AdPreviewModel;
import com.ximalaya.ting.android.opensdk.model.ad.SoundPatchInfo;
import com.ximalaya.ting.android.opensdk.model.advertis.Advertis;
import com.ximalaya.ting.android.opensdk.model.advertis.AdvertisList;
import com.ximalaya.ting.android.opensdk.model.configure.ConfigWrapItem;
import com.ximalaya.ting.android.opensdk.model.history.HistoryModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.statistic.RecordModel;
import com.ximalaya.ting.android.opensdk.model.task.TaskStatusInfo;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.opensdk.player.manager.ISoundPatchStatusDispatcher;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.mixplay.MixTrack;

import java.util.List;
import java.util.Map;

/** The player process's interface, as a client in another process calls it. */
public interface IXmPlayer extends IInterface {
    void playPre() throws RemoteException;

    void playNext() throws RemoteException;

    void play(int index) throws RemoteException;

    void setPlayIndex(int index) throws RemoteException;

    void startPlay() throws RemoteException;

    void pausePlay() throws RemoteException;

    void stopPlay() throws RemoteException;

    void seekTo(int ms) throws RemoteException;

    boolean isOnlineSource() throws RemoteException;

    boolean hasPreSound() throws RemoteException;

    boolean hasNextSound() throws RemoteException;

    int getPlayerStatus() throws RemoteException;

    int getCurrIndex() throws RemoteException;

    int getDuration() throws RemoteException;

    int getPlayCurrPosition() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    boolean isAdsActive() throws RemoteException;

    void updateTrackDownloadUrlInPlayList(Track track) throws RemoteException;

    boolean updateTrackInPlayList(Track track) throws RemoteException;

    Track getTrack(int index) throws RemoteException;

    Radio getRadio() throws RemoteException;

    int getPlaySourceType() throws RemoteException;

    /**
     * The mode crosses as a String, while XmPlayListControl holds it as its PlayMode enum;
     * getPlayMode also returns a String.
     */
    void setPlayMode(String playMode) throws RemoteException;

    String getPlayMode() throws RemoteException;

    void setPageSize(int pageSize) throws RemoteException;

    /**
     * param is a raw Map, and so is getParam's result, so keys and values go unchecked at compile
     * time and a wrong cast fails only when an entry is read.
     */
    void setPlayList(Map param, List<Track> list) throws RemoteException;

    void addPlayList(List<Track> list) throws RemoteException;

    void playRadio(Radio radio) throws RemoteException;

    List<Track> getPlayList(int pageId) throws RemoteException;

    Map getParam() throws RemoteException;

    int getPlayListSize() throws RemoteException;

    void clearPlayCache() throws RemoteException;

    /**
     * Notification is Parcelable, which is what lets it be passed to another process.
     */
    void setNotification(int id, Notification notification) throws RemoteException;

    void setAppSecret(String secret) throws RemoteException;

    /**
     * The player and ads listeners come in register/unregister pairs; the common business, play
     * history, sound patch and base info listeners have only a register call in this interface.
     */
    void registePlayerListener(IXmPlayerEventDispatcher l) throws RemoteException;

    void unregistePlayerListener(IXmPlayerEventDispatcher l) throws RemoteException;

    void registeAdsListener(IXmAdsEventDispatcher l) throws RemoteException;

    void unregisteAdsListener(IXmAdsEventDispatcher l) throws RemoteException;

    void registeCommonBusinessListener(IXmCommonBusinessDispatcher l) throws RemoteException;

    void getNextPlayList() throws RemoteException;

    void getPrePlayList() throws RemoteException;

    void setPlayListChangeListener(IXmDataCallback l) throws RemoteException;

    boolean permutePlayList() throws RemoteException;

    boolean getPlayListOrder() throws RemoteException;

    String getCurPlayUrl() throws RemoteException;

    void setDLNAState(boolean isDLNAState) throws RemoteException;

    boolean isDLNAState() throws RemoteException;

    void needContinuePlay(boolean flag) throws RemoteException;

    void setRecordModel(RecordModel recordModel) throws RemoteException;

    void setVolume(float leftVolume, float rightVolume) throws RemoteException;

    void setPlayCdnConfigureModel(CdnConfigModel cdnConfigure) throws RemoteException;

    void resetPlayList() throws RemoteException;

    void removeListByIndex(int index) throws RemoteException;

    /**
     * The ids go in as one String and the answer comes back as one String, so both sides must
     * agree on how they are packed.
     */
    String getHistoryPos(String uids) throws RemoteException;

    void setHistoryPosById(long id, int curPositon) throws RemoteException;

    /**
     * Here the album id is a String, while getAlbumSortByAlbumId and putAlbumSortByAlbumId take it
     * as a long.
     */
    String getLastPlayTrackInAlbum(String albumId) throws RemoteException;

    void setPlayerProcessRequestEnvironment(int env) throws RemoteException;

    /**
     * Vip status reaches the player process here and through useStatusChange, and the player
     * process can also ask for it through IXmCommonBusinessDispatcher.userIsVip.
     */
    void updateLoginInfoOnChange(boolean isVip) throws RemoteException;

    void updateXmPlayResource(String envStr) throws RemoteException;

    /**
     * Raw Map again: entries go unchecked until they are read.
     */
    void updateXmResourceParams(Map hashMap) throws RemoteException;

    void setTempo(float tempo) throws RemoteException;

    void requestSoundAd(boolean orderType) throws RemoteException;

    void pausePlayInMillis(long millis) throws RemoteException;

    /**
     * Play state is asked through several separate methods (isPlaying, isAdsActive, isAdPlaying,
     * isTrackPlaying, isPlayingConsiderMixPlayer); none is declared in terms of another, so pick
     * the one that counts what the caller needs.
     */
    boolean isAdPlaying() throws RemoteException;

    boolean isTrackPlaying() throws RemoteException;

    boolean isPlayingConsiderMixPlayer() throws RemoteException;

    boolean haveNextPlayList() throws RemoteException;

    boolean havePrePlayList() throws RemoteException;

    boolean isBuffering() throws RemoteException;

    void setProxyNew(Config config) throws RemoteException;

    void exitSoundAd() throws RemoteException;

    boolean isLoading() throws RemoteException;

    int getTrackIndex(long id) throws RemoteException;

    void syncCloudHistory(boolean shouldReload) throws RemoteException;

    void clearAllPlayHistory(boolean clearCloudyHistory) throws RemoteException;

    void deletePlayHistory(HistoryModel historyModel) throws RemoteException;

    void markAllHistoryDeleted(boolean isRadio) throws RemoteException;

    void deleteRadioHistory(Radio radio) throws RemoteException;

    Track getTrackByHistory(long id) throws RemoteException;

    Radio getHistoryInfoByRadioID(long id) throws RemoteException;

    List<HistoryModel> getTrackList() throws RemoteException;

    List<HistoryModel> getTrackListHis(int limitCount) throws RemoteException;

    List<Radio> getHisRadioList() throws RemoteException;

    void clearPlayList() throws RemoteException;

    /**
     * IXmPlayHistoryListener's one callback carries no data, so a listener reads the new state
     * back through the history getters above.
     */
    void registePlayHistoryListener(IXmPlayHistoryListener listener) throws RemoteException;

    /**
     * Album sort values are stored and read by the same long album id through this get/put pair.
     */
    int getAlbumSortByAlbumId(long id) throws RemoteException;

    void putAlbumSortByAlbumId(long id, int sort) throws RemoteException;

    int getHistoryTrackListSize() throws RemoteException;

    void clearAllLocalHistory() throws RemoteException;

    void setPlayFragmentIsShowing(boolean isShowing) throws RemoteException;

    void resetPlayer() throws RemoteException;

    void setCheckAdContent(boolean checked) throws RemoteException;

    void onVideoAdCompleted(int autoSkipSec, int lastCanSkipSec) throws RemoteException;

    void insertPlayListHead(List<Track> tracks) throws RemoteException;

    long getCurrentTrackPlayedDuration() throws RemoteException;

    void setFreeFlowType(int type) throws RemoteException;

    void setIsUsingFreeFlow(boolean isUsingFreeFlow) throws RemoteException;

    void putSoundHistory(Track track) throws RemoteException;

    void saveSoundHistoryPos(long trackId, int pos) throws RemoteException;

    void onVideoPlayEnd(Track track, int breakSec, int playDurationSec) throws RemoteException;

    void onSwitchInAudio(int breakSec) throws RemoteException;

    void onSwitchOutAudio(int breakSec) throws RemoteException;

    /**
     * Returns a raw Map, as getDelayMillsInfo and getMixDataSourceInfo do; entry types are checked
     * only at run time.
     */
    Map getDubPlayStatistics() throws RemoteException;

    void setTrackToNext(Track track) throws RemoteException;

    void setFlvDataCallBack(IXmFlvDataCallback l) throws RemoteException;

    int getTrackBufferPercentage() throws RemoteException;

    void setNotificationType(int type) throws RemoteException;

    void setCurAdVideoPlayCurPos(int state, int curPos) throws RemoteException;

    void setNotificationAfterKilled() throws RemoteException;

    void setMediaSessionBgViewShow(boolean show) throws RemoteException;

    Track getCurTrack() throws RemoteException;

    void setAutoPlayAfterGetPlayUrl(boolean use) throws RemoteException;

    void setVolumeBalance(boolean openBalance) throws RemoteException;

    void setAudioFocusAtStartStateAtTransient() throws RemoteException;

    void setLoggerEnable(boolean priChatEnable, boolean mediaPlayerLog) throws RemoteException;

    void setContinuePlayWhileAuditionTrackPlayComplete(boolean isContinue) throws RemoteException;

    boolean isContinuePlayWhileAuditionTrackPlayComplete() throws RemoteException;

    void setNetMonitorEnable(boolean enable) throws RemoteException;

    float getTempo() throws RemoteException;

    void setPageId(int page) throws RemoteException;

    /**
     * In the mix calls below, each per-source call names its source by a double key, the same kind
     * that IMixPlayerStatusListener reports. Doubles compare by exact value, so reuse the key
     * given to newMixPlayer rather than working it out again.
     */
    void createMixPlayerService() throws RemoteException;

    void destroyMixPlayerService() throws RemoteException;

    void newMixPlayer(double key) throws RemoteException;

    void setMixConfig(Map config) throws RemoteException;

    void setMixDataSource(double key, String source) throws RemoteException;

    void setMixDataSourceInfo(Map info, double key) throws RemoteException;

    Map getMixDataSourceInfo(double key) throws RemoteException;

    void setMixVolume(double key, float left, float right) throws RemoteException;

    void setMixLooper(double key, boolean looper) throws RemoteException;

    void setMixSpeed(double key, float speed) throws RemoteException;

    void startMixPlayer(double key) throws RemoteException;

    void pauseMixPlayer(double key) throws RemoteException;

    void stopMixDelay(long delay) throws RemoteException;

    void seekToMixPlayer(double key, int seek) throws RemoteException;

    void stopMixPlayer(double key) throws RemoteException;

    void setMixStartPosition(double key, int pos) throws RemoteException;

    long getMixCurPosition(double key) throws RemoteException;

    long getMixDuration(double key) throws RemoteException;

    Map getDelayMillsInfo() throws RemoteException;

    int getMixCurPercent() throws RemoteException;

    /**
     * Returns a raw List, so reading its elements as keys is a cast that is checked only at run
     * time.
     */
    List getMixPlayerKeys() throws RemoteException;

    String getMixPlaySource(double key) throws RemoteException;

    MixTrack getMixPlayTrack() throws RemoteException;

    boolean isMixPlaying(double key) throws RemoteException;

    boolean isMixerPlaying() throws RemoteException;

    void playMixerPlayer() throws RemoteException;

    void pauseMixerPlayer() throws RemoteException;

    void releaseMixPlayer(double key) throws RemoteException;

    /**
     * Mix listeners also come as a register/unregister pair, taking IMixPlayerEventDispatcher.
     */
    void registeMixPlayerListener(IMixPlayerEventDispatcher listener) throws RemoteException;

    void unregisteMixPlayerListener(IMixPlayerEventDispatcher listener) throws RemoteException;

    void configureItem(ConfigWrapItem configItem) throws RemoteException;

    void notifyFestivalTaskService(TaskStatusInfo taskInfo) throws RemoteException;

    void setPreviewAdSource(AdPreviewModel adPreviewModel) throws RemoteException;

    void setChannelJumpOver(boolean cannel) throws RemoteException;

    void setValueToPlayProcess(String key, String value) throws RemoteException;

    void updateOnGetListenTime() throws RemoteException;

    void updateSkipHeadTail(long albumId, int skipHead, int skipTail) throws RemoteException;

    void setTrackPlayQualityLevel(int trackQualityLevel) throws RemoteException;

    /**
     * The sound patch calls take SoundPatchInfo, the same type that ISoundPatchStatusDispatcher
     * hands back on start, completion and error.
     */
    void addSoundPatch(SoundPatchInfo soundPatchInfo) throws RemoteException;

    void appendSoundPatch(SoundPatchInfo soundPatchInfo) throws RemoteException;

    void removeSoundPatch(SoundPatchInfo soundPatchInfo) throws RemoteException;

    void stopSoundPatch() throws RemoteException;

    void registerSoundPatchStateListener(ISoundPatchStatusDispatcher dispatch) throws RemoteException;

    /**
     * The result of fetching a track's base info comes back through the
     * IXmPlayerBaseInfoRequestDispatcher passed here.
     */
    void registerBaseInfoListener(IXmPlayerBaseInfoRequestDispatcher dispatch) throws RemoteException;

    Track getNextTrack() throws RemoteException;

    int getLimitTime() throws RemoteException;

    void setLimitTime(int limitTime) throws RemoteException;

    /**
     * getForwardAd, getCurSoundAdList and getCurSoundAd return the types that
     * IXmAdsEventDispatcher delivers through onGetForwardVideo, onGetAdsInfo and onStartPlayAds,
     * so a client can read them on demand.
     */
    List<Advertis> getForwardAd() throws RemoteException;

    AdvertisList getCurSoundAdList() throws RemoteException;

    Advertis getCurSoundAd() throws RemoteException;

    void setPlayScene(int scene) throws RemoteException;

    int getPlayScene() throws RemoteException;

    void useStatusChange(boolean isLogin, boolean isVip) throws RemoteException;

    void updateSubscribeStatus(long id, boolean isSubscribe) throws RemoteException;

    void setElderlyMode(boolean isElderlyMode) throws RemoteException;

    void changeNotificationStyle(int style) throws RemoteException;

    void updateDecoderState() throws RemoteException;
}
