/*
 * Runs one hot update of a named resource bundle. doUpdate resets the loading UI. checkUpdate then
 * gets the bundle config, either from a cached preload config or by a network request.
 * doWithResponse picks this bundle's entry and decides whether to update, downloadFile fetches or
 * reuses the zip, doWithZipFile unzips it or reuses a preloaded unzip directory, and copyUnzipDir
 * replaces the bundle's cache directory and records the version. Parsing and file work run on a
 * two-thread pool, while progress and the final result are posted through mHandler on a single 0
 * to 0.7 progress scale.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmccmanager.XMCCNetworkInterface;
import com.ximalaya.ting.android.xmccmanager.bean.BundleDetailInfo;
import com.ximalaya.ting.android.xmccmanager.bean.DownloadProgress;
import com.ximalaya.ting.android.xmccmanager.bean.XMCheckUpdateResponse;
import com.ximalaya.ting.android.xmccmanager.utils.LogUtil;
import com.ximalaya.ting.android.xmccmanager.utils.XMFileUtils;
import com.ximalaya.ting.android.xmccmanager.utils.XMHelperUtils;
import com.ximalaya.ting.android.xmccmanager.utils.XMZipUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * 真实的执行热更新部分。
 * 从后台请求配置，下载文件，解压copy,更新到UI上。
 * 回调给HotUpdateListener
 */
public class XMCCHotUpdate {

    private static final String TAG = XMCCHotUpdate.class.getSimpleName();

    // 无错误
    public final static int ERROR_CODE_NO_ERROR = 0;
    // 拉接口错误
    public final static int ERROR_CODE_CHECKUPDATE = 1;
    // 下载错误
    public final static int ERROR_CODE_DOWNLOAD = 2;
    // 解压错误
    public final static int ERROR_CODE_UNZIP = 3;
    // 未知错误
    public final static int ERROR_CODE_UNKNOWN = 99;

    /**
     * Receives the outcome through updateHotUpdateState on the handler's thread, with one of the
     * ERROR_CODE values and a description that is empty on success.
     */
    public interface HotUpdateListener {
        void finish(int errorCode, String description);
    }


    /**
     * Keeps response parsing, unzip and copy off the network callback thread and the main thread;
     * each instance creates its own pool.
     */
    private ExecutorService BACKGROUND_EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Handler() with no Looper argument binds to the constructing thread's Looper, so the object
     * must be built on a Looper thread, and every UI and listener callback runs there.
     */
    private Handler mHandler;


    private XMCCNetworkInterface mNetworkInterface;
    private XMCCLoadingInterface mLoadingInterface;
    private HotUpdateListener mListener;

    private int env;
    /**
     * mNewestVersion is set in doWithResponse before any download; downloadFile, doWithZipFile and
     * copyUnzipDir read it to name cache paths and to record the installed version.
     */
    private String mDeviceId, mPackageName, mNewestVersion;
    private String bundleName;

    private Context mContext;

    // 请求配置 占总进度 10% 0.1
    private static final float MAGIC_REQUEST_PROGRESS = 0.1f;
    // 下载 占总进度 40% 0.4
    private static final float MAGIC_DOWNLOAD_PROGRESS = 0.4f;
    // 解压完成时的总进度
    private static final float MAGIC_UNZIP_PROGRESS = 0.6f;
    // 文件复制到最终目录
    public static final float MAGIC_PROGRESS_TOTAL = 0.7f;


    // 预加载开关
    private boolean preloadEnable;
    private DownloadProgress downloadProgress;
    /**
     * True when a preload download that is already running is adopted instead of starting a new
     * one; downloadPreload acts only while it is set, and doUpdate clears it on each run.
     */
    private boolean usePreloadDownload;

