/*
 * Brings a component to the given version by downloading its package, checking the MD5 and passing
 * it to CompManager for assembly. A local copy is used when it is already current or valid.
 * Download and MD5 check are retried up to three times, but assembly is attempted only once.
 * Progress from the Downloader is forwarded to the sync listener. The outcome is reported to the
 * listener and uploaded through LogUploader with flags for each stage and, on failure, the
 * collected error text.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.compmanager.CompSynchronizer;
import com.ximalaya.ting.android.hybridview.compmanager.repository.CompPersistenceException;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.log.LogUploader;
import com.ximalaya.ting.android.hybridview.utils.FileUtils;
import com.ximalaya.ting.android.hybridview.utils.MD5Tool;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理下载+校验+组装+校验流程
 */
public class CompDownloadCall extends CompBaseCall<Component> implements Downloader.DownloadProgressListener {

    public CompDownloadCall(Component comp, CompSynchronizer.SyncListener listener, int flag) {
        super(comp, listener, flag);
    }

    @Override
    public Boolean call() throws Exception {
        long start = System.currentTimeMillis();
        File componentDir = new File(component.getInstallDir());
        // downSuc starts true because the two early exits return it as success without downloading
        // anything.
        boolean downSuc = true, verifySuc = false, assembleSuc = true;
        CompManager dac = CompManager.getInstance();
        Component active = dac.queryComp(component.getID());
        // Work is needed when nothing is registered, the registered copy fails validation, or it
        // differs from this component without being newer. Otherwise the code falls through to the
        // SyncResult(0) report at the end.
        if (active == null || !active.validate() || (!active.equals(component) && !active.isNewerThan(component))) {
            // If this version's files are already on disk and valid, only the local config is
            // saved and no download happens.
            if (component.validate() && componentDir.exists()) {
                // 组件目录已存在且有效, 更新一下配置文件
                dac.saveCompToLocal(component);
                if (syncListener != null) {
                    syncListener.onSyncComplete(component.getID(), true, new SyncResult(0));
                }
                return downSuc;
            }

            Downloader downloader = new Downloader();
            File file = null;
            int retry = 3;
            StringBuilder sb = null;
            long fileLength = -1;
            while (retry > 0) {
                // A file from a failed earlier attempt is deleted before retrying, so at most one
                // download sits on disk.
                if (file != null) {
                    FileUtils.deleteFile(file);
                    file = null;
                }
                // A fresh buffer each round means the uploaded note describes only the last
                // attempt.
                sb = new StringBuilder();
                // 下载
                try {
                    file = downloader.download(component, this);
                    // checkMD5 exceptions are caught below and appended to the note, so one bad
                    // attempt does not abort the loop.
                    verifySuc = checkMD5(component, file);
                    if (!verifySuc) {
                        sb.append("invalid md5！！！");
                    }
                } catch (Exception e) {
                    sb.append(e.getMessage());
                    sb.append("\n");
                    sb.append(Log.getStackTraceString(e));
                    Log.e(HybridView.TAG, e.getMessage(), e);
                }

                downSuc = file != null;
                // A size of -1 is uploaded when no file was obtained.
                fileLength = file == null ? -1 : file.length();
                if (downSuc && verifySuc) {
                    // 组装, 组装失败不再重试
                    try {
                        assembleSuc = CompManager.getInstance().assemblerComponent(file, component);
                        break;
                    } catch (AssemblerException e) {
                        sb.append(e.getMessage());
                        sb.append("\n");
                        sb.append(Log.getStackTraceString(e));
                    } catch (CompPersistenceException e) {
                        AssemblerException ae = new AssemblerException(112);
                        sb.append(e.getMessage());
                        sb.append("\n");
                        sb.append(Log.getStackTraceString(e));
                    } catch (IOException e) {
                        AssemblerException ae = new AssemblerException(110);
                        sb.append(e.getMessage());
                        sb.append("\n");
                        sb.append(Log.getStackTraceString(e));
                    } catch (Exception e) {
                        AssemblerException ae = new AssemblerException(110);
                        sb.append(e.getMessage());
                        sb.append("\n");
                        sb.append(Log.getStackTraceString(e));
                    }
                    assembleSuc = false;
                    break;
                } else {
                    // An MD5 mismatch lands here. If the third attempt also mismatches, the loop
                    // ends with downSuc true and assembleSuc false, so the result is
                    // SyncResult(4).
                    assembleSuc = false;
                }
                retry--;
            }

            boolean suc = downSuc && verifySuc && assembleSuc;
            if (file != null) {
                FileUtils.deleteFile(file);
            }

            // 上报log
            long end = System.currentTimeMillis();
            // Codes: 1 is full success, 2 is no file downloaded, 4 is a failed or unreached
            // assembly and 5 is anything else. Download failure is checked before assembly.
            SyncResult syncResult = suc ? new SyncResult(1) :
                    !downSuc ? new SyncResult(2) :
                            !assembleSuc ? new SyncResult(4) :
                                    new SyncResult(5);
            if (syncListener != null) {
                syncListener.onSyncComplete(component.getID(), suc, syncResult);
            }
            // 上报
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("compid", component.getID());
            params.put("compv", component.getVersion());
            params.put("compurl", component.getUrl());
            params.put("size", fileLength);
            params.put("downsuc", downSuc);
            params.put("verifysuc", verifySuc);
            params.put("assemblesuc", assembleSuc);
            params.put("suc", suc);
            params.put("runloop", end - start);
            params.put("jsv", HybridAPI.jsVersion());
            if (!suc)
                params.put("note", sb.toString());
            LogUploader.getInstance().sendCompDown(component.getUrl(), params);
            return suc;
        }
        if (syncListener != null) {
            syncListener.onSyncComplete(component.getID(), true, new SyncResult(0));
        }
        return downSuc;
    }

    @Override
    public void onProgressChanged(int progress, long total, long size) {
        if (syncListener != null) {
            syncListener.onSyncProgressChanged(component.getID(), progress, total, size);
        }
    }

    /**
     * 校验文件，通过md5验证文件,返回true为有效文件
     */
    protected boolean checkMD5(Component component, File file) throws Exception {
        // Returns true only for a non-empty file whose MD5 equals the component's expected value.
        // A zero-length file or an empty expected MD5 gives false, and a null digest throws.
        if (file == null || component == null) {
            throw new IllegalArgumentException();
        }

        boolean result = false;
        if (file.length() > 0) {
            if (!TextUtils.isEmpty(component.getMD5())) {
                String md5 = MD5Tool.md5(file);
                if (md5 != null) {
                    result = component.getMD5().equals(md5);
                    if (!result) {
                        Log.e(HybridView.TAG, "[down] fail to match " + component.getID() + " md5, " + md5 + " / "
                                + component.getMD5());
                    }
                } else {
                    throw new Exception("fail to verify file:" + file.getAbsolutePath());
                }
            }
        }
        return result;
    }
}
