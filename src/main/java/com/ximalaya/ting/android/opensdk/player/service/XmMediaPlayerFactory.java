/*
 * Builds the player that the playback service uses, choosing between a native wrapper and an
 * ExoPlayer-based player from stored flags and the CPU architecture. On the ExoPlayer path, the
 * player gets a DataSourceConfig whose getResponse opens each media request through OkHttp. It
 * picks the client by URL path and adds headers. On a first HTTP 403 it fetches a fresh URL from
 * the running XmPlayerService and repeats the request once. setPlayerMode affects only wrappers
 * built after it is called, because the flag is passed by value into the constructor.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.exoplayer.datasource.DataSourceConfig;
import com.ximalaya.ting.android.exoplayer.XmExoMediaPlayer;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequestForMain;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.manager.TrackDecoderStrategy;
import com.ximalaya.ting.android.opensdk.player.manager.TrackUrlChooseManager;
import com.ximalaya.ting.android.opensdk.util.MmkvCommonUtil;
import com.ximalaya.ting.android.player.IDomainServerIpCallback;
import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.player.XMediaPlayerWrapper;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.routeservice.service.freeflow.IFreeFlowService;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 内部播放器工厂类
 */
public class XmMediaPlayerFactory {
    /**
     * Static and shared by every call; only the native wrapper branch of getMediaPlayer reads it.
     */
    private static boolean isUseSystemPlayer = false;

    /**
     * 是否使用系统内置播放器：
     *
     * @param isUseSystemPlayer 传给 XMediaPlayerWrapper，决定其是否使用系统内置播放器，默认为 false
     */
    public static void setPlayerMode(boolean isUseSystemPlayer) {
        XmMediaPlayerFactory.isUseSystemPlayer = isUseSystemPlayer;
    }

    /**
     * 描述：创建本地播放器实例
     *
     * @return XMediaplayerImpl 实例
     */
    public static XMediaplayerImpl getMediaPlayer(Context appContext) {
        // When the locally stored "use_exo_player" key is present, it overrides this
        // network-supplied flag. For example, if the network says true but the local key holds
        // false, the native player is chosen.
        boolean isUseExoPlayer = MmkvCommonUtil.getInstance(appContext).getBoolean("use_exo_player_from_net", false);
        boolean isUseExoplayerRuntime;
        boolean isUseXmPlayerRuntime;
        if (MmkvCommonUtil.getInstance(appContext).containsKey("use_exo_player")) {
            isUseExoplayerRuntime = MmkvCommonUtil.getInstance(appContext).getBoolean("use_exo_player", false);
            isUseXmPlayerRuntime = !isUseExoplayerRuntime;
        } else {
            isUseXmPlayerRuntime = !isUseExoPlayer;
        }

        // ExoPlayer is also forced on x86 or on CPUs below ARMv7, whatever the flags say, so a
        // device failing either check never gets the native wrapper.
        if (!isUseXmPlayerRuntime || PlayerUtil.isX86Arch() || !PlayerUtil.isArmV7Plus()) {
            Logger.log("XmMediaPlayerFactory : 使用的是ExoPlayer ");
            return createXExoMediaPlayer(appContext);
        } else {
            Logger.log("XmMediaPlayerFactory : 使用的是XmPlayer ");
            return new XMediaPlayerWrapper(appContext, true, isUseSystemPlayer);
        }
    }

    private static XmExoMediaPlayer createXExoMediaPlayer(Context appContext) {
        return new XmExoMediaPlayer(appContext, getDefaultDataSourceInterceptor());
    }