    /**
     * The preload switch is read once here, so later changes to the manager's setting do not
     * affect this instance.
     */
    public XMCCHotUpdate(Context context, String bundleName, XMCCNetworkInterface networkInterface, XMCCLoadingInterface loadingInterface, HotUpdateListener listener) {
        mContext = context;

        this.bundleName = bundleName;
        mNetworkInterface = networkInterface;
        mLoadingInterface = loadingInterface;
        mListener = listener;

        // env & version
        this.env = 0;
        this.mNewestVersion = null;

        this.mHandler = new Handler();

        // 预加载开关
        this.preloadEnable = XMCCManager.getInstance().preLoadEnable();
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public void setEnv(int env) {
        this.env = env;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public void setListener(HotUpdateListener listener) {
        mListener = listener;
    }

    /**
     * Entry point, meant to be called after the setters; a missing network interface ends the run
     * at once as ERROR_CODE_DOWNLOAD.
     */
    public void doUpdate() {
        resetLoadingUI();

        if (mNetworkInterface == null) {
            writeLog("network interface not implement");
            updateHotUpdateState(ERROR_CODE_DOWNLOAD, "network interface not implement");
            return;
        }
        usePreloadDownload = false;
        checkUpdate();
    }

    /**
     * Work already in flight is not stopped; because every progress and finish post checks for
     * null, later callbacks simply do nothing.
     */
    public void cancel() {
        LogUtil.d(TAG, "HotUpdate Cancel");
        mNetworkInterface = null;
        mLoadingInterface = null;
        mListener = null;
    }

    private void checkUpdate() {
        //预加载开关
        String config = XMCCManager.getInstance().getHotUpdateConfig();
        LogUtil.d(TAG, "checkUpdate preload_enable:" + preloadEnable + " config:" + config);
        // With preload on and a cached config present, no request is made and the cached string is
        // parsed on the calling thread.
        if (preloadEnable && !TextUtils.isEmpty(config)) {
            LogUtil.d(TAG, "preload，config生效");
            updateProgress(MAGIC_REQUEST_PROGRESS);
            doWithResponse(config);
        } else {
            String url = XMCCManager.getInstance().getCheckUpdateUrl();
            Map<String, Object> params = XMCCManager.getInstance().getCheckUpdateParams(mDeviceId);
            XMCCManager.getInstance().requestHotUpdateConfig(mNetworkInterface, url, params,
                    new XMCCNetworkInterface.RequestListener() {
                        @Override
                        public void onRequestFinish(boolean success, final String responseString, String errorMsg) {
                            // The request callback may arrive on any thread; the result is handed
                            // to the pool so parsing and file work stay off that thread.
                            BACKGROUND_EXECUTOR.submit(new Runnable() {
                                @Override
                                public void run() {
                                    if (success && !TextUtils.isEmpty(responseString)) {
                                        updateProgress(MAGIC_REQUEST_PROGRESS);
                                        doWithResponse(responseString);
                                    } else {
                                        writeLog("check update fail, " + errorMsg);
                                        updateHotUpdateState(ERROR_CODE_CHECKUPDATE, "请求配置失败" + errorMsg);
                                    }
                                }
                            });

                        }
                    });
        }
    }

    private void doWithResponse(final String responseString) {
        XMCheckUpdateResponse response = XMCCManager.getInstance().getXMCheckUpdateResponse(responseString);

        BundleDetailInfo detailInfo = null;
        if (response != null) {
            detailInfo = response.findBundleDetailInfo(bundleName);
        }

        // A missing response, an unknown bundle name or an empty URL all end the run as
        // ERROR_CODE_CHECKUPDATE.
        if (detailInfo == null || TextUtils.isEmpty(detailInfo.getUrl())) {
            writeLog("fileUrl empty, cocos bundle not found");
            updateHotUpdateState(ERROR_CODE_CHECKUPDATE, "配置解析失败");
            return;
        }

        final String fileUrl = detailInfo.getUrl();
        final String version = detailInfo.getVersion();

        final boolean shouldUpdate = shouldUpdate(version);
        // If the bundle is already current, progress jumps straight to the 0.7 total and success
        // is reported with no download.
        if (!shouldUpdate) {
            // 如果已是最新的直接返回
            updateProgress(MAGIC_PROGRESS_TOTAL);
            updateHotUpdateState(ERROR_CODE_NO_ERROR, "");
            return;
        }

        mNewestVersion = version;
        downloadFile(fileUrl);
    }

    private void downloadFile(final String fileUrl) {
        String zipFilePath = XMCCManager.getInstance().getZipCacheFilePath(bundleName, mNewestVersion);
        boolean exist = false;
        if (!TextUtils.isEmpty(zipFilePath)) {
            exist = XMFileUtils.isFileExist(zipFilePath);
        }
        LogUtil.d(TAG, "downloadFile preload_enable:" + preloadEnable + " " + bundleName + " "
                + mNewestVersion + " exist:" + exist + " zipPath:" + zipFilePath);
        //预加载开关
        if (preloadEnable && exist) {
            LogUtil.d(TAG, "preload，zip生效");
            // A zip already cached for this bundle and version skips the download; progress jumps
            // to 0.1 + 0.4 = 0.5.
            updateProgress(MAGIC_REQUEST_PROGRESS + MAGIC_DOWNLOAD_PROGRESS);
            doWithZipFileAsync(zipFilePath);
        } else {
            //预加载开关，state 1 表示下载中
            DownloadProgress progress = XMCCManager.getInstance().getDownloadProgressConfig(bundleName, mNewestVersion);
            // State 1 means a preload download is still running; instead of starting a second one,
            // the run waits for downloadPreload to be fed that download's progress.
            if (preloadEnable && progress != null && progress.getState() == 1) {
                LogUtil.d(TAG, "preload，download进度生效");
                usePreloadDownload = true;
            } else {
                XMCCManager.getInstance().downloadFile(mNetworkInterface, fileUrl, new XMCCNetworkInterface.DownloadListener() {
                    @Override
                    public void onProgressChange(final float progress) {
                        // Maps the download fraction into the range 0.1 to 0.5; for example, half
                        // downloaded gives 0.5 * 0.4 + 0.1 = 0.3.
                        updateProgress(progress * MAGIC_DOWNLOAD_PROGRESS + MAGIC_REQUEST_PROGRESS);
                    }

                    @Override
                    public void onDownloadFinish(boolean success, String zipFilePath, String msg) {
                        if (success) {
                            doWithZipFileAsync(zipFilePath);
                        } else {
                            writeLog("download file fail, " + msg);
                            updateHotUpdateState(ERROR_CODE_DOWNLOAD, "下载文件失败" + msg);
                        }
                    }
                });
            }

        }
    }

    /**
     * 预加载下载
     */
    public void downloadPreload(DownloadProgress downloadProgress) {
        // The value is stored even when it is then ignored.
        this.downloadProgress = downloadProgress;
        if (!usePreloadDownload) {
            return;
        }
        if (downloadProgress == null) {
            return;
        }
        // 1: 下载中, 2: 下载成功, 3: 下载失败
        switch (downloadProgress.getState()) {
            case 1:
                updateProgress(this.downloadProgress.getProgress() * MAGIC_DOWNLOAD_PROGRESS + MAGIC_REQUEST_PROGRESS);
                break;
            case 2:
                // On state 2 the message carries the path of the downloaded zip.
                doWithZipFileAsync(downloadProgress.getMessage());
                break;
            case 3:
                updateHotUpdateState(ERROR_CODE_DOWNLOAD, "下载文件失败" + downloadProgress.getMessage());
                break;
        }
    }

    /**
     * Posted to the handler so setProgress always runs on the handler's thread, whichever thread
     * reports the progress.
     */
    public void updateProgress(final float progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingInterface != null) {
                    mLoadingInterface.setProgress(progress);
                }
            }
        });
    }

    private void doWithZipFileAsync(final String zipFilePath) {
        BACKGROUND_EXECUTOR.submit(new Runnable() {
            @Override
            public void run() {
                doWithZipFile(zipFilePath);
            }
        });
    }

    private void doWithZipFile(String zipFilePath) {
        String outputDir = XMCCManager.getInstance().preLoadUnzipDir(bundleName, mNewestVersion);
        // A preloaded unzip directory counts only if main.js exists in it and the manager reports
        // that directory as enabled for this bundle and version.
        boolean valid = preLoadResourceValid(outputDir, bundleName, mNewestVersion);
        LogUtil.d(TAG, "doWithZipFile preload_enable:" + preloadEnable + " valid:" + valid);
        //预加载开关
        if (preloadEnable && valid) {
            LogUtil.d(TAG, "preload，解压生效");
            updateProgress(MAGIC_UNZIP_PROGRESS);
            copyUnzipDir(outputDir);
        } else {
            outputDir = XMCCManager.getInstance().getCocosUnzipDir();
            // The shared unzip directory is emptied first so files from an earlier bundle cannot
            // mix into this one.
            XMFileUtils.deleteDir(outputDir);
            try {
                XMZipUtils.INSTANCE.unZip(zipFilePath, outputDir);
                updateProgress(MAGIC_UNZIP_PROGRESS);
            } catch (Exception e) {
                // Returns before copying, so neither the cache directory nor the recorded version
                // is touched.
                updateHotUpdateState(ERROR_CODE_UNZIP, "解压失败" + e.getMessage());
                return;
            }
            copyUnzipDir(outputDir);
        }
    }

    private void copyUnzipDir(String unzipPath) {
        String savePath = XMCCManager.getInstance().getHotUpdateCacheDirPath(bundleName);
        // 全新下载，先删文件夹
        XMFileUtils.deleteDir(savePath);

        // The old cache directory is removed before the copy, so if the copy fails neither old nor
        // new files remain and the stored version stays unchanged.
        if (mergeContents(unzipPath, savePath)) {
            XMCCManager.getInstance().setHotUpdateVersion(bundleName, mNewestVersion);
            updateProgress(MAGIC_PROGRESS_TOTAL);
            updateHotUpdateState(ERROR_CODE_NO_ERROR, "");
        } else {
            writeLog("merge contents fail");
            updateHotUpdateState(ERROR_CODE_UNZIP, "复制文件失败");
        }
    }

    /**
     * Turns any copy exception into false, which copyUnzipDir reports as ERROR_CODE_UNZIP.
     */
    private boolean mergeContents(String from, String to) {
        try {
            XMFileUtils.copyDir(from, to);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * 是否需要更新,可以根据资源包版本进行限制
     */
    private boolean shouldUpdate(String version) {
        // Without a complete cached bundle, the run always updates, whatever the versions are.
        boolean b = isResourceValid();
        if (!b) {
            return true;
        }

        String currentVersion = XMCCManager.getInstance().getHotUpdateVersion(bundleName);

        if (currentVersion == null) {
            return true;
        }

        // A config entry with no version keeps the current install.
        if (version == null) {
            return false;
        }

        // Any difference counts, not only a higher version: with "1.2" installed and "1.1"
        // offered, the bundle still updates.
        return !currentVersion.equals(version);
    }

    /* 代理回调，放到主线程里面执行 */
    private void updateHotUpdateState(final int errorCode, final String description) {
        // Tips are set just before finish, both on the handler's thread; with no listener, neither
        // happens.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    doShowTips(errorCode);
                    mListener.finish(errorCode, description);
                }
            }
        });
    }

    /**
     * A retry tip is shown only for failures when no complete cached bundle exists; with a usable
     * cache, the failure leaves the screen unchanged.
     */
    private void doShowTips(int errorCode) {
        if (mLoadingInterface == null) {
            return;
        }

        if (errorCode == ERROR_CODE_NO_ERROR) {
            return;
        }

        try {
            if (isResourceValid()) {
                return;
            }

            String showText = "资源包加载失败，请点击左上角，退出后再试一次吧～";
            // Unknown codes such as ERROR_CODE_UNKNOWN keep the generic load-failure text.
            switch (errorCode) {
                case ERROR_CODE_CHECKUPDATE:
                    showText = "检查更新失败，请点击左上角，退出后再试一次吧～";
                    break;
                case ERROR_CODE_DOWNLOAD:
                    showText = "资源包下载失败，请点击左上角，退出后再试一次吧～";
                    break;
                case ERROR_CODE_UNZIP:
                    showText = "资源包解压失败，请点击左上角，退出后再试一次吧～～";
                    break;
                default:
                    break;
            }

            mLoadingInterface.setTips(showText);
        } catch (Exception e) {
            writeLog("showTips fail: " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * 判断是否已有全量资源包
     */
    private boolean isResourceValid() {
        return XMCCManager.getInstance().cocosCacheResourceValid(bundleName);
    }


    /*----------------------------预加载相关----------------------------*/

    /**
     * 预加载解压目录是否可用
     */
    private boolean preLoadResourceValid(String outputDir, String bundleName, String newestVersion) {
        String mainJS = outputDir + File.separator + "main.js";
        boolean fileExist = XMFileUtils.isFileExist(mainJS);
        boolean preUnzipEnable = XMCCManager.getInstance().preLoadUnzipDirEnable(bundleName, newestVersion);
        LogUtil.d(TAG, "preLoadResourceValid jsExist:" + fileExist + " dirEnable:" + preUnzipEnable);
        return (fileExist && preUnzipEnable);
    }

    private void writeLog(String message) {
        XMHelperUtils.writeLog(TAG, message);
    }

    /**
     * Called at the start of each run; both posts run in order ahead of any later update, so the
     * display starts at progress 0 with an empty tip.
     */
    public void resetLoadingUI() {
        updateProgress(0);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadingInterface != null) {
                    mLoadingInterface.setTips("");
                }
            }
        });
    }

}
