/*
 * Chooses the URL a track or radio should play from and hands it to an IPlayUrlGetCallBack, either
 * at once or after a server request. The asynchronous getTrackUrl tries a cached URL, then radio
 * bitrate variants or live stream URLs by track kind. For other tracks it either asks the server
 * for a signed URL (anti-leech or high quality) or uses the synchronous getTrackUrl, refreshing
 * track info first when local data is incomplete. Downloaded files, found through the track, the
 * business dispatcher or the download-path service, win over remote URLs and serve as fallback
 * when requests fail. mChooseTrackQuality is shared by every path and can drop from 2 to 1 as a
 * side effect when high quality is not authorized, which also notifies the dispatcher.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.os.RemoteException;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequestForMain;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.IXmCommonBusinessDispatcher;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerService;
import com.ximalaya.ting.android.opensdk.player.statistic.PlayErrorStatisticManager;
import com.ximalaya.ting.android.player.cdn.CdnUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.download.IDownloadPathService;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrackUrlChooseManager {
    /**
     * getTrackUrl returns without any callback when the player service or the callback is missing.
     * onStartGet is called only before a signed-URL request, and onSuccess can be given a null or
     * empty URL.
     */
    public static interface IPlayUrlGetCallBack {
        void onStartGet();

        void onSuccess(String url);

        void onError(int errorCode, String errorMsg);
    }

    /**
     * Requested quality level. 0 starts the URL search at the 24 M4A entry, 1 at the 64 M4A entry
     * and 2 at the high-quality path. 100 lets getRealTrackQuality pick 0, 1 or 2 per call from
     * the network type. Defaults to 1, and can be reset to 1 by checkAndSendHightPlusAuthorized or
     * by a 726 error.
     */
    private int mChooseTrackQuality = 1;

    private TrackUrlChooseManager() {

    }

    private static class SingletonHolder {
        private static final TrackUrlChooseManager INSTANCE = new TrackUrlChooseManager();
    }

    public static TrackUrlChooseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Takes any int without checking. Values other than 0, 1, 2 and 100 make the list search in
     * getTrackUrl start at the high-quality entry.
     */
    public void setChooseTrackQuality(int mChooseTrackQuality) {
        this.mChooseTrackQuality = mChooseTrackQuality;
    }

    public int getChooseTrackQuality() {
        return mChooseTrackQuality;
    }

    /**
     * Uses the cache and marks the call as neither a 726 retry nor a preload.
     */
    public void getTrackUrl(final Track track, final IPlayUrlGetCallBack playUrlGetCallBack) {
        getTrackUrl(track, playUrlGetCallBack, true, false, false);
    }

    /**
     * Checks run in a fixed order: a missing service or callback ends silently and a null track
     * yields error 404. Then come the cache, the radio and live kinds, and finally the anti-leech
     * or plain track lookup. fromCodeReConnected true stops a second 726 retry, and fromPreload
     * true suppresses background info refreshes and statistics.
     */
    public void getTrackUrl(final Track track, final IPlayUrlGetCallBack playUrlGetCallBack,
                            boolean needCache, boolean fromCodeReConnected, boolean fromPreload) {
        Logger2.logToFile("getTrackUrl 1 = ");
        final XmPlayerService playerSrvice = XmPlayerService.getPlayerSrvice();
        if (playerSrvice == null) {
            return;
        }
        if (playUrlGetCallBack == null) {
            return;
        }
        if (track == null) {
            playUrlGetCallBack.onError(404,
                    "playUrlGetCallBack is null");
            return;
        }

        if (needCache) {
            // A cached URL is used only if it is remote ("http…") or an existing local file. A
            // stale local path falls through to the normal lookup below.
            String cachePlayUrl = TrackInfoPrepareManager.getInstance(playerSrvice).getCachePlayUrl(track);
            if (!TextUtils.isEmpty(cachePlayUrl)) {
                if (cachePlayUrl.startsWith("http")
                        || new File(cachePlayUrl).exists()) {
                    // Starts a background track-info refresh without waiting for it, so the cached
                    // URL is returned immediately.
                    updateTrackBaseInfo(track, fromPreload);
                    playUrlGetCallBack.onSuccess(cachePlayUrl);
                    return;
                }
            }
        }

        // For these kinds, TS streams are tried only when the player reports ExoPlayer, with AAC
        // tried after TS. Mobile data prefers the 24 variant over the 64 one, other networks the
        // reverse. Example: on Wi-Fi with ExoPlayer where only the 24 AAC URL is set, 64 TS, 24 TS
        // and 64 AAC are empty, so 24 AAC is chosen.
        if ("radio".equals(track.getKind()) || "schedule".equals(track.getKind())){
            boolean typeTsOk;
            if (playerSrvice.mPlayerControl != null){
                typeTsOk = playerSrvice.mPlayerControl.isExoPlayer();
            } else {
                typeTsOk = false;
            }
            String radioPlayUrl = null;
            boolean isMobileNetwork = NetworkType.isConnectMobile(XmPlayerService.getPlayerSrvice());
            if (isMobileNetwork) {

                if (typeTsOk) {
                    radioPlayUrl = track.getRadioRate24TsUrl();
                    if (TextUtils.isEmpty(radioPlayUrl)) {
                        radioPlayUrl = track.getRadioRate64TsUrl();
                    }
                }
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate24AacUrl();
                }
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate64AacUrl();
                }
            } else {
                if (typeTsOk) {
                    radioPlayUrl = track.getRadioRate64TsUrl();
                    if (TextUtils.isEmpty(radioPlayUrl)) {
                        radioPlayUrl = track.getRadioRate24TsUrl();
                    }
                }
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate64AacUrl();
                }
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate24AacUrl();
                }
            }
            if (TextUtils.isEmpty(radioPlayUrl)) {
                // With no radio URL at all, the general lookup decides, and whatever it returns,
                // even null, goes to onSuccess.
                radioPlayUrl = getTrackUrl(track, true);
            }
            playUrlGetCallBack.onSuccess(radioPlayUrl);
            return;
        }

        // Live stream kinds skip quality handling and server requests and take the general lookup
        // result directly.
        if ("live_flv".equals(track.getKind()) || "ksong_flv".equals(track.getKind())
                || "ent_live_flv".equals(track.getKind()) || "ktv_live_flv".equals(track.getKind())){
            String radioPlayUrl =  getTrackUrl(track, true);
            playUrlGetCallBack.onSuccess(radioPlayUrl);
            return;
        }

        // Found without the audition check, so a downloaded file can still serve as fallback when
        // a later server request fails.
        final String downloadFilePath = getDownloadUrl(track, false);
        // The background info refresh is started before the signed-URL request, and the two run
        // independently.
        if (needRequestAnitLeech(track)) {
            updateTrackBaseInfo(track, fromPreload);
            antiLeechTrackUpdateUrl(track, playUrlGetCallBack, downloadFilePath, fromCodeReConnected);
        } else {
            Logger2.logToFile("getTrackUrl 3 = ");
            String trackUrl = getTrackUrl(track, true);

            // request the track info again unless the local url can be used directly
            if (!((!TextUtils.isEmpty(trackUrl)
                    && (!TextUtils.isEmpty(track.getPlayPathHq())
                    || (track.isUpdateStatus() && (track.getPlayHqSize() <= 0 || !track.isAuthorized()))
                    || getRealTrackQuality(track) != 2))
                    || (track.getType() == 4 && track.isVideo()))) {
                // Reached when trackUrl is empty, or when the real quality is 2 with no HQ path
                // while the info is not yet updated or HQ is sized and authorized, and the track
                // is not a type-4 video. Example: quality 2, empty HQ path and a not-updated track
                // trigger a refresh even though a 64 URL exists.
                CommonRequestForMain.getTrackInfo(track.getDataId(),
                        new IDataCallBack<Track>() {
                            @Override
                            public void onSuccess(Track result) {
                                Logger2.debug("getTrackUrl 4 = " + result);
                                track.updateBaseInfoByTrack(result);
                                if (result != null) {
                                    // The merged info can turn on anti-leech or reveal an
                                    // authorized HQ file, so the anti-leech check is repeated
                                    // before choosing.
                                    if (needRequestAnitLeech(track)) {
                                        antiLeechTrackUpdateUrl(track, playUrlGetCallBack, downloadFilePath, fromCodeReConnected);
                                    } else {
                                        // Writes the field back, so a non-VIP user on an updated
                                        // non-white track stays at quality 1 for later calls too.
                                        mChooseTrackQuality = checkAndSendHightPlusAuthorized(mChooseTrackQuality, track);
                                        playUrlGetCallBack
                                                .onSuccess(getTrackUrl(track, true));
                                    }
                                } else {
                                    playUrlGetCallBack
                                            .onError(404, "getTrackInfo return null");
                                }
                                if (!fromPreload) {
                                    SendPlayStaticManager.getInstance().onBaseInfoRequestSuccess(track);
                                }

                            }

                            @Override
                            public void onError(int code, String message) {
                                // A downloaded file hides the failure: it is played, and the error
                                // reaches neither the callback nor the play-error statistics.
                                if (TextUtils.isEmpty(downloadFilePath)){
                                    PlayErrorStatisticManager.getSingleInstance().onPlayServerResponseError(code, message);
                                    playUrlGetCallBack.onError(code, message);
                                } else {
                                    playUrlGetCallBack.onSuccess(downloadFilePath);
                                }
                                if (!fromPreload) {
                                    SendPlayStaticManager.getInstance().onBaseInfoRequestError(track.getDataId(), code, message);
                                }
                            }
                        });
            } else {
                Logger2.logToFile("getTrackUrl 5 = ");
                updateTrackBaseInfo(track, fromPreload);
                playUrlGetCallBack.onSuccess(trackUrl);
            }
        }
    }

    /**
     * Fire-and-forget refresh for a Track of kind "track" whose info is not yet updated. The
     * result merges into the same object later, and errors only reach statistics.
     */
    private void updateTrackBaseInfo(PlayableModel currPlayModel, boolean fromPreload) {
        if (fromPreload) {
            return;
        }
        if (currPlayModel instanceof Track && "track".equals(currPlayModel.getKind())) {
            if (((Track) currPlayModel).isUpdateStatus()) {
                return;
            }
            CommonRequestForMain.getTrackInfo(currPlayModel.getDataId(), new IDataCallBack<Track>() {
                @Override
                public void onSuccess(Track track) {
                    ((Track) currPlayModel).updateBaseInfoByTrack(track);
                    SendPlayStaticManager.getInstance().onBaseInfoRequestSuccess(track);
                }

                @Override
                public void onError(int code, String message) {
                    SendPlayStaticManager.getInstance().onBaseInfoRequestError(currPlayModel.getDataId(), code, message);
                }
            });
        }
    }

    /**
     * True when the track is flagged anti-leech. Also true when an authorized HQ file exists with
     * no known HQ path and high quality is wanted, either as real quality 2 or through
     * chooseHight.
     */
    private boolean needRequestAnitLeech(Track track) {
        if (track == null)
            return false;
        // The log line already calls getRealTrackQuality, so it can lower mChooseTrackQuality and
        // notify the dispatcher before the return expression runs.
        Logger2.debug("getTrackUrl : needRequestAnitLeech " + track.isAntiLeech() + "  " + track.getPlayHqSize() + "   " + track.isAuthorized() + "   -" + track.getPlayPathHq() + "-   " + getRealTrackQuality(track) + "   " + chooseHight(track));
        return track.isAntiLeech()
                || ((track.getPlayHqSize() > 0 && track.isAuthorized()) && TextUtils.isEmpty(track.getPlayPathHq())
                && ((getRealTrackQuality(track) == 2) || chooseHight(track)));
    }

    /**
     * 实际选择的码率
     */
    public int getRealTrackQuality(Track track) {
        // A null track gives 1 without touching the field.
        if (track == null) {
            return 1;
        }
        // Value 100 is resolved per call and not stored here. On Wi-Fi it gives 2 for VIP users,
        // white tracks or tracks whose info is not yet updated, otherwise 1. Any other network
        // gives 0.
        if (mChooseTrackQuality == 100) {
            boolean netWorkWifi = NetworkType.isConnectWifi(XmPlayerService.getPlayerSrvice());
            if (netWorkWifi) {
                if (isVipUser() || isWhiteTrack(track) || !track.isUpdateStatus()) {
                    return 2;
                } else {
                    return 1;
                }
            } else {
                return 0;
            }
        }

        // Other values go through the authorization check and are written back. Example: field 2,
        // updated track with no HQ path and HQ size 0, non-VIP user: the dispatcher is notified
        // and both the field and the result become 1.
        mChooseTrackQuality = checkAndSendHightPlusAuthorized(mChooseTrackQuality, track);

        return mChooseTrackQuality;
    }

    /**
     * Downgrades only a requested 2, and only for updated, non-white tracks of non-VIP users. Each
     * downgrade sends the no-authorization notice.
     */
    private int checkAndSendHightPlusAuthorized(int trackQuality, Track track) {
        if (trackQuality == 2 && track.isUpdateStatus()
                && !isWhiteTrack(track) && !isVipUser()) {
            sendOnHightPlusAuthorized(track);
            return 1;
        }
        return trackQuality;
    }

    /**
     * && binds tighter than ||, so this is true for a known HQ path, or for an HQ size above zero
     * together with authorization.
     */
    private boolean isWhiteTrack(Track track) {
        if (track == null) {
            return false;
        }

        return !TextUtils.isEmpty(track.getPlayPathHq()) || track.getPlayHqSize() > 0 && track.isAuthorized();
    }

    /**
     * A missing service or dispatcher, or a RemoteException from the dispatcher call, counts as
     * not VIP.
     */
    private boolean isVipUser() {
        XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
        if (xmPlayerService != null) {
            try {
                IXmCommonBusinessDispatcher xmCommonBusinessDispatcher = xmPlayerService.getIXmCommonBusinessDispatcher();
                if (xmCommonBusinessDispatcher != null) {
                    return xmCommonBusinessDispatcher.userIsVip();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Calls onStartGet first, then asks the server for a playable URL for this track, passing the
     * quality level as a parameter.
     */
    private void antiLeechTrackUpdateUrl(final Track track,
                                         final IPlayUrlGetCallBack playUrlGetCallBack,
                                         final String downloadFilePath,
                                         final boolean fromCodeReConnected) {
        playUrlGetCallBack.onStartGet();
        Map<String, String> requstParams = new HashMap<>();
        // Only a request quality of 2 maps to level "2"; 0 and 1 both send "1".
        final int realTrackQuality = getTrackQualityRequestParams(track);
        if (2 == realTrackQuality) {
            requstParams.put("trackQualityLevel", "2");
        } else {
            requstParams.put("trackQualityLevel", "1");
        }

        CommonRequestForMain.updateTrackForPlay(
                requstParams, new IDataCallBack<Track>() {
                    @Override
                    public void onSuccess(Track track) {
                        // The response track shadows the argument, and its URL is read without the
                        // download check. A downloaded file is preferred only when the response
                        // marks the track authorized.
                        String url = getTrackUrl(track, false);
                        Logger2.logToFile("getTrackUrl 2 = " + url + "    " + track);
                        if (track.isAuthorized() && !TextUtils.isEmpty(downloadFilePath)) {
                            playUrlGetCallBack.onSuccess(downloadFilePath);
                        } else {
                            playUrlGetCallBack.onSuccess(url);
                        }

                    }

                    @Override
                    public void onError(int code, String message) {
                        Logger2.logToFile("getTrackUrl 4 = " + code + "   " + message);
                        // Code 130 clears the argument track's anti-leech flag so a later lookup
                        // can skip the signed-URL request, then falls through to the default
                        // handling. Case order does not affect matching, so 726 still gets its own
                        // branch.
                        switch (code) {
                            case 130:
                                if (track != null) {
                                    track.setAntiLeech(false);
                                }
                                // fall through
                            default:
                                // A downloaded file turns the failure into a success, but the
                                // failure is still sent to the CDN error statistics.
                                if (TextUtils.isEmpty(downloadFilePath)) {
                                    playUrlGetCallBack.onError(code, message);
                                } else {
                                    playUrlGetCallBack.onSuccess(downloadFilePath);
                                }
                                CdnUtil.statToXDCSError("get_paid_url_fail", "code:" + code + " message:" + message);
                                break;
                            // After a quality-2 request, 726 lowers the field to 1 (which also
                            // leaves mode 100), notifies the dispatcher and retries once without
                            // the cache. The retry passes fromCodeReConnected true, so a second
                            // 726 ends in onError.
                            case 726:
                                if (realTrackQuality == 2) {
                                    mChooseTrackQuality = 1;
                                    if (XmPlayerService.getPlayerSrvice() != null) {
                                        sendOnHightPlusAuthorized(track);
                                    }
                                    if (!fromCodeReConnected) {
                                        // The retry answers the same callback, so returning here
                                        // prevents a second reply.
                                        getTrackUrl(track, playUrlGetCallBack, false, true, false);
                                        return;
                                    }
                                }
                                playUrlGetCallBack.onError(code, message);
                                break;
                        }
                    }
                }, track);

    }

    /**
     * 获取当前track使用的码率
     */
    public int getTrackQualityRequestParams(Track track) {
        // Raised to 2 when chooseHight holds. Example: mode 100 on Wi-Fi, non-VIP user, updated
        // track with empty HQ path, HQ size above zero, not authorized and not VIP-only.
        // getRealTrackQuality gives 1, chooseHight is true, so 2 is requested.
        int realTrackQuality = getRealTrackQuality(track);
        if (realTrackQuality != 2) {
            if (chooseHight(track)) {
                realTrackQuality = 2;
            }
        }
        return realTrackQuality;

    }

    /**
     * Does nothing without service or dispatcher, and only prints a RemoteException.
     */
    private void sendOnHightPlusAuthorized(Track track) {
        XmPlayerService xmPlayerService = XmPlayerService.getPlayerSrvice();
        if (xmPlayerService != null) {
            IXmCommonBusinessDispatcher xmCommonBusinessDispatcher;
            try {
                xmCommonBusinessDispatcher = xmPlayerService.getIXmCommonBusinessDispatcher();
                if (xmCommonBusinessDispatcher != null) {
                    Logger2.debug("getTrackUrl : onHightPlusNoAuthorized 1");
                    xmCommonBusinessDispatcher.onHightPlusNoAuthorized(track);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When isCheckDownload is set, a download path comes first (empty for auditions and unplayable
     * tracks). Without a player service or play-list control, that path is the result, possibly
     * null.
     */
    public String getTrackUrl(Track track, boolean isCheckDownload) {
        String url = null;
        if (isCheckDownload) {
            url = getDownloadUrl(track, true);
        }

        XmPlayerService mXmPlayerService = XmPlayerService.getPlayerSrvice();
        if (mXmPlayerService == null) {
            return url;
        }
        XmPlayListControl mPlayListControl = mXmPlayerService
                .getPlayListControl();
        if (mPlayListControl == null) {
            return url;
        }

        int playSource = mPlayListControl.getPlaySource();

        // Play source 3 returns a radio AAC URL by network type, ignoring any download path and TS
        // streams.
        if (playSource == 3) {
            String radioPlayUrl;
            boolean isMobileNetwork = NetworkType.isConnectMobile(XmPlayerService.getPlayerSrvice());
            if (isMobileNetwork) {
                radioPlayUrl = track.getRadioRate24AacUrl();
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate64AacUrl();
                }
            } else {
                radioPlayUrl = track.getRadioRate64AacUrl();
                if (TextUtils.isEmpty(radioPlayUrl)) {
                    radioPlayUrl = track.getRadioRate24AacUrl();
                }
            }
            return radioPlayUrl;
        }

        // The quality search runs only when no download path was found; a non-empty download path
        // is returned as is.
        if (TextUtils.isEmpty(url)) {
            int realTrackQuality = getRealTrackQuality(track);
            // index into playUrl where the search for a non-empty url starts
            int chooseIndex = 3;

            // List order: 0 HQ path, 1 64 M4A, 2 64, 3 24 M4A, 4 32.
            List<String> playUrl = new ArrayList<String>();
            playUrl.add(track.getPlayPathHq());
            playUrl.add(track.getPlayUrl64M4a());
            playUrl.add(track.getPlayUrl64());
            playUrl.add(track.getPlayUrl24M4a());
            playUrl.add(track.getPlayUrl32());

            // Start index: quality 2 or chooseHight gives 0, quality 1 gives 1, quality 0 gives 3,
            // any other value 0. Example: quality 1 with an empty 64 M4A URL and a set 64 URL
            // returns index 2.
            if (realTrackQuality == 2 || chooseHight(track)) {
                chooseIndex = 0;
            } else {
                if (realTrackQuality == 1) {
                    chooseIndex = 1;
                } else if (realTrackQuality != 0) {
                    chooseIndex = 0;
                }
            }

            for (int index = chooseIndex; index < playUrl.size(); index++) {
                String chooseUrl = playUrl.get(index);
                if (!TextUtils.isEmpty(chooseUrl))
                    return chooseUrl;
            }

            // If nothing from the start index on is set, the search walks back toward the HQ path.
            // Example: quality 0 with only the HQ path set finds indexes 3 and 4 empty, then 2 and
            // 1, and returns index 0.
            if (TextUtils.isEmpty(url) && chooseIndex > 0) {
                for (int index = chooseIndex - 1; index >= 0; index--) {
                    if (TextUtils.isEmpty(playUrl.get(index))) {
                        continue;
                    }
                    url = playUrl.get(index);
                    break;
                }

                if (TextUtils.isEmpty(url)) {
                    if (realTrackQuality == 0) {
                        if (!TextUtils.isEmpty(track.getPlayUrl32())) {
                            url = track.getPlayUrl32();
                        } else {
                            url = track.getPlayUrl64();
                        }
                    } else {
                        if (!TextUtils.isEmpty(track.getPlayUrl64())) {
                            url = track.getPlayUrl64();
                        } else {
                            url = track.getPlayUrl32();
                        }
                    }
                }
            }
        }

        return url;
    }

    /**
     * A null track gives false. Otherwise high quality needs mode 100, Wi-Fi, an HQ size above
     * zero and an HQ file that does not require VIP.
     */
    private boolean chooseHight(Track track) {
        if (track != null) {
            Logger2.debug("TrackUrlChooseManager : chooseHight  " + track.isHqNeedVip());
        }
        return mChooseTrackQuality == 100
                && NetworkType.isConnectWifi(XmPlayerService.getPlayerSrvice())
                && track != null
                && track.getPlayHqSize() > 0
                && !track.isHqNeedVip();
    }

    /**
     * With isIgnorePreDownload set, auditions and tracks that cannot be played get "" at once.
     * Otherwise the track's saved path is tried first. Next comes the dispatcher's download path,
     * or the download-path service when there is no dispatcher or the call throws RemoteException.
     */
    public String getDownloadUrl(Track track, boolean isIgnorePreDownload) {

        String playUrl = null;

        if (isIgnorePreDownload && (track.isAudition() || !track.canPlayTrack())) {
            // 试听返回空
            return "";
        }

        playUrl = track.getDownloadedSaveFilePath();

        if (TextUtils.isEmpty(playUrl)) {
            XmPlayerService mXmPlayerService = XmPlayerService.getPlayerSrvice();
            if (mXmPlayerService != null) {
                if (mXmPlayerService.getIXmCommonBusinessDispatcher() == null) {
                    playUrl = getDownloadUrlByDb(track);
                } else {
                    try {
                        playUrl = mXmPlayerService.getIXmCommonBusinessDispatcher()
                                .getDownloadPlayPath(track);
                    } catch (RemoteException e) {
                        playUrl = getDownloadUrlByDb(track);
                    }
                }
            }
        }

        // Null and "" both mean no download. Null is returned when nothing was found or an
        // exception occurred, "" for auditions and .xm paths.
        if (playUrl != null && !TextUtils.isEmpty(playUrl)) {
            try {
                // Paths containing ".xm" are never returned as playable. The method returns ""
                // for them, so callers that test with TextUtils.isEmpty see no download.
                if (playUrl.contains(".xm")) {
                    // Any failure in the dispatcher call, including a missing dispatcher, is
                    // swallowed and still leads to "".
                    try {
                        XmPlayerService mXmPlayerService = XmPlayerService.getPlayerSrvice();
                        if (mXmPlayerService != null) {
                            mXmPlayerService
                                    .getIXmCommonBusinessDispatcher()
                                    .isOldTrackDownload(track);
                        }
                        return "";
                    } catch (Throwable e) {
                    }
                    playUrl = "";
                }
                Logger2.logDeprecated("XmPlayerService:method=getTrackUrl:path=" + playUrl);
                return playUrl;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return null;
        }

    }

    /**
     * Returns null when the service is not registered or the track is null.
     */
    private String getDownloadUrlByDb(Track track) {
        IDownloadPathService downloadPathService = ServiceManager.getInstance().getService(IDownloadPathService.class);
        if (downloadPathService != null && track != null) {
            return downloadPathService.getDownloadPath(track.getDataId());
        }
        return null;
    }

    /**
     * 获取播放源地址
     */
    public String getRadioUrl(Radio radio) {
        // Follows the same preferences as the radio branch of getTrackUrl, but for a Radio: TS
        // only with ExoPlayer, and 24 before 64 on mobile data, 64 before 24 otherwise. A missing
        // player service returns "".
        XmPlayerService playerService = XmPlayerService.getPlayerSrvice();
        if (playerService == null) {
            return "";
        }
        boolean typeTsOk;
        if (playerService.mPlayerControl != null){
            typeTsOk = playerService.mPlayerControl.isExoPlayer();
        } else {
            typeTsOk = false;
        }
        String url = "";
        boolean isMobileNetwork = NetworkType.isConnectMobile(playerService);
        if (isMobileNetwork) {
            if (typeTsOk) {
                url = radio.getRate24TsUrl();
                if (TextUtils.isEmpty(url)) {
                    url = radio.getRate64TsUrl();
                }
            }
            if (TextUtils.isEmpty(url)) {
                url = radio.getRate24AacUrl();
            }
            if (TextUtils.isEmpty(url)) {
                url = radio.getRate64AacUrl();
            }
        } else {
            if (typeTsOk) {
                url = radio.getRate64TsUrl();
                if (TextUtils.isEmpty(url)) {
                    url = radio.getRate24TsUrl();
                }
            }
            if (TextUtils.isEmpty(url)) {
                url = radio.getRate64AacUrl();
            }
            if (TextUtils.isEmpty(url)) {
                url = radio.getRate24AacUrl();
            }
        }
        return url;
    }

}
