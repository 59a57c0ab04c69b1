/*
 * Wraps a cross-process player interface so that calls made on the Android main thread do not wait
 * on slow remote work. Each IXmPlayer method builds a small invoke object that names the method
 * and forwards to mOptAidl, then passes it to one of two dispatchers. The void dispatcher queues
 * main-thread calls on one worker thread and returns at once. The value dispatcher submits to that
 * same queue and waits up to tryLockTime milliseconds, calling the delegate directly if its task
 * never started. Calls from any other thread go straight to the delegate, and both dispatchers
 * share the worker queue, lastMethodName and the optional recorder.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.app.Notification;
import android.os.IBinder;
import android.os.Looper;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

public class IXmPlayerOptimizationImplNew implements IXmPlayer {
    /**
     * 单线程执行主线程发起的Aidl调用
     */
    private ExecutorService mExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            // Every worker thread this factory creates carries the fixed name
            // aidl_optimization_single.
            return new Thread(r, "aidl_optimization_single");
        }
    });

    /**
     * 最近一次在队列中执行的方法名
     */
    private String lastMethodName;

    /**
     * 主进程代理的子进程IXmPlayer接口
     */
    private IXmPlayer mOptAidl;
    /**
     * 尝试获取子进程IXmPlayer超时时长（毫秒）
     */
    private int tryLockTime;
    /**
     * 记录Aidl方法使用情况
     */
    private IAidlRecordNew mAidlRecord;


    /**
     * Stores the delegate, the timeout and the recorder. The timeout is checked after it is
     * assigned, so a call such as new IXmPlayerOptimizationImplNew(p, 0, null) throws
     * IllegalArgumentException and returns no instance. A null aidl is accepted: void calls then
     * do nothing, value calls throw RemoteException, and asBinder returns null.
     */
    public IXmPlayerOptimizationImplNew(IXmPlayer aidl, int tryLockTimes, IAidlRecordNew aidlMethodRecord) {
        mOptAidl = aidl;
        tryLockTime = tryLockTimes;
        if (tryLockTime <= 0) {
            throw new IllegalArgumentException("tryLockTime 需要大于0");
        }
        this.mAidlRecord = aidlMethodRecord;
    }

    public IXmPlayerOptimizationImplNew(IXmPlayer aidl) {
        // Defaults to a 3000 ms wait for value-returning main-thread calls and no runtime
        // recorder.
        this(aidl, 3000, null);
    }

    /**
     * 处理Aidl调用方法
     */
    public interface IMethodInvokeBase {
        String methodName();
    }

    /**
     * 调用无返回值的IXmPlayer方法
     */
    public interface IReturnVoidMethodInvoke extends IMethodInvokeBase {
        void voidMethodInvoke() throws RemoteException;
    }

    /**
     * 调用有返回值的IXmPlayer方法
     */
    public interface IReturnObjectMethodInvoke extends IMethodInvokeBase {
        Object objectMethodInvoke() throws RemoteException;
    }

    /**
     * 主线程调用时放入单线程队列异步执行，其他线程直接调用
     */
    public void createReturnVoidOptMethod(final IReturnVoidMethodInvoke invoke) throws RemoteException {
        // With no delegate the call is dropped silently, unlike the value dispatcher, which throws
        // RemoteException in the same case.
        if (mOptAidl == null) {
            return;
        }
        // Looper identity picks the path, so a background thread that has its own Looper still
        // takes the direct branch below.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            // Queued path: the caller returns before the remote call runs. A RemoteException or
            // any other exception is only printed on the worker and never reaches the caller.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Checked again at the moment the task actually runs on the worker.
                    if (mOptAidl == null) {
                        return;
                    }
                    try {
                        long curTime = System.currentTimeMillis();
                        // Set before invoking, so that if this call hangs, a main-thread value
                        // call that times out behind it reports this name.
                        lastMethodName = invoke.methodName();
                        invoke.voidMethodInvoke();
                        if(mAidlRecord != null) {
                            // Elapsed time covers only the remote call, not the time spent waiting
                            // in the queue. For example, a call queued at t=0 that starts at t=400
                            // and ends at t=450 is recorded as 50 ms.
                            mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-curTime);
                        }
                    } catch (Exception e) {
                        // Catches Exception, so runtime failures in the delegate also stop here
                        // instead of escaping the task.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Direct path: runs on the caller's thread and leaves lastMethodName unchanged.
            long curTime = System.currentTimeMillis();
            // A RemoteException here propagates to the caller and skips the runtime record below.
            invoke.voidMethodInvoke();
            if(mAidlRecord != null) {
                mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-curTime);
            }
        }
    }

    /**
     * 主线程调用时提交到单线程队列执行，等待超过{@link #tryLockTime}时：
     * 若任务尚未开始则取消并直接调用，否则继续等待任务结果。其他线程直接调用。
     */
    public Object createReturnObjectOptMethod(final IReturnObjectMethodInvoke invoke) throws RemoteException {
        // A value cannot be produced without a delegate, so this throws rather than returning
        // null.
        if (mOptAidl == null) {
            throw new RemoteException("代理方法必须传递进来");
        }
        // Off the main thread the call goes straight to the delegate without touching the queue or
        // lastMethodName.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            long curTime = System.currentTimeMillis();
            Object result = null;
            // A RemoteException propagates directly, and the runtime is recorded only when the
            // call succeeds.
            result = invoke.objectMethodInvoke();
            if(mAidlRecord != null) {
                mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-curTime);
            }
            return result;
        }
        Future<Object> future = null;
        // The task sets this as its first action. The failure handler reads it to tell a task
        // still waiting in the queue from one that has already started.
        final AtomicBoolean isRun = new AtomicBoolean(false);
        try {
            // Uses the same single-thread queue as void calls, so this task waits behind every
            // earlier queued call, including fire-and-forget ones.
            future = mExecutorService.submit(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    // Set before lastMethodName and the invoke, so once it reads true the remote
                    // call has started or is about to start.
                    isRun.set(true);
                    long runStartTime = System.currentTimeMillis();
                    try {
                        lastMethodName = invoke.methodName();
                        Object result = invoke.objectMethodInvoke();
                        if(mAidlRecord != null) {
                            mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-runStartTime);
                        }
                        return result;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        return e;
                    }
                }
            });
            // Worked example with the default 3000 ms: if an earlier queued playNext keeps the
            // worker busy for 5000 ms, this get times out at 3000 ms. Control then moves to the
            // catch block with lastMethodName still set to playNext.
            Object result = future.get(tryLockTime, TimeUnit.MILLISECONDS);
            // A RemoteException result is one the task caught. Rethrowing it here gives the caller
            // the same exception a direct call would have raised.
            if (result instanceof RemoteException) {
                // RemoteException is not in the catch list below, so this leaves the method rather
                // than triggering the fallback.
                throw (RemoteException) result;
            }
            return result;
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            if(mAidlRecord != null) {
                // Reports the queued call that started most recently, which may differ from the
                // method being waited on here.
                mAidlRecord.tryLockFailLastMethod(lastMethodName);
            }
            // Task never started, so it is still queued behind others. It is cancelled and the
            // method is invoked directly on the calling thread, which can run it ahead of earlier
            // queued calls.
            if (!isRun.get()) {
                // With false the task is not interrupted; cancelling only stops a still-queued
                // task from running later.
                future.cancel(false);
                long curTime = System.currentTimeMillis();
                // A RemoteException from this direct call propagates to the caller.
                Object result = invoke.objectMethodInvoke();
                if(mAidlRecord != null) {
                    mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-curTime);
                }
                return result;
            }
            // Task already started: its result is awaited without a time limit instead of starting
            // a second, direct call to the same method.
            try {
                // Blocks until the running task finishes, however long that takes.
                Object result = future.get();
                if (result instanceof RemoteException) {
                    throw (RemoteException) result;
                }
                return result;
            } catch (ExecutionException e1) {
                e1.printStackTrace();
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Last step after a failed second wait: the delegate method is invoked once more, this
            // time on the calling thread, and its result or RemoteException goes to the caller.
            long curTime = System.currentTimeMillis();
            Object result = invoke.objectMethodInvoke();
            if(mAidlRecord != null) {
                mAidlRecord.methodRuntime(invoke.methodName(), System.currentTimeMillis()-curTime);
            }
            return result;
        }
    }

    /**
     * Fire-and-forget on the main thread: returns before the remote playPre runs, and a failure
     * there is printed on the worker, not thrown.
     */
    @Override
    public void playPre() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.playPre();
            }

            @Override
            public String methodName() {
                return "playPre";
            }
        });
    }

    /**
     * Queued like playPre. Two quick main-thread calls queue two playNext tasks, which reach the
     * delegate one after the other in call order.
     */
    @Override
    public void playNext() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.playNext();
            }

            @Override
            public String methodName() {
                return "playNext";
            }
        });
    }

    /**
     * The index is an int captured by value at call time, so later changes by the caller cannot
     * affect the queued call.
     */
    @Override
    public void play(final int index) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.play(index);
            }

            @Override
            public String methodName() {
                return "play";
            }
        });
    }

    /**
     * Queued on the main thread. A getCurrIndex made right after on the main thread waits behind
     * it, unless that read times out before starting and falls back to a direct call.
     */
    @Override
    public void setPlayIndex(final int index) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayIndex(index);
            }

            @Override
            public String methodName() {
                return "setPlayIndex";
            }
        });
    }

    /**
     * Off the main thread this calls the delegate synchronously and a RemoteException reaches the
     * caller; on the main thread it is only queued.
     */
    @Override
    public void startPlay() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.startPlay();
            }

            @Override
            public String methodName() {
                return "startPlay";
            }
        });
    }

    /**
     * Follows the queue order, so a pausePlay issued after startPlay on the main thread reaches
     * the delegate after it.
     */
    @Override
    public void pausePlay() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.pausePlay();
            }

            @Override
            public String methodName() {
                return "pausePlay";
            }
        });
    }

    /**
     * Like every void wrapper, this is dropped silently when there is no delegate, because
     * createReturnVoidOptMethod returns early.
     */
    @Override
    public void stopPlay() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.stopPlay();
            }

            @Override
            public String methodName() {
                return "stopPlay";
            }
        });
    }

    /**
     * The position in ms is captured by value. A getPlayCurrPosition issued right after on the
     * main thread waits behind this seek, unless its own wait times out first and it runs
     * directly.
     */
    @Override
    public void seekTo(final int ms) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.seekTo(ms);
            }

            @Override
            public String methodName() {
                return "seekTo";
            }
        });
    }

    /**
     * Value path: on the main thread the caller blocks until the queued task answers, up to
     * tryLockTime, and the cast unboxes the returned Boolean.
     */
    @Override
    public boolean isOnlineSource() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isOnlineSource();
            }

            @Override
            public String methodName() {
                return "isOnlineSource";
            }
        });
    }

    /**
     * Blocks the main thread for at most tryLockTime while earlier queued work drains; once its
     * own task has started, it is waited on without limit.
     */
    @Override
    public boolean hasPreSound() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.hasPreSound();
            }

            @Override
            public String methodName() {
                return "hasPreSound";
            }
        });
    }

    /**
     * Same wait rules as hasPreSound. A RemoteException from the remote side reaches the caller
     * whether the call was queued, direct or a fallback.
     */
    @Override
    public boolean hasNextSound() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.hasNextSound();
            }

            @Override
            public String methodName() {
                return "hasNextSound";
            }
        });
    }

    /**
     * The remote int is boxed by objectMethodInvoke and unboxed by the int cast; the status values
     * themselves come from the delegate.
     */
    @Override
    public int getPlayerStatus() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayerStatus();
            }

            @Override
            public String methodName() {
                return "getPlayerStatus";
            }
        });
    }

    /**
     * On the main thread this reads through the queue, so it reflects earlier queued setPlayIndex
     * or play calls that have already run.
     */
    @Override
    public int getCurrIndex() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurrIndex();
            }

            @Override
            public String methodName() {
                return "getCurrIndex";
            }
        });
    }

    /**
     * Example: from the main thread with an empty queue, the task starts at once and its result
     * normally returns well inside the 3000 ms default wait.
     */
    @Override
    public int getDuration() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getDuration();
            }

            @Override
            public String methodName() {
                return "getDuration";
            }
        });
    }

    /**
     * The runtime recorded under getPlayCurrPosition measures only the remote call, not the time
     * the request waited in the queue.
     */
    @Override
    public int getPlayCurrPosition() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayCurrPosition();
            }

            @Override
            public String methodName() {
                return "getPlayCurrPosition";
            }
        });
    }

    /**
     * Value path. If the wait times out while this task is still queued, the task is cancelled and
     * isPlaying is called directly on the main thread.
     */
    @Override
    public boolean isPlaying() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isPlaying();
            }

            @Override
            public String methodName() {
                return "isPlaying";
            }
        });
    }

    /**
     * Off the main thread the delegate is called directly, and both the queue and lastMethodName
     * are left untouched.
     */
    @Override
    public boolean isAdsActive() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isAdsActive();
            }

            @Override
            public String methodName() {
                return "isAdsActive";
            }
        });
    }

    /**
     * The Track reference is captured, not copied here, so on the queued path changes the caller
     * makes to it before the task runs can be seen by the delegate.
     */
    @Override
    public void updateTrackDownloadUrlInPlayList(final Track track) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateTrackDownloadUrlInPlayList(track);
            }

            @Override
            public String methodName() {
                return "updateTrackDownloadUrlInPlayList";
            }
        });
    }

    /**
     * Returns a value, so unlike updateTrackDownloadUrlInPlayList it goes through the waiting
     * dispatcher and blocks a main-thread caller until the delegate answers or the fallback runs.
     */
    @Override
    public boolean updateTrackInPlayList(final Track track) throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.updateTrackInPlayList(track);
            }

            @Override
            public String methodName() {
                return "updateTrackInPlayList";
            }
        });
    }

    /**
     * The index is forwarded unchanged; bounds handling is left to the delegate, and a null Track
     * passes back through the cast.
     */
    @Override
    public Track getTrack(final int index) throws RemoteException {
        return (Track) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrack(index);
            }

            @Override
            public String methodName() {
                return "getTrack";
            }
        });
    }

    /**
     * A null result from the delegate passes through the Radio cast unchanged.
     */
    @Override
    public Radio getRadio() throws RemoteException {
        return (Radio) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getRadio();
            }

            @Override
            public String methodName() {
                return "getRadio";
            }
        });
    }

    /**
     * Returns the delegate's int through the value dispatcher; on the main thread it may fall back
     * to a direct call after tryLockTime.
     */
    @Override
    public int getPlaySourceType() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlaySourceType();
            }

            @Override
            public String methodName() {
                return "getPlaySourceType";
            }
        });
    }

    /**
     * The mode string is captured and forwarded as it is. A getPlayMode issued afterwards on the
     * main thread is queued behind this call.
     */
    @Override
    public void setPlayMode(final String playMode) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayMode(playMode);
            }

            @Override
            public String methodName() {
                return "setPlayMode";
            }
        });
    }

    /**
     * The String result is cast from Object, and null passes through.
     */
    @Override
    public String getPlayMode() throws RemoteException {
        return (String) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayMode();
            }

            @Override
            public String methodName() {
                return "getPlayMode";
            }
        });
    }

    /**
     * Queued on the main thread; pageSize is captured by value when the method is called.
     */
    @Override
    public void setPageSize(final int pageSize) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPageSize(pageSize);
            }

            @Override
            public String methodName() {
                return "setPageSize";
            }
        });
    }

    /**
     * Both the map and the list are captured by reference. On the queued path the delegate reads
     * them when the task runs, which can be after the caller has returned and changed them.
     */
    @Override
    public void setPlayList(final Map param, final List<Track> list) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayList(param, list);
            }

            @Override
            public String methodName() {
                return "setPlayList";
            }
        });
    }

    /**
     * From the main thread this is queued after any earlier setPlayList there, so it reaches the
     * delegate after that set.
     */
    @Override
    public void addPlayList(final List<Track> list) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.addPlayList(list);
            }

            @Override
            public String methodName() {
                return "addPlayList";
            }
        });
    }

    /**
     * The captured Radio is forwarded when the task runs, and failures on the queued path are only
     * printed.
     */
    @Override
    public void playRadio(final Radio radio) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.playRadio(radio);
            }

            @Override
            public String methodName() {
                return "playRadio";
            }
        });
    }

    /**
     * Casting the Object to List of Track is unchecked, so elements are whatever type the delegate
     * put in the list.
     */
    @Override
    public List<Track> getPlayList(final int pageId) throws RemoteException {
        return (List<Track>) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayList(pageId);
            }

            @Override
            public String methodName() {
                return "getPlayList";
            }
        });
    }

    /**
     * Returns the delegate's raw Map. As with every value call, a RemoteException on any path
     * reaches the caller.
     */
    @Override
    public Map getParam() throws RemoteException {
        return (Map) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getParam();
            }

            @Override
            public String methodName() {
                return "getParam";
            }
        });
    }

    /**
     * On the main thread the size comes through the queue, so it includes earlier queued
     * addPlayList calls that have finished, unless the fallback path runs it ahead of them.
     */
    @Override
    public int getPlayListSize() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayListSize();
            }

            @Override
            public String methodName() {
                return "getPlayListSize";
            }
        });
    }

    /**
     * Fire-and-forget when called on the main thread; synchronous from any other thread.
     */
    @Override
    public void clearPlayCache() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.clearPlayCache();
            }

            @Override
            public String methodName() {
                return "clearPlayCache";
            }
        });
    }

    /**
     * The id is captured by value and the Notification by reference; both reach the delegate when
     * the task runs.
     */
    @Override
    public void setNotification(final int id, final Notification notification) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setNotification(id, notification);
            }

            @Override
            public String methodName() {
                return "setNotification";
            }
        });
    }

    /**
     * The secret string is captured and handed to the delegate. This class does not keep it, and
     * only the method name is sent to the recorder.
     */
    @Override
    public void setAppSecret(final String secret) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setAppSecret(secret);
            }

            @Override
            public String methodName() {
                return "setAppSecret";
            }
        });
    }

    /**
     * On the main thread registration is queued, so events the delegate emits before the task runs
     * do not reach this listener.
     */
    @Override
    public void registePlayerListener(final IXmPlayerEventDispatcher l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registePlayerListener(l);
            }

            @Override
            public String methodName() {
                return "registePlayerListener";
            }
        });
    }

    /**
     * A register followed by an unregister on the main thread reaches the delegate in that order,
     * because both go through the same queue.
     */
    @Override
    public void unregistePlayerListener(final IXmPlayerEventDispatcher l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.unregistePlayerListener(l);
            }

            @Override
            public String methodName() {
                return "unregistePlayerListener";
            }
        });
    }

    /**
     * Same queued registration timing as registePlayerListener.
     */
    @Override
    public void registeAdsListener(final IXmAdsEventDispatcher l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registeAdsListener(l);
            }

            @Override
            public String methodName() {
                return "registeAdsListener";
            }
        });
    }

    /**
     * Ordering against registeAdsListener holds only when both calls come from the main thread; a
     * call from another thread bypasses the queue.
     */
    @Override
    public void unregisteAdsListener(final IXmAdsEventDispatcher l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.unregisteAdsListener(l);
            }

            @Override
            public String methodName() {
                return "unregisteAdsListener";
            }
        });
    }

    /**
     * The dispatcher reference is captured and forwarded unchanged when the task runs.
     */
    @Override
    public void registeCommonBusinessListener(final IXmCommonBusinessDispatcher l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registeCommonBusinessListener(l);
            }

            @Override
            public String methodName() {
                return "registeCommonBusinessListener";
            }
        });
    }

    /**
     * Returns void, so on the main thread it is only queued, and the caller gets no result or
     * exception from it.
     */
    @Override
    public void getNextPlayList() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.getNextPlayList();
            }

            @Override
            public String methodName() {
                return "getNextPlayList";
            }
        });
    }

    /**
     * Same fire-and-forget path as getNextPlayList.
     */
    @Override
    public void getPrePlayList() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.getPrePlayList();
            }

            @Override
            public String methodName() {
                return "getPrePlayList";
            }
        });
    }

    /**
     * The callback is captured by reference and installed on the delegate when the task runs.
     */
    @Override
    public void setPlayListChangeListener(final IXmDataCallback l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayListChangeListener(l);
            }

            @Override
            public String methodName() {
                return "setPlayListChangeListener";
            }
        });
    }

    /**
     * Has a boolean result, so even this state-changing call blocks a main-thread caller through
     * the waiting dispatcher.
     */
    @Override
    public boolean permutePlayList() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.permutePlayList();
            }

            @Override
            public String methodName() {
                return "permutePlayList";
            }
        });
    }

    /**
     * Read through the queue on the main thread, so it reflects an earlier main-thread
     * permutePlayList once that call has completed.
     */
    @Override
    public boolean getPlayListOrder() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayListOrder();
            }

            @Override
            public String methodName() {
                return "getPlayListOrder";
            }
        });
    }

    /**
     * The String result, possibly null, passes through the cast.
     */
    @Override
    public String getCurPlayUrl() throws RemoteException {
        return (String) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurPlayUrl();
            }

            @Override
            public String methodName() {
                return "getCurPlayUrl";
            }
        });
    }

    /**
     * The flag is captured by value and queued on the main thread.
     */
    @Override
    public void setDLNAState(final boolean isDLNAState) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setDLNAState(isDLNAState);
            }

            @Override
            public String methodName() {
                return "setDLNAState";
            }
        });
    }

    /**
     * A queued read that runs after an earlier main-thread setDLNAState, unless it falls back to a
     * direct call after tryLockTime while still queued.
     */
    @Override
    public boolean isDLNAState() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isDLNAState();
            }

            @Override
            public String methodName() {
                return "isDLNAState";
            }
        });
    }

    /**
     * The flag is captured by value and forwarded unchanged.
     */
    @Override
    public void needContinuePlay(final boolean flag) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.needContinuePlay(flag);
            }

            @Override
            public String methodName() {
                return "needContinuePlay";
            }
        });
    }

    /**
     * The RecordModel reference is forwarded when the task runs.
     */
    @Override
    public void setRecordModel(final RecordModel recordModel) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setRecordModel(recordModel);
            }

            @Override
            public String methodName() {
                return "setRecordModel";
            }
        });
    }

    /**
     * Both channel values are captured as floats at call time; no range check happens at this
     * layer.
     */
    @Override
    public void setVolume(final float leftVolume, final float rightVolume) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setVolume(leftVolume, rightVolume);
            }

            @Override
            public String methodName() {
                return "setVolume";
            }
        });
    }

    /**
     * Forwarded unchanged; this layer does no validation.
     */
    @Override
    public void setPlayCdnConfigureModel(final CdnConfigModel cdnConfigure) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayCdnConfigureModel(cdnConfigure);
            }

            @Override
            public String methodName() {
                return "setPlayCdnConfigureModel";
            }
        });
    }

    /**
     * Queued on the main thread, where failures are printed rather than thrown.
     */
    @Override
    public void resetPlayList() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.resetPlayList();
            }

            @Override
            public String methodName() {
                return "resetPlayList";
            }
        });
    }

    /**
     * The index is captured by value. Several removals from the main thread reach the delegate in
     * call order, each after the previous one has finished.
     */
    @Override
    public void removeListByIndex(final int index) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.removeListByIndex(index);
            }

            @Override
            public String methodName() {
                return "removeListByIndex";
            }
        });
    }

    /**
     * The uids string is forwarded as it is, and the returned String is whatever the delegate
     * produced.
     */
    @Override
    public String getHistoryPos(final String uids) throws RemoteException {
        return (String) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getHistoryPos(uids);
            }

            @Override
            public String methodName() {
                return "getHistoryPos";
            }
        });
    }

    /**
     * Both the id and the position are captured by value when the method is called.
     */
    @Override
    public void setHistoryPosById(final long id, final int curPositon) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setHistoryPosById(id, curPositon);
            }

            @Override
            public String methodName() {
                return "setHistoryPosById";
            }
        });
    }

    /**
     * The album id is passed as a String, and the result is cast from Object.
     */
    @Override
    public String getLastPlayTrackInAlbum(final String albumId) throws RemoteException {
        return (String) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getLastPlayTrackInAlbum(albumId);
            }

            @Override
            public String methodName() {
                return "getLastPlayTrackInAlbum";
            }
        });
    }

    /**
     * env is captured by value and queued on the main thread.
     */
    @Override
    public void setPlayerProcessRequestEnvironment(final int env) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayerProcessRequestEnvironment(env);
            }

            @Override
            public String methodName() {
                return "setPlayerProcessRequestEnvironment";
            }
        });
    }

    /**
     * The flag is forwarded; on the main thread the caller does not wait for it.
     */
    @Override
    public void updateLoginInfoOnChange(final boolean isVip) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateLoginInfoOnChange(isVip);
            }

            @Override
            public String methodName() {
                return "updateLoginInfoOnChange";
            }
        });
    }

    /**
     * The string is captured and forwarded when the task runs.
     */
    @Override
    public void updateXmPlayResource(final String envStr) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateXmPlayResource(envStr);
            }

            @Override
            public String methodName() {
                return "updateXmPlayResource";
            }
        });
    }

    /**
     * The map is captured by reference, so on the queued path later edits by the caller can be
     * visible to the delegate.
     */
    @Override
    public void updateXmResourceParams(final Map hashMap) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateXmResourceParams(hashMap);
            }

            @Override
            public String methodName() {
                return "updateXmResourceParams";
            }
        });
    }

    /**
     * The tempo is captured as a float. A getTempo issued afterwards on the main thread is queued
     * behind this call.
     */
    @Override
    public void setTempo(final float tempo) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setTempo(tempo);
            }

            @Override
            public String methodName() {
                return "setTempo";
            }
        });
    }

    /**
     * The flag is captured by value; the main-thread caller returns before the request reaches the
     * delegate.
     */
    @Override
    public void requestSoundAd(final boolean orderType) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.requestSoundAd(orderType);
            }

            @Override
            public String methodName() {
                return "requestSoundAd";
            }
        });
    }

    /**
     * The long delay is captured at call time, but on the main thread the delegate receives it
     * only when the queued task runs, which may be later than the call.
     */
    @Override
    public void pausePlayInMillis(final long millis) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.pausePlayInMillis(millis);
            }

            @Override
            public String methodName() {
                return "pausePlayInMillis";
            }
        });
    }

    /**
     * Boolean read through the value dispatcher, bounded by tryLockTime while still queued.
     */
    @Override
    public boolean isAdPlaying() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isAdPlaying();
            }

            @Override
            public String methodName() {
                return "isAdPlaying";
            }
        });
    }

    /**
     * Same path as isAdPlaying; the cast unboxes the delegate's Boolean.
     */
    @Override
    public boolean isTrackPlaying() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isTrackPlaying();
            }

            @Override
            public String methodName() {
                return "isTrackPlaying";
            }
        });
    }

    /**
     * Value path; a timeout while queued leads to a direct call on the main thread.
     */
    @Override
    public boolean isPlayingConsiderMixPlayer() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isPlayingConsiderMixPlayer();
            }

            @Override
            public String methodName() {
                return "isPlayingConsiderMixPlayer";
            }
        });
    }

    /**
     * Boolean result through the waiting dispatcher, and a RemoteException is rethrown on every
     * path.
     */
    @Override
    public boolean haveNextPlayList() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.haveNextPlayList();
            }

            @Override
            public String methodName() {
                return "haveNextPlayList";
            }
        });
    }

    /**
     * Same as haveNextPlayList, under its own recorder key.
     */
    @Override
    public boolean havePrePlayList() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.havePrePlayList();
            }

            @Override
            public String methodName() {
                return "havePrePlayList";
            }
        });
    }

    /**
     * Boolean read; a main-thread caller may wait up to tryLockTime before the direct fallback.
     */
    @Override
    public boolean isBuffering() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isBuffering();
            }

            @Override
            public String methodName() {
                return "isBuffering";
            }
        });
    }

    /**
     * The Config reference is captured and forwarded when the task runs.
     */
    @Override
    public void setProxyNew(final Config config) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setProxyNew(config);
            }

            @Override
            public String methodName() {
                return "setProxyNew";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread.
     */
    @Override
    public void exitSoundAd() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.exitSoundAd();
            }

            @Override
            public String methodName() {
                return "exitSoundAd";
            }
        });
    }

    /**
     * Boolean read through the value dispatcher.
     */
    @Override
    public boolean isLoading() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isLoading();
            }

            @Override
            public String methodName() {
                return "isLoading";
            }
        });
    }

    /**
     * The long id is captured by value, and the int result is unboxed by the cast.
     */
    @Override
    public int getTrackIndex(final long id) throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrackIndex(id);
            }

            @Override
            public String methodName() {
                return "getTrackIndex";
            }
        });
    }

    /**
     * The flag is forwarded; queued when called on the main thread.
     */
    @Override
    public void syncCloudHistory(final boolean shouldReload) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.syncCloudHistory(shouldReload);
            }

            @Override
            public String methodName() {
                return "syncCloudHistory";
            }
        });
    }

    /**
     * The flag is forwarded; on the queued path failures are only printed.
     */
    @Override
    public void clearAllPlayHistory(final boolean clearCloudyHistory) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.clearAllPlayHistory(clearCloudyHistory);
            }

            @Override
            public String methodName() {
                return "clearAllPlayHistory";
            }
        });
    }

    /**
     * The HistoryModel reference is captured and passed to the delegate when the task runs.
     */
    @Override
    public void deletePlayHistory(final HistoryModel historyModel) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.deletePlayHistory(historyModel);
            }

            @Override
            public String methodName() {
                return "deletePlayHistory";
            }
        });
    }

    /**
     * The flag is captured by value and forwarded.
     */
    @Override
    public void markAllHistoryDeleted(final boolean isRadio) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.markAllHistoryDeleted(isRadio);
            }

            @Override
            public String methodName() {
                return "markAllHistoryDeleted";
            }
        });
    }

    /**
     * The Radio reference is forwarded unchanged.
     */
    @Override
    public void deleteRadioHistory(final Radio radio) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.deleteRadioHistory(radio);
            }

            @Override
            public String methodName() {
                return "deleteRadioHistory";
            }
        });
    }

    /**
     * The id is captured by value, and a null Track passes through the cast.
     */
    @Override
    public Track getTrackByHistory(final long id) throws RemoteException {
        return (Track) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrackByHistory(id);
            }

            @Override
            public String methodName() {
                return "getTrackByHistory";
            }
        });
    }

    /**
     * The id is captured by value, and the Radio result is cast from Object.
     */
    @Override
    public Radio getHistoryInfoByRadioID(final long id) throws RemoteException {
        return (Radio) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getHistoryInfoByRadioID(id);
            }

            @Override
            public String methodName() {
                return "getHistoryInfoByRadioID";
            }
        });
    }

    /**
     * The List cast is unchecked, and elements are whatever the delegate returned.
     */
    @Override
    public List<HistoryModel> getTrackList() throws RemoteException {
        return (List<HistoryModel>) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrackList();
            }

            @Override
            public String methodName() {
                return "getTrackList";
            }
        });
    }

    /**
     * limitCount is forwarded unchanged; this layer does not clamp it.
     */
    @Override
    public List<HistoryModel> getTrackListHis(final int limitCount) throws RemoteException {
        return (List<HistoryModel>) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrackListHis(limitCount);
            }

            @Override
            public String methodName() {
                return "getTrackListHis";
            }
        });
    }

    /**
     * Unchecked List cast of the delegate's result.
     */
    @Override
    public List<Radio> getHisRadioList() throws RemoteException {
        return (List<Radio>) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getHisRadioList();
            }

            @Override
            public String methodName() {
                return "getHisRadioList";
            }
        });
    }

    /**
     * Queued on the main thread, where the caller returns before the list is cleared.
     */
    @Override
    public void clearPlayList() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.clearPlayList();
            }

            @Override
            public String methodName() {
                return "clearPlayList";
            }
        });
    }

    /**
     * Queued registration on the main thread, with the same timing as the other listener wrappers.
     */
    @Override
    public void registePlayHistoryListener(final IXmPlayHistoryListener listener) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registePlayHistoryListener(listener);
            }

            @Override
            public String methodName() {
                return "registePlayHistoryListener";
            }
        });
    }

    /**
     * The id is captured by value, and the int result is unboxed by the cast.
     */
    @Override
    public int getAlbumSortByAlbumId(final long id) throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getAlbumSortByAlbumId(id);
            }

            @Override
            public String methodName() {
                return "getAlbumSortByAlbumId";
            }
        });
    }

    /**
     * Both values are captured by value. A later main-thread getAlbumSortByAlbumId is queued
     * behind this call unless it falls back.
     */
    @Override
    public void putAlbumSortByAlbumId(final long id, final int sort) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.putAlbumSortByAlbumId(id, sort);
            }

            @Override
            public String methodName() {
                return "putAlbumSortByAlbumId";
            }
        });
    }

    /**
     * The int result comes through the value dispatcher.
     */
    @Override
    public int getHistoryTrackListSize() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getHistoryTrackListSize();
            }

            @Override
            public String methodName() {
                return "getHistoryTrackListSize";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread.
     */
    @Override
    public void clearAllLocalHistory() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.clearAllLocalHistory();
            }

            @Override
            public String methodName() {
                return "clearAllLocalHistory";
            }
        });
    }

    /**
     * The flag is captured by value and forwarded.
     */
    @Override
    public void setPlayFragmentIsShowing(final boolean isShowing) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayFragmentIsShowing(isShowing);
            }

            @Override
            public String methodName() {
                return "setPlayFragmentIsShowing";
            }
        });
    }

    /**
     * Queued on the main thread; synchronous elsewhere, where a RemoteException reaches the
     * caller.
     */
    @Override
    public void resetPlayer() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.resetPlayer();
            }

            @Override
            public String methodName() {
                return "resetPlayer";
            }
        });
    }

    /**
     * The flag is forwarded unchanged.
     */
    @Override
    public void setCheckAdContent(final boolean checked) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setCheckAdContent(checked);
            }

            @Override
            public String methodName() {
                return "setCheckAdContent";
            }
        });
    }

    /**
     * Both second counts are captured by value at call time.
     */
    @Override
    public void onVideoAdCompleted(final int autoSkipSec, final int lastCanSkipSec) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.onVideoAdCompleted(autoSkipSec, lastCanSkipSec);
            }

            @Override
            public String methodName() {
                return "onVideoAdCompleted";
            }
        });
    }

    /**
     * The track list is captured by reference and read by the delegate when the task runs.
     */
    @Override
    public void insertPlayListHead(final List<Track> tracks) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.insertPlayListHead(tracks);
            }

            @Override
            public String methodName() {
                return "insertPlayListHead";
            }
        });
    }

    /**
     * The delegate's long is boxed as Long and unboxed by the long cast.
     */
    @Override
    public long getCurrentTrackPlayedDuration() throws RemoteException {
        return (long) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurrentTrackPlayedDuration();
            }

            @Override
            public String methodName() {
                return "getCurrentTrackPlayedDuration";
            }
        });
    }

    /**
     * The type is captured by value.
     */
    @Override
    public void setFreeFlowType(final int type) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setFreeFlowType(type);
            }

            @Override
            public String methodName() {
                return "setFreeFlowType";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setIsUsingFreeFlow(final boolean isUsingFreeFlow) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setIsUsingFreeFlow(isUsingFreeFlow);
            }

            @Override
            public String methodName() {
                return "setIsUsingFreeFlow";
            }
        });
    }

    /**
     * The Track reference is forwarded when the task runs.
     */
    @Override
    public void putSoundHistory(final Track track) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.putSoundHistory(track);
            }

            @Override
            public String methodName() {
                return "putSoundHistory";
            }
        });
    }

    /**
     * The trackId and position are captured by value at call time.
     */
    @Override
    public void saveSoundHistoryPos(final long trackId, final int pos) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.saveSoundHistoryPos(trackId, pos);
            }

            @Override
            public String methodName() {
                return "saveSoundHistoryPos";
            }
        });
    }

    /**
     * The Track reference and both int values are captured and forwarded together.
     */
    @Override
    public void onVideoPlayEnd(final Track track, final int breakSec, final int playDurationSec) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.onVideoPlayEnd(track, breakSec, playDurationSec);
            }

            @Override
            public String methodName() {
                return "onVideoPlayEnd";
            }
        });
    }

    /**
     * breakSec is captured by value.
     */
    @Override
    public void onSwitchInAudio(final int breakSec) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.onSwitchInAudio(breakSec);
            }

            @Override
            public String methodName() {
                return "onSwitchInAudio";
            }
        });
    }

    /**
     * breakSec is captured by value; on the main thread this reaches the delegate after any
     * earlier queued onSwitchInAudio.
     */
    @Override
    public void onSwitchOutAudio(final int breakSec) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.onSwitchOutAudio(breakSec);
            }

            @Override
            public String methodName() {
                return "onSwitchOutAudio";
            }
        });
    }

    /**
     * Returns the delegate's raw Map through the value dispatcher.
     */
    @Override
    public Map getDubPlayStatistics() throws RemoteException {
        return (Map) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getDubPlayStatistics();
            }

            @Override
            public String methodName() {
                return "getDubPlayStatistics";
            }
        });
    }

    /**
     * The Track reference is forwarded unchanged.
     */
    @Override
    public void setTrackToNext(final Track track) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setTrackToNext(track);
            }

            @Override
            public String methodName() {
                return "setTrackToNext";
            }
        });
    }

    /**
     * The callback reference is captured and installed when the task runs.
     */
    @Override
    public void setFlvDataCallBack(final IXmFlvDataCallback l) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setFlvDataCallBack(l);
            }

            @Override
            public String methodName() {
                return "setFlvDataCallBack";
            }
        });
    }

    /**
     * The int result is unboxed by the cast.
     */
    @Override
    public int getTrackBufferPercentage() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTrackBufferPercentage();
            }

            @Override
            public String methodName() {
                return "getTrackBufferPercentage";
            }
        });
    }

    /**
     * The type is captured by value.
     */
    @Override
    public void setNotificationType(final int type) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setNotificationType(type);
            }

            @Override
            public String methodName() {
                return "setNotificationType";
            }
        });
    }

    /**
     * Both ints are captured by value at call time.
     */
    @Override
    public void setCurAdVideoPlayCurPos(final int state, final int curPos) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setCurAdVideoPlayCurPos(state, curPos);
            }

            @Override
            public String methodName() {
                return "setCurAdVideoPlayCurPos";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread.
     */
    @Override
    public void setNotificationAfterKilled() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setNotificationAfterKilled();
            }

            @Override
            public String methodName() {
                return "setNotificationAfterKilled";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setMediaSessionBgViewShow(final boolean show) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMediaSessionBgViewShow(show);
            }

            @Override
            public String methodName() {
                return "setMediaSessionBgViewShow";
            }
        });
    }

    /**
     * The Track result, possibly null, is cast from Object.
     */
    @Override
    public Track getCurTrack() throws RemoteException {
        return (Track) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurTrack();
            }

            @Override
            public String methodName() {
                return "getCurTrack";
            }
        });
    }

    /**
     * The flag is forwarded unchanged.
     */
    @Override
    public void setAutoPlayAfterGetPlayUrl(final boolean use) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setAutoPlayAfterGetPlayUrl(use);
            }

            @Override
            public String methodName() {
                return "setAutoPlayAfterGetPlayUrl";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setVolumeBalance(final boolean openBalance) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setVolumeBalance(openBalance);
            }

            @Override
            public String methodName() {
                return "setVolumeBalance";
            }
        });
    }

    /**
     * Takes no arguments; queued when called on the main thread.
     */
    @Override
    public void setAudioFocusAtStartStateAtTransient() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setAudioFocusAtStartStateAtTransient();
            }

            @Override
            public String methodName() {
                return "setAudioFocusAtStartStateAtTransient";
            }
        });
    }

    /**
     * Both flags are captured by value and forwarded together.
     */
    @Override
    public void setLoggerEnable(final boolean priChatEnable, final boolean mediaPlayerLog) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setLoggerEnable(priChatEnable, mediaPlayerLog);
            }

            @Override
            public String methodName() {
                return "setLoggerEnable";
            }
        });
    }

    /**
     * The flag is captured by value. A later main-thread read through
     * isContinuePlayWhileAuditionTrackPlayComplete waits behind it in the queue.
     */
    @Override
    public void setContinuePlayWhileAuditionTrackPlayComplete(final boolean isContinue) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setContinuePlayWhileAuditionTrackPlayComplete(isContinue);
            }

            @Override
            public String methodName() {
                return "setContinuePlayWhileAuditionTrackPlayComplete";
            }
        });
    }

    /**
     * Boolean read through the value dispatcher.
     */
    @Override
    public boolean isContinuePlayWhileAuditionTrackPlayComplete() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isContinuePlayWhileAuditionTrackPlayComplete();
            }

            @Override
            public String methodName() {
                return "isContinuePlayWhileAuditionTrackPlayComplete";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setNetMonitorEnable(final boolean enable) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setNetMonitorEnable(enable);
            }

            @Override
            public String methodName() {
                return "setNetMonitorEnable";
            }
        });
    }

    /**
     * The delegate's float is boxed as Float and unboxed by the float cast.
     */
    @Override
    public float getTempo() throws RemoteException {
        return (float) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getTempo();
            }

            @Override
            public String methodName() {
                return "getTempo";
            }
        });
    }

    /**
     * The page number is captured by value.
     */
    @Override
    public void setPageId(final int page) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPageId(page);
            }

            @Override
            public String methodName() {
                return "setPageId";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread, so mix calls issued afterwards on that thread are queued
     * behind it.
     */
    @Override
    public void createMixPlayerService() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.createMixPlayerService();
            }

            @Override
            public String methodName() {
                return "createMixPlayerService";
            }
        });
    }

    /**
     * Queued behind any earlier main-thread mix calls.
     */
    @Override
    public void destroyMixPlayerService() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.destroyMixPlayerService();
            }

            @Override
            public String methodName() {
                return "destroyMixPlayerService";
            }
        });
    }

    /**
     * The double key is captured by value and forwarded.
     */
    @Override
    public void newMixPlayer(final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.newMixPlayer(key);
            }

            @Override
            public String methodName() {
                return "newMixPlayer";
            }
        });
    }

    /**
     * The config map is captured by reference and read when the task runs.
     */
    @Override
    public void setMixConfig(final Map config) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixConfig(config);
            }

            @Override
            public String methodName() {
                return "setMixConfig";
            }
        });
    }

    /**
     * The key and source string are captured at call time.
     */
    @Override
    public void setMixDataSource(final double key, final String source) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixDataSource(key, source);
            }

            @Override
            public String methodName() {
                return "setMixDataSource";
            }
        });
    }

    /**
     * The map is captured by reference and the key by value.
     */
    @Override
    public void setMixDataSourceInfo(final Map info, final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixDataSourceInfo(info, key);
            }

            @Override
            public String methodName() {
                return "setMixDataSourceInfo";
            }
        });
    }

    /**
     * The key is forwarded, and the raw Map result is cast from Object.
     */
    @Override
    public Map getMixDataSourceInfo(final double key) throws RemoteException {
        return (Map) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixDataSourceInfo(key);
            }

            @Override
            public String methodName() {
                return "getMixDataSourceInfo";
            }
        });
    }

    /**
     * The key and both volumes are captured by value; no range check happens here.
     */
    @Override
    public void setMixVolume(final double key, final float left, final float right) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixVolume(key, left, right);
            }

            @Override
            public String methodName() {
                return "setMixVolume";
            }
        });
    }

    /**
     * Both values are captured by value.
     */
    @Override
    public void setMixLooper(final double key, final boolean looper) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixLooper(key, looper);
            }

            @Override
            public String methodName() {
                return "setMixLooper";
            }
        });
    }

    /**
     * The speed is captured as a float and forwarded.
     */
    @Override
    public void setMixSpeed(final double key, final float speed) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixSpeed(key, speed);
            }

            @Override
            public String methodName() {
                return "setMixSpeed";
            }
        });
    }

    /**
     * Queued on the main thread after any earlier newMixPlayer or setMixDataSource calls made
     * there.
     */
    @Override
    public void startMixPlayer(final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.startMixPlayer(key);
            }

            @Override
            public String methodName() {
                return "startMixPlayer";
            }
        });
    }

    /**
     * The key is captured by value.
     */
    @Override
    public void pauseMixPlayer(final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.pauseMixPlayer(key);
            }

            @Override
            public String methodName() {
                return "pauseMixPlayer";
            }
        });
    }

    /**
     * The delay is a long captured at call time; on the main thread it reaches the delegate only
     * when the task runs.
     */
    @Override
    public void stopMixDelay(final long delay) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.stopMixDelay(delay);
            }

            @Override
            public String methodName() {
                return "stopMixDelay";
            }
        });
    }

    /**
     * The key and seek position are captured by value.
     */
    @Override
    public void seekToMixPlayer(final double key, final int seek) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.seekToMixPlayer(key, seek);
            }

            @Override
            public String methodName() {
                return "seekToMixPlayer";
            }
        });
    }

    /**
     * The key is captured by value.
     */
    @Override
    public void stopMixPlayer(final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.stopMixPlayer(key);
            }

            @Override
            public String methodName() {
                return "stopMixPlayer";
            }
        });
    }

    /**
     * Both values are captured by value.
     */
    @Override
    public void setMixStartPosition(final double key, final int pos) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setMixStartPosition(key, pos);
            }

            @Override
            public String methodName() {
                return "setMixStartPosition";
            }
        });
    }

    /**
     * The long result is unboxed from Long by the cast.
     */
    @Override
    public long getMixCurPosition(final double key) throws RemoteException {
        return (long) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixCurPosition(key);
            }

            @Override
            public String methodName() {
                return "getMixCurPosition";
            }
        });
    }

    /**
     * Same unboxing as getMixCurPosition.
     */
    @Override
    public long getMixDuration(final double key) throws RemoteException {
        return (long) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixDuration(key);
            }

            @Override
            public String methodName() {
                return "getMixDuration";
            }
        });
    }

    /**
     * Returns the delegate's raw Map.
     */
    @Override
    public Map getDelayMillsInfo() throws RemoteException {
        return (Map) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getDelayMillsInfo();
            }

            @Override
            public String methodName() {
                return "getDelayMillsInfo";
            }
        });
    }

    /**
     * 获取混音播放的当前百分比
     */
    @Override
    public int getMixCurPercent() throws RemoteException {
        // The int percent is boxed by objectMethodInvoke and unboxed by the cast.
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixCurPercent();
            }

            @Override
            public String methodName() {
                return "getMixCurPercent";
            }
        });
    }

    /**
     * Returns a raw List whose element type is whatever the delegate returned.
     */
    @Override
    public List getMixPlayerKeys() throws RemoteException {
        return (List) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixPlayerKeys();
            }

            @Override
            public String methodName() {
                return "getMixPlayerKeys";
            }
        });
    }


    /**
     * The key is forwarded, and the String result is cast from Object.
     */
    @Override
    public String getMixPlaySource(final double key) throws RemoteException {
        return (String) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixPlaySource(key);
            }

            @Override
            public String methodName() {
                return "getMixPlaySource";
            }
        });
    }

    /**
     * The MixTrack result, possibly null, passes through the cast.
     */
    @Override
    public MixTrack getMixPlayTrack() throws RemoteException {
        return (MixTrack) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getMixPlayTrack();
            }

            @Override
            public String methodName() {
                return "getMixPlayTrack";
            }
        });
    }

    /**
     * The key is captured by value, and the Boolean result is unboxed.
     */
    @Override
    public boolean isMixPlaying(final double key) throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isMixPlaying(key);
            }

            @Override
            public String methodName() {
                return "isMixPlaying";
            }
        });
    }

    /**
     * Boolean read through the value dispatcher.
     */
    @Override
    public boolean isMixerPlaying() throws RemoteException {
        return (boolean) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.isMixerPlaying();
            }

            @Override
            public String methodName() {
                return "isMixerPlaying";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread.
     */
    @Override
    public void playMixerPlayer() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.playMixerPlayer();
            }

            @Override
            public String methodName() {
                return "playMixerPlayer";
            }
        });
    }

    /**
     * Queued after an earlier main-thread playMixerPlayer.
     */
    @Override
    public void pauseMixerPlayer() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.pauseMixerPlayer();
            }

            @Override
            public String methodName() {
                return "pauseMixerPlayer";
            }
        });
    }

    /**
     * The key is captured by value and forwarded.
     */
    @Override
    public void releaseMixPlayer(final double key) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.releaseMixPlayer(key);
            }

            @Override
            public String methodName() {
                return "releaseMixPlayer";
            }
        });
    }

    /**
     * Queued registration on the main thread.
     */
    @Override
    public void registeMixPlayerListener(final IMixPlayerEventDispatcher listener) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registeMixPlayerListener(listener);
            }

            @Override
            public String methodName() {
                return "registeMixPlayerListener";
            }
        });
    }

    /**
     * Reaches the delegate after a matching main-thread registration, since both use the same
     * queue.
     */
    @Override
    public void unregisteMixPlayerListener(final IMixPlayerEventDispatcher listener) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.unregisteMixPlayerListener(listener);
            }

            @Override
            public String methodName() {
                return "unregisteMixPlayerListener";
            }
        });
    }

    /**
     * The ConfigWrapItem reference is forwarded when the task runs.
     */
    @Override
    public void configureItem(final ConfigWrapItem configItem) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.configureItem(configItem);
            }

            @Override
            public String methodName() {
                return "configureItem";
            }
        });
    }

    /**
     * The TaskStatusInfo reference is forwarded unchanged.
     */
    @Override
    public void notifyFestivalTaskService(final TaskStatusInfo taskInfo) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.notifyFestivalTaskService(taskInfo);
            }

            @Override
            public String methodName() {
                return "notifyFestivalTaskService";
            }
        });
    }

    /**
     * The model reference is captured and forwarded.
     */
    @Override
    public void setPreviewAdSource(final AdPreviewModel adPreviewModel) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPreviewAdSource(adPreviewModel);
            }

            @Override
            public String methodName() {
                return "setPreviewAdSource";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setChannelJumpOver(final boolean cannel) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setChannelJumpOver(cannel);
            }

            @Override
            public String methodName() {
                return "setChannelJumpOver";
            }
        });
    }

    /**
     * Both strings are captured at call time and forwarded as a pair.
     */
    @Override
    public void setValueToPlayProcess(final String key, final String value) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setValueToPlayProcess(key, value);
            }

            @Override
            public String methodName() {
                return "setValueToPlayProcess";
            }
        });
    }

    /**
     * Takes no arguments and is fire-and-forget on the main thread.
     */
    @Override
    public void updateOnGetListenTime() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateOnGetListenTime();
            }

            @Override
            public String methodName() {
                return "updateOnGetListenTime";
            }
        });
    }

    /**
     * The album id and both skip values are captured by value.
     */
    @Override
    public void updateSkipHeadTail(final long albumId, final int skipHead, final int skipTail) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateSkipHeadTail(albumId, skipHead, skipTail);
            }

            @Override
            public String methodName() {
                return "updateSkipHeadTail";
            }
        });
    }

    /**
     * The quality level is captured by value.
     */
    @Override
    public void setTrackPlayQualityLevel(final int trackQualityLevel) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setTrackPlayQualityLevel(trackQualityLevel);
            }

            @Override
            public String methodName() {
                return "setTrackPlayQualityLevel";
            }
        });
    }

    /**
     * The SoundPatchInfo reference is forwarded when the task runs.
     */
    @Override
    public void addSoundPatch(final SoundPatchInfo soundPatchInfo) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.addSoundPatch(soundPatchInfo);
            }

            @Override
            public String methodName() {
                return "addSoundPatch";
            }
        });
    }

    /**
     * Reaches the delegate after an earlier main-thread addSoundPatch, in queue order.
     */
    @Override
    public void appendSoundPatch(final SoundPatchInfo soundPatchInfo) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.appendSoundPatch(soundPatchInfo);
            }

            @Override
            public String methodName() {
                return "appendSoundPatch";
            }
        });
    }

    /**
     * The SoundPatchInfo reference is forwarded unchanged.
     */
    @Override
    public void removeSoundPatch(final SoundPatchInfo soundPatchInfo) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.removeSoundPatch(soundPatchInfo);
            }

            @Override
            public String methodName() {
                return "removeSoundPatch";
            }
        });
    }

    /**
     * Fire-and-forget on the main thread.
     */
    @Override
    public void stopSoundPatch() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.stopSoundPatch();
            }

            @Override
            public String methodName() {
                return "stopSoundPatch";
            }
        });
    }

    /**
     * The dispatcher reference is captured and registered when the task runs.
     */
    @Override
    public void registerSoundPatchStateListener(final ISoundPatchStatusDispatcher dispatch) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registerSoundPatchStateListener(dispatch);
            }

            @Override
            public String methodName() {
                return "registerSoundPatchStateListener";
            }
        });
    }

    /**
     * Queued registration with the same timing as the other listener wrappers.
     */
    @Override
    public void registerBaseInfoListener(final IXmPlayerBaseInfoRequestDispatcher dispatch) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.registerBaseInfoListener(dispatch);
            }

            @Override
            public String methodName() {
                return "registerBaseInfoListener";
            }
        });
    }

    /**
     * Bypasses both dispatchers: returns the delegate's binder directly on any thread, or null
     * when there is no delegate.
     */
    @Override
    public IBinder asBinder() {
        if (mOptAidl != null) {
            return mOptAidl.asBinder();
        } else {
            return null;
        }
    }

    /**
     * The Track result, possibly null, is cast from Object.
     */
    @Override
    public Track getNextTrack() throws RemoteException {
        return (Track) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getNextTrack();
            }

            @Override
            public String methodName() {
                return "getNextTrack";
            }
        });
    }

    /**
     * The int result comes through the value dispatcher.
     */
    @Override
    public int getLimitTime() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getLimitTime();
            }

            @Override
            public String methodName() {
                return "getLimitTime";
            }
        });
    }

    /**
     * The limit is captured by value. A later main-thread getLimitTime waits behind it unless it
     * falls back to a direct call.
     */
    @Override
    public void setLimitTime(final int limitTime) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setLimitTime(limitTime);
            }

            @Override
            public String methodName() {
                return "setLimitTime";
            }
        });
    }

    /**
     * Unchecked List cast of the delegate's result.
     */
    @Override
    public List<Advertis> getForwardAd() throws RemoteException {
        return (List<Advertis>) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getForwardAd();
            }

            @Override
            public String methodName() {
                return "getForwardAd";
            }
        });
    }

    /**
     * The AdvertisList result is cast from Object.
     */
    @Override
    public AdvertisList getCurSoundAdList() throws RemoteException {
        return (AdvertisList) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurSoundAdList();
            }

            @Override
            public String methodName() {
                return "getCurSoundAdList";
            }
        });
    }

    /**
     * The Advertis result, possibly null, passes through the cast.
     */
    @Override
    public Advertis getCurSoundAd() throws RemoteException {
        return (Advertis) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getCurSoundAd();
            }

            @Override
            public String methodName() {
                return "getCurSoundAd";
            }
        });
    }

    /**
     * The scene is captured by value.
     */
    @Override
    public void setPlayScene(final int scene) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setPlayScene(scene);
            }

            @Override
            public String methodName() {
                return "setPlayScene";
            }
        });
    }

    /**
     * Read through the queue on the main thread, after any earlier queued setPlayScene.
     */
    @Override
    public int getPlayScene() throws RemoteException {
        return (int) createReturnObjectOptMethod(new IReturnObjectMethodInvoke() {
            @Override
            public Object objectMethodInvoke() throws RemoteException {
                return mOptAidl.getPlayScene();
            }

            @Override
            public String methodName() {
                return "getPlayScene";
            }
        });
    }

    /**
     * Both flags are captured by value and forwarded together.
     */
    @Override
    public void useStatusChange(final boolean isLogin, final boolean isVip) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.useStatusChange(isLogin, isVip);
            }

            @Override
            public String methodName() {
                return "useStatusChange";
            }
        });
    }

    /**
     * The id and flag are captured at call time.
     */
    @Override
    public void updateSubscribeStatus(final long id, final boolean isSubscribe) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateSubscribeStatus(id, isSubscribe);
            }

            @Override
            public String methodName() {
                return "updateSubscribeStatus";
            }
        });
    }

    /**
     * The flag is captured by value.
     */
    @Override
    public void setElderlyMode(final boolean isElderlyMode) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.setElderlyMode(isElderlyMode);
            }

            @Override
            public String methodName() {
                return "setElderlyMode";
            }
        });
    }

    /**
     * The style is captured by value.
     */
    @Override
    public void changeNotificationStyle(final int style) throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.changeNotificationStyle(style);
            }

            @Override
            public String methodName() {
                return "changeNotificationStyle";
            }
        });
    }

    /**
     * Takes no arguments; queued on the main thread and synchronous elsewhere.
     */
    @Override
    public void updateDecoderState() throws RemoteException {
        createReturnVoidOptMethod(new IReturnVoidMethodInvoke() {
            @Override
            public void voidMethodInvoke() throws RemoteException {
                mOptAidl.updateDecoderState();
            }

            @Override
            public String methodName() {
                return "updateDecoderState";
            }
        });
    }
}
