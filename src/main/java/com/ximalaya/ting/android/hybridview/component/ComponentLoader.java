/*
 * Resolves a component id and page name to a usable local page, and reports progress and the
 * outcome through one callback carrying a state code. load checks candidates in order: a debug
 * override, an already active component, the installed copy against the server's latest entry, and
 * a preset copy. It returns at once when a valid local page exists; otherwise it falls through to
 * syncServerComp. syncServerComp refreshes the server manifest first if the server entry is
 * unknown, then hands off to synchronizerComp, which downloads and maps the sync result to a code.
 * A valid older copy is carried along as a fallback, so a failed refresh or download can still
 * hand that copy back with ERROR_SYNCING_EXISTOLDVERSION.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.RefreshResultListener;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.compmanager.sync.CompSyncExecutor;
import com.ximalaya.ting.android.hybridview.compmanager.sync.SyncResult;
import com.ximalaya.ting.android.hybridview.utils.ThreadUtils;

import java.util.List;

/**
 * 组件加载类
 */
public class ComponentLoader {
    private static final String TAG = "srcomp";
    /**
     * State codes passed to LoadingStateCallback. Each is a distinct power of two, but every
     * callback in this class passes exactly one of them rather than a combination.
     */
    public static final int REFRESH_MANIFEST = 0x00000010;
    public static final int SYNCING = 0x00000002;
    public static final int SYNCING_AFTER_REFRESHMANIFEST = 0x00000004;
    public static final int SUCCESS = 0x00000001;       //使用最新的完整的组件
    public static final int SYNCING_AND_EXISTOLDVERSION = 0x00000200;  //如果同步未完成，并且有旧的版本，至少使用一份。
    public static final int ERROR_MISS_PAGE		= 0x00000008;
    public static final int ERROR_REFRESH_MANIFEST_FAILED = 0x00000080;
    public static final int ERROR_SYNCING_SERVER_ERROR = 0x00000020;
    public static final int ERROR_SYNCING_SERVER_COMPUNEXIST = 0x00000040;
    public static final int ERROR_SYNCING_FAIL_UNKNOWN = 0x00000100;
    public static final int ERROR_SYNCING_FAIL_DOWNLOAD = 0x00000400;	// 下载失败
    public static final int ERROR_SYNCING_FAIL_DOWNLOAD_NOSPACE = 0x00000800;	// 下载时空间不足
    public static final int ERROR_SYNCING_FAIL_ASSEMBLE = 0x00001000;	// 装配失败
    public static final int ERROR_SYNCING_FAIL_ASSEMBLE_NOSPACE = 0x00002000;	// 装配时空间不足
    public static final int ERROR_SYNCING_FAIL_AND_RETRY = 0x00004000;
    public static final int ERROR_SYNCING_EXISTOLDVERSION = 0x00008000;

    /**
     * Taken from the singleton when the loader is created; some paths below call
     * CompManager.getInstance() directly instead, which returns the same manager.
     */
    private CompManager compManager = CompManager.getInstance();
    /**
     * Recreated on every load call and always bound to the main looper; the download listeners
     * post their callbacks through it so they arrive on the UI thread.
     */
    private Handler handler;	// 主线程handler




    /**
     * The callback may fire several times for one load, for example SYNCING, then progress
     * updates, then a final SUCCESS or error. It may also fire SYNCING_AND_EXISTOLDVERSION early
     * and a later result after the download. Empty compId or compPage throws
     * IllegalArgumentException.
     */
    public void load(final String compId, final String compPage, final LoadingStateCallback callback) {
        handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(compPage)) {
            // 非法的参数
            throw new IllegalArgumentException("compid or comppage is null");
        }

        // In debug mode a registered debug component wins outright: whatever getPage returns is
        // reported as SUCCESS without validation, and no sync starts.
        if(HybridEnv.isDebug()) {
            Component debugComp = compManager.queryDebugComp(compId);
            if(debugComp != null) {
                callback.onCallback(debugComp, debugComp.getPage(compPage), SUCCESS, -1, -1, -1);
                return;
            }
        }

        // Three views of the same id: the installed copy, the latest entry known from the server,
        // and a preset copy; each may be null.
        Component component = compManager.queryComp(compId); // 本地存在的
        Component serverComp = compManager.queryServerComp(compId); // server端最新组件
        Component presetComp = compManager.queryPresetComp(compId);
        CompPage compPageObj = null;

