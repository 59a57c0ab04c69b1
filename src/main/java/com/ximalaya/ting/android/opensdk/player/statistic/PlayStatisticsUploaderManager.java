/*
 * Keeps a list of live play-statistic uploaders, saves it as JSON in per-process
 * SharedPreferences, and replays saved entries later through restoreUploaderInBackground.
 * newUploader asks each registered factory in turn, gives the first non-null uploader this manager
 * as event listener, and adds it to the list on a background HandlerThread, where every add or
 * remove rewrites the saved snapshot. While the list is non-empty and audio or video is flagged as
 * playing, a delayed message rewrites the snapshot every five seconds. When an uploader reports
 * its upload through onUploadInvoke, it is removed on the same thread. Nothing is saved or
 * restored until init supplies a Context, and factories must be added before newUploader or
 * restore can produce anything.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlayStatisticsUploaderManager implements Handler.Callback, IPlayStatisticsUploaderFactory, IUploaderEventListener {
    private static final String TAG = "PlayStatisticsUploaderManager";
    private static PlayStatisticsUploaderManager mInstance;
    /**
     * Changed only inside runnables posted to mHandler, so adds, removes and serialisation run one
     * after another on the background thread.
     */
    private List<IXmPlayStatisticUploader> mUploaders = new ArrayList<>();
    /**
     * Together with mIsAudioPlaying, decides in scheduleNextUpdate whether the five-second refresh
     * is armed; at least one must be true.
     */
    private volatile boolean mIsVideoPlaying = false;
    private volatile boolean mIsAudioPlaying = false;
    /**
     * When the referenced Context has been cleared, updateUploader and restoreUploader return
     * without touching preferences.
     */
    private WeakReference<Context> mContextRef;
    /**
     * getPrefFileName appends the cached process name, so each process reads and writes its own
     * preference file.
     */
    private static final String PREF_FILE_NAME = "uploaders_";
    private static final String PREF_KEY_NAME = "uploaders";
    /**
     * Searched in insertion order; the first factory that returns a non-null uploader wins, for
     * both newUploader and restoreUploader.
     */
    private List<IPlayStatisticsUploaderFactory> mFactoryList = new ArrayList<>();
    private Handler mHandler;
    private HandlerThread mHandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_BACKGROUND);

    private static final int MSG_DO_UPDATE = 1;

    public static PlayStatisticsUploaderManager getInstance() {
        if (mInstance == null) {
            synchronized (PlayStatisticsUploaderManager.class) {
                if (mInstance == null) {
                    mInstance = new PlayStatisticsUploaderManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The thread is started before the Handler is built because getLooper needs a running thread;
     * passing this as callback routes MSG_DO_UPDATE to handleMessage.
     */
    private PlayStatisticsUploaderManager() {
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), this);
    }

    /**
     * Returns the uploader at once but adds it to the list later on the handler thread, so it may
     * be returned before it appears in the saved JSON; returns null when no factory accepts the
     * type.
     */
    @Override
    public IXmPlayStatisticUploader newUploader(final int uploaderType, final Object data) {
        Logger.i(TAG, "newUploader invoked, uploaderType: " + uploaderType);

        for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
            final IXmPlayStatisticUploader uploader = factory.newUploader(uploaderType, data);
            if (uploader != null) {
                Logger.i(TAG, "uploader is not null");

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Logger.i(TAG, "run in newUploader invoked, uploaderType: " + uploaderType);

                        uploader.setUploaderType(uploaderType);
                        mUploaders.add(uploader);
                        updateUploader();
                    }
                });
                uploader.setEventListener(this);
                return uploader;
            } else {
                Logger.i(TAG, "uploader is null");
            }
        }
        return null;
    }

    public void addUploaderFactory(IPlayStatisticsUploaderFactory factory) {
        if (factory == null) {
            return;
        }
        // Each added factory receives the manager's own background thread.
        factory.setHandlerThread(mHandlerThread);
        mFactoryList.add(factory);
    }

    @Override
    public void setHandlerThread(HandlerThread handlerThread) {
        for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
            factory.setHandlerThread(handlerThread);
        }
    }

    /**
     * quitSafely (API 18 and later) lets messages already due, such as queued add and remove
     * runnables, run before stopping; quit discards all pending messages.
     */
    private void doRelease() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }
    }

    /**
     * After this, getInstance builds a new manager with a new thread and an empty list; the old
     * thread stops.
     */
    public static void release() {
        Logger.i(TAG, "release invoked");
        if (mInstance == null) {
            return;
        }
        mInstance.doRelease();
        mInstance = null;
    }

    /**
     * Called by an uploader once it has uploaded; removing it here keeps the saved snapshot from
     * replaying it on the next restore.
     */
    @Override
    public void onUploadInvoke(final IXmPlayStatisticUploader uploader) {
        Logger.i(TAG, "onUploadInvoke invoked");

        asyncRemoveUploader(uploader);
    }

    public void asyncRemoveUploader(final IXmPlayStatisticUploader uploader) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mUploaders.remove(uploader);
                updateUploader();
            }
        });
    }


    /**
     * Supplying the Context is what allows updateUploader and restoreUploader to work; it also
     * arms the refresh when uploaders exist and playback is flagged.
     */
    public void init(Context context) {
        mContextRef = new WeakReference<>(context);
        scheduleNextUpdate();
    }

    /**
     * Removing any queued message first keeps at most one refresh pending; for example, two calls
     * 2 s apart give one update 5 s after the second. Because updateUploader calls this again, the
     * refresh repeats until the list empties or both flags are false.
     */
    private void scheduleNextUpdate() {
        if (mUploaders.size() > 0) {
            if (mIsVideoPlaying || mIsAudioPlaying) {
                mHandler.removeMessages(MSG_DO_UPDATE);
                mHandler.sendEmptyMessageDelayed(MSG_DO_UPDATE, 5 * 1000);
            }
        }
    }

    /**
     * Posted to the handler thread so the restore is ordered with queued adds and removes.
     */
    public void restoreUploaderInBackground() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                restoreUploader();
            }
        });
    }

    private String getPrefFileName(Context context) {
        return PREF_FILE_NAME + ProcessUtils.getCachedProcessName(context);
    }

    /**
     * Each saved element must hold "uploaderType" and "xmPlayRecord" keys; every accepted entry is
     * rebuilt through the factories and uploaded at once, and the stored string is then blanked so
     * entries are not replayed twice.
     */
    private void restoreUploader() {
        if (mContextRef == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(getPrefFileName(context),
                Context.MODE_PRIVATE);
        String xmPlayRecords = pref.getString(PREF_KEY_NAME, "");
        if (TextUtils.isEmpty(xmPlayRecords)) {
            return;
        }
        // A malformed entry ends the loop early, yet the preference is still blanked below.
        try {
            JSONArray jsonArray = new JSONArray(xmPlayRecords);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                int uploaderType = jsonObject.getInt("uploaderType");
                // uploaders of type 7 are not restored
                if (uploaderType == 7) {
                    continue;
                }
                String xmPlayRecordStr = jsonObject.getString("xmPlayRecord");
                Gson gson = new Gson();
                XmPlayRecord record = gson.fromJson(xmPlayRecordStr, XmPlayRecord.class);
                IXmPlayStatisticUploader uploader = null;
                for (IPlayStatisticsUploaderFactory factory : mFactoryList) {
                    // Restored uploaders are neither added to mUploaders nor given this manager as
                    // listener.
                    uploader = factory.newUploader(uploaderType, record);
                    if (uploader != null) {
                        break;
                    }
                }
                if (uploader != null) {
                    uploader.upload();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pref.edit().putString(PREF_KEY_NAME, "").apply();
    }

    /**
     * Gson serialises every uploader in the list by reflection, so the stored JSON depends on the
     * uploader classes' fields; an empty list writes "[]".
     */
    private void updateUploader() {
        if (mContextRef == null) {
            return;
        }
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }

        SharedPreferences pref = null;
        try {
            pref = context.getSharedPreferences(getPrefFileName(context), Context.MODE_PRIVATE);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String record = null;
        try {
            Gson gson = new Gson();
            record = gson.toJson(mUploaders);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.i(TAG, record);
        // A serialisation failure skips both the write and the rescheduling, so the periodic
        // refresh stops until another update runs.
        if (record == null) {
            return;
        }
        pref.edit().putString(PREF_KEY_NAME, record).apply();
        scheduleNextUpdate();
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case MSG_DO_UPDATE:
                updateUploader();
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Turning a flag off does not cancel a pending message, but once both flags are false the next
     * updateUploader does not reschedule.
     */
    public void setIsVideoPlaying(boolean isVideoPlaying) {
        mIsVideoPlaying = isVideoPlaying;
        scheduleNextUpdate();
    }

    public void setIsAudioPlaying(boolean isAudioPlaying) {
        mIsAudioPlaying = isAudioPlaying;
        scheduleNextUpdate();
    }

}