    /**
     * Returns a new anonymous config on each call. The config keeps no state of its own and reads
     * the current player service at request time, so a null service only disables the 403 retry
     * and the FLV data callback.
     */
    public static DataSourceConfig getDefaultDataSourceInterceptor() {
        return new DataSourceConfig() {
            public String getUserAgent() {
                return CommonRequestForMain.getUserAgent();
            }

            @Override
            public Response getResponse(String rangeStr, boolean readToEnd, Uri uri) throws IOException {
                return getResponseReal(rangeStr, readToEnd, uri, false);
            }


            // fromInterceptor is false for the first request and true for the request made with a
            // refreshed URL. This caps the 403 retry at one extra request; a second 403 is
            // returned to the caller as an ordinary response.
            private Response getResponseReal(String rangeStr, boolean readToEnd, Uri uri, boolean fromInterceptor)
                    throws IOException {
                if (uri == null) {
                    throw new IOException("uri 为null");
                }


                String url = uri.toString();
                OkHttpClient okHttpClient;
                String path = uri.getPath();
                boolean containFlv = false;
                boolean containFlv2 = false;
                // getPath can be null for opaque URIs. In that case both markers stay false and
                // the request goes through BaseCall's client.
                if (null != path) {
                    String pathLowerCase = uri.getPath().toLowerCase();
                    containFlv = pathLowerCase.contains(".flv");
                    containFlv2 = pathLowerCase.contains("#ximalaya-taihe");
                }

                // Matching paths use the free-flow service's client when one is registered;
                // otherwise a fresh default OkHttpClient is built for this single request.
                if (containFlv || containFlv2) {
                    //使用流量卡发包
                    IFreeFlowService routeService = FreeFlowServiceUtil.getFreeFlowService();
                    if (routeService != null) {
                        okHttpClient = routeService.getOkHttpClient();
                    } else {
                        okHttpClient = new OkHttpClient();
                    }
                } else {
                    URL completeUrlObject = null;
                    // A malformed URL is only logged. The null is passed on to getOkHttpClient,
                    // and Request.Builder.url then parses the same string again.
                    try {
                        completeUrlObject = new URL(url);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    okHttpClient = BaseCall.getInstanse().getOkHttpClient(completeUrlObject);

                }
                Request.Builder builder = new Request.Builder().url(url);
                // A null or empty range sends no Range header, so the server returns the whole
                // resource.
                if (!TextUtils.isEmpty(rangeStr)) {
                    builder.addHeader("Range", rangeStr);
                }
                builder.addHeader("User-Agent", getUserAgent());

                builder.addHeader("playType", "exo");
                // For partial reads the body must arrive unencoded, so the byte offsets in the
                // Range header match the bytes actually read. The no-cache/no-store control keeps
                // OkHttp's cache from serving or storing such a response.
                if (!readToEnd) {
                    builder.addHeader("Accept-Encoding", "identity");

                    CacheControl cacheControl = new CacheControl.Builder()
                            .noCache()
                            .noStore()
                            .build();
                    builder.cacheControl(cacheControl);
                }

                builder.get();
                // Runs synchronously on the calling thread; any IOException from the call
                // propagates to the data source.
                Response res = okHttpClient.newCall(builder.build()).execute();

                // 付费节目 error 403 重试 start
                if (res.code() == 403 && !fromInterceptor) {
                    // A URL containing "is_charge" gets a new address from the service's domain
                    // callback. Any other 403 is retried only for a non-public current Track or a
                    // host containing "audioprivate". Because && binds before ||, either condition
                    // alone is enough.
                    if (url.contains("is_charge")) {
                        Response response = updateChargePlayUrl(rangeStr, readToEnd, url, fromInterceptor);
                        // A null result means no replacement URL was available, so the failure
                        // surfaces as an IOException instead of the 403 response.
                        if (response == null) throw new IOException("更新付费地址失败");
                        return response;
                    } else {
                        if (XmPlayerService.getPlayerSrvice() != null) {
                            PlayableModel playableModel = XmPlayerService.getPlayerSrvice().getCurrPlayModel();
                            //  精品私密播客处理
                            Logger.info("XmMediaPlayerFactory : onPrivatePlay403 " + playableModel);
                            if (playableModel instanceof Track && !((Track) playableModel).isPublic()
                                    || (uri.getHost() != null && uri.getHost().contains("audioprivate"))) {
                                Response response = updatePrivateTrackPlayUrl(rangeStr, readToEnd, url, fromInterceptor);
                                if (response == null) throw new IOException("私密播放地址更新失败");
                                return response;
                            }
                        }
                    }
                }
                //付费节目 error 403 重试 end
                return res;
            }


            // Returns null when there is no service, no callback, or an empty refreshed URL.
            // Otherwise it returns the response for the refreshed URL, which is final even if it
            // is again a 403.
            private Response updateChargePlayUrl(String rangeStr, boolean readToEnd, String url, boolean fromInterceptor) throws IOException {
                if (XmPlayerService.getPlayerSrvice() != null) {
                    IDomainServerIpCallback iDomainServerIpCallback = XmPlayerService.getPlayerSrvice().getIDomainServerIpCallback();
                    if (iDomainServerIpCallback != null) {
                        //需要更新url
                        String newPlayUrl = iDomainServerIpCallback.getNewDownloadUrlIfExpire(url);
                        if (!TextUtils.isEmpty(newPlayUrl)) {
                            return getResponseReal(rangeStr, readToEnd, Uri.parse(newPlayUrl), true);
                        }
                    }
                }
                return null;
            }

            /**
             * 更新私密播放地址
             */
            private Response updatePrivateTrackPlayUrl(String rangeStr, boolean readToEnd, String url, boolean fromInterceptor) throws IOException {
                // The track is fetched again by the current model's data id, so this refresh
                // targets whatever is playing now, not necessarily the URL that failed.
                if (XmPlayerService.getPlayerSrvice() != null
                        && XmPlayerService.getPlayerSrvice().getCurrPlayModel() instanceof Track) {
                    //需要更新url
                    // 精品重新请求播放地址
                    Track track = CommonRequestForMain.getTrackInfo(XmPlayerService.getPlayerSrvice().getCurrPlayModel().getDataId());
                    // A null track or an empty chosen URL yields null, which getResponseReal turns
                    // into an IOException.
                    if (track != null) {
                        String newUrl = TrackUrlChooseManager.getInstance().getTrackUrl(track, true);
                        if (!TextUtils.isEmpty(newUrl)) {
                            return getResponseReal(rangeStr, readToEnd, Uri.parse(newUrl), true);
                        }
                    }
                }
                return null;
            }

            @Override
            public void flvDataOutput(int second, byte[] recvdata) {
                // Forwards the FLV bytes and the given second value to the service; with no
                // service running, the data is dropped.
                if (XmPlayerService.getPlayerSrvice() != null) {
                    XmPlayerService.getPlayerSrvice().flvDataOutputCallback(second, recvdata);
                }
            }

            @Override
            public boolean useFfmpegExtensionDecoder() {
                // Decided on each call by TrackDecoderStrategy, so a change in its soft-decoder
                // setting applies to the next query.
                boolean useFfmpegExtensionDecoder = TrackDecoderStrategy.getInstance().useSoftDecoder();
                Logger.info("XmMediaPlayerFactory : useFfmpegExtensionDecoder = " + useFfmpegExtensionDecoder);
                return useFfmpegExtensionDecoder;
            }

            @Override
            public String getCacheDir() {
                // The same constant name is returned for every player built from this config.
                return "new_player_cache";
            }
        };
    }

}