        // The fallback pair is set only when a valid older installed version has already been
        // handed to the caller; it travels into the sync calls so a failure can return that copy
        // again.
        Component callbackCompOnFail = null; //失败回调存在的comp
        CompPage callbackCompPageOnFail = null;
        // 先检测组件是否被打开过
        if(compManager.isActive(compId))  {
            Log.i(TAG, "组件已经打开过!");
            component = compManager.queryActiveComp(compId);
            compPageObj = component.getPage(compPage);
            if(compPageObj == null) {
                Log.i(TAG, "page 页面丢失!");
                callback.onCallback(component, compPageObj, ERROR_MISS_PAGE, -1, -1, -1);
                return;
            } else if(compPageObj.validate() && component.validate()) {
                //组件存在，打开过，那么直接返回
                Log.i(TAG, "page 页面存在直接进入！");
                callback.onCallback(component, compPageObj, SUCCESS, -1, -1, -1);
                return;
            } else {
                //文件损坏了，删除这个组件去同步
                Log.i(TAG, "page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
                // The corrupted copy is removed and execution falls through to the server sync at
                // the end of load, with no fallback copy.
                compManager.removeComp(compId);
                callbackCompOnFail = null;
                callbackCompPageOnFail = null;
            }
        } else {

            // The server entry is not equal to the installed one, or nothing is installed. A
            // missing install or a forced server version means the caller gets a SYNCING notice
            // with zeroed progress, and no old version is offered.
            if (serverComp != null && !serverComp.equals(component)) {
                //没打开过
                if(component == null || serverComp.isforce()) {
                    //组件还没不存在，或者必须要重新下载
                    callback.onCallback(null, null, SYNCING, 0, 0, 0);
                    callbackCompOnFail = null;
                    callbackCompPageOnFail = null;
                } else {
                    //存在和 serverComp 不同的版本组件,直接返回上个版本组件
                    compPageObj = component.getPage(compPage);
                    // The old version lacks the requested page, so it cannot serve as a fallback;
                    // the caller is told a sync is starting.
                    if(compPageObj == null) {
                        callback.onCallback(null, null, SYNCING, 0, 0, 0);
                        callbackCompOnFail = null;
                        callbackCompPageOnFail = null;
                        component = null;
                    } else {
                        if(component.validate() && compPageObj.validate()) {
                            Log.i(TAG, "有历史版本可以直接进入历史版本!");
                            // The caller can show the old page right away while the download runs;
                            // a later callback brings SUCCESS or, on failure,
                            // ERROR_SYNCING_EXISTOLDVERSION with this same pair.
                            callback.onCallback(component, compPageObj, SYNCING_AND_EXISTOLDVERSION, 0, 0 , 0);
                            callbackCompOnFail = component;
                            callbackCompPageOnFail = compPageObj;
                        } else {
                            //需要重新下载
                            component = null;
                            callbackCompOnFail = null;
                            callbackCompPageOnFail = null;
                        }
                    }
                }
            } else {
                // Reached when the server entry equals the installed copy or the server entry is
                // unknown. The do-while(false) lets break skip to the server sync at the end of
                // load.
                if(component != null) {
                    //组件没有打开过且没有正在同步操作
                    do {
                        Log.i(TAG, "组件没有打开过且没有正在同步操作!");
                        compPageObj = component.getPage(compPage);
                        if(compPageObj == null) {
                            // 组件本地存在，page丢失，删除组件包重新下载
                            Log.i(TAG, "组件没有打开过 组件本地存在，page丢失,删除组件包重新下载");
                            // A page missing from an installed but not yet active component leads
                            // to removal and a full re-download.
                            compManager.removeComp(compId);
                            break;
                        } else {
                            boolean isValid = compPageObj.validate() && component.validate();
                            if(isValid) {
                                if(HybridEnv.isDebug()) {
                                    Log.i(TAG, "组件本地存在，直接进入组件" + compPageObj.getInstaledlFileUrl());
                                }
                                // Activating here sends the next load for this id through the
                                // active branch above.
                                compManager.activeComp(compId);
                                callback.onCallback(component, compPageObj, SUCCESS, -1, -1, -1);
                                return;
                            } else {
                                //文件损坏了，删除这个组件去同步
                                Log.i(TAG, "page或者comp 文件损坏了，删除本地组件，重新下载组件包！");
                                compManager.removeComp(compId);
                                break;
                            }
                        }
                    } while (false);
                } else if(presetComp != null) {
                    //预制的组件
                    CompManager.getInstance().presetComp(compId, new CompSynchronizer.SyncListener() {
                        @Override
                        public void onSyncProgressChanged(String compId, int progress, long bytePerSeconds, long totalBytes)
                        {

                        }

                        // After installing the preset, the installed copy is re-read. A valid page
                        // activates it and ends the load; any failure falls back to a server sync
                        // with no fallback copy.
                        @Override
                        public void onSyncComplete ( String compId, boolean isSuccess, SyncResult syncResult)
                        {
                            if(isSuccess) {
                                Component preSetComponent = compManager.queryComp(compId);
                                if(preSetComponent != null) {
                                    CompPage compPage1 = preSetComponent.getPage(compPage);
                                    if(compPage1 != null && compPage1.validate()) {
                                        compManager.activeComp(compId);
                                        callback.onCallback(preSetComponent, compPage1, SUCCESS, -1, -1, -1);
                                        return;
                                    }
                                }
                            }
                            syncServerComp(compId, compPage, callback, null, null);
                        }
                    });
                    // The preset listener finishes the load itself; without this return a second,
                    // parallel server sync would start below.
                    return;
                }

            }
        }

        // Reached when no valid local page was returned: a corrupted active copy was removed, the
        // server version differs, or the installed copy was removed.
        syncServerComp(compId,compPage, callback, callbackCompOnFail, callbackCompPageOnFail);
    }

    /**
     * When the server entry for compId is unknown, the manifest is refreshed first. On success the
     * caller receives SYNCING_AFTER_REFRESHMANIFEST and the download proceeds; on failure it
     * receives the valid fallback pair or ERROR_REFRESH_MANIFEST_FAILED.
     */
    private void syncServerComp(final String compId, final String compPage, final LoadingStateCallback callback, final Component callbackCompOnFail, final CompPage callbackCompPageOnFail) {

        Component serverComp = CompManager.getInstance().queryServerComp(compId);

        if(serverComp == null) {
            HybridAPI.refresh(new RefreshResultListener() {
                @Override
                public void onRefreshSuccess(List<Component> comps) {
                    // Updating the manager's server list lets synchronizerComp find the entry; if
                    // the refreshed list still lacks it, that method reports
                    // ERROR_SYNCING_SERVER_ERROR.
                    CompManager.getInstance().refreshComp(comps);
                    callback.onCallback(null, null, SYNCING_AFTER_REFRESHMANIFEST, 0 , 0 , 0);
                    synchronizerComp(compId, compPage, callback, callbackCompOnFail, callbackCompPageOnFail);
                }

                @Override
                public void onRefreshFail(int errCode, String errMessage) {
                    Log.i(TAG, "同步失败了");
                    // The fallback is re-validated at failure time, so files that went bad during
                    // the refresh are not handed back.
                    if(callbackCompOnFail != null && callbackCompPageOnFail != null && callbackCompOnFail.validate() && callbackCompPageOnFail.validate()) //存在就的文件可以使用
                    {
                        callback.onCallback(callbackCompOnFail, callbackCompPageOnFail, ERROR_SYNCING_EXISTOLDVERSION
                                , -1, -1, -1);
                    } else {
                        callback.onCallback(null, null, ERROR_REFRESH_MANIFEST_FAILED, -1, -1, -1);
                    }
                }
            });
        } else {
            synchronizerComp(compId, compPage, callback, callbackCompOnFail, callbackCompPageOnFail);
        }
    }

    private void synchronizerComp(final String compId, final String compPage, final LoadingStateCallback callback, final Component callbackCompOnFail, final CompPage callbackCompPageOnFail) {
        // The entry is queried again because a manifest refresh may have just supplied it.
        Component serverComp = CompManager.getInstance().queryServerComp(compId);

        if(serverComp == null) {
            callback.onCallback(null, null, ERROR_SYNCING_SERVER_ERROR, -1, -1, -1);
            return;
        }
        CompSyncExecutor.getInstance().download(serverComp, new CompSynchronizer.SyncListener() {
            @Override
            public void onSyncProgressChanged(final String compId, final int progress,  final long bytePerSeconds,final long totalBytes)
            {
                Log.i(TAG, "compId: " + compId + " 进度同步: progress:" + progress + " totalBytes:" + totalBytes);
                // Progress arrives from the sync machinery and is forwarded to the caller on the
                // main thread as SYNCING with the real byte figures.
                ThreadUtils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run ( )
                    {
                        callback.onCallback(null, null, SYNCING, progress, bytePerSeconds, totalBytes);
                    }
                }, handler);

            }

            @Override
            public void onSyncComplete(final String compId, final boolean isSuccess, final SyncResult syncResult) {
                if(isSuccess) {
                    // Success is confirmed against the installed copy, not the sync flag alone; a
                    // missing component or page becomes an error code.
                    final Component comp = compManager.queryComp(compId);
                    if(comp == null) {
                        Log.i(TAG, "同步完成,返回成功，但未找到组件包");
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCallback(null, null, ERROR_SYNCING_FAIL_UNKNOWN, -1, -1, -1);
                            }
                        }, handler);
                    } else {
                        final CompPage page = comp.getPage(compPage);
                        if(page == null) {
                            Log.i(TAG, "同步完成,page 丢失");
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCallback(null, null, ERROR_MISS_PAGE, -1, -1, -1);
                                }
                            }, handler);
                        } else {
                            Log.i(TAG, "同步完成,page 正常");
                            // Activation happens before the UI post, so a load issued meanwhile
                            // already takes the active branch.
                            compManager.activeComp(compId);
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCallback(comp, page, SUCCESS, -1, -1, -1);
                                }
                            }, handler);
                        }
                    }
                } else {
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Sync states map to result codes: 2 gives
                            // ERROR_SYNCING_FAIL_DOWNLOAD, 3 gives ERROR_SYNCING_FAIL_AND_RETRY, 4
                            // and 5 both give ERROR_SYNCING_FAIL_ASSEMBLE, 6 gives
                            // ERROR_SYNCING_SERVER_COMPUNEXIST, 7 gives
                            // ERROR_SYNCING_SERVER_ERROR, and any other state keeps
                            // ERROR_SYNCING_FAIL_UNKNOWN.
                            int resultCode = ERROR_SYNCING_FAIL_UNKNOWN;
                            switch (syncResult.getSyncState()
                                    )
                            {
                                case 2:
                                    resultCode = ERROR_SYNCING_FAIL_DOWNLOAD;
                                    break;
                                case 3:
                                    resultCode = ERROR_SYNCING_FAIL_AND_RETRY;
                                    Log.i(TAG, "同步失败了，准备重试");
                                    break;
                                case 4:
                                case 5:
                                    resultCode = ERROR_SYNCING_FAIL_ASSEMBLE;
                                    Log.i(TAG, "同步失败了");
                                    break;
                                case 6:
                                    resultCode = ERROR_SYNCING_SERVER_COMPUNEXIST;
                                    break;
                                case 7:
                                    resultCode = ERROR_SYNCING_SERVER_ERROR;
                                    break;
                                default:
                                    Log.i(TAG, "同步失败了 default");
                                    break;
                            }

                            // A retry result is never replaced by the old copy. For state 2 with a
                            // valid fallback pair, the caller gets ERROR_SYNCING_EXISTOLDVERSION
                            // plus the old component instead of ERROR_SYNCING_FAIL_DOWNLOAD.
                            if(resultCode != ERROR_SYNCING_FAIL_AND_RETRY && callbackCompOnFail != null && callbackCompPageOnFail != null && callbackCompOnFail.validate() && callbackCompPageOnFail.validate()) //存在就的文件可以使用
                            {
                                callback.onCallback(callbackCompOnFail, callbackCompPageOnFail, ERROR_SYNCING_EXISTOLDVERSION
                                        , -1, -1, -1);
                            } else {
                                callback.onCallback(null, null, resultCode, -1, -1, -1);
                            }
                        }
                    }, handler);
                }
            }
        }, true);
    }

    /**
     * Has no members or retention setting; it only marks the state parameter of
     * LoadingStateCallback.
     */
    public @interface  LoaderState {
    }

    /**
     * Splits outcomes into separate methods for success, error, progress, and syncing while an old
     * version is usable.
     */
    public interface ResultCallback {

        public void onSuccess(Component comp, CompPage page, boolean isDebug);

        public void onError(int errorCode, String errorMessage);

        public void onSyncing(int progress, long bytePerSeconds, long totalBytes);

        public void onSyncingAndExistOldComp(Component comp, CompPage page, int progress, long bytePerSeconds, long totalBytes);
    }

    /**
     * Progress fields are 0, 0, 0 on the first SYNCING notices, carry real values on download
     * progress, and are -1 on final results.
     */
    public interface LoadingStateCallback {
        public void onCallback(final Component comp, final CompPage page, @LoaderState final int state, final int progress, final long bytePerSeconds, final long totalBytes);
    }


}
