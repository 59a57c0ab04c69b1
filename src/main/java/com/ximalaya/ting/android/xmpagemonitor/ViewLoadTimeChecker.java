/*
 * Measures how long a page takes to show content by repeatedly snapshotting a view and checking
 * whether its middle pixel column holds varied colors. startCheck applies its guards, builds a
 * PageLoadModel and submits a ViewCheckTask to the shared single-thread executor. The task
 * captures the view on the main thread while the worker waits on a latch, crops the image, tests
 * one column, and either reports or retries until 10 s have passed since the user start time.
 * Results go to the static primaryCallback at once, and to secondaryCallback once extraInfo is
 * attached, either at once or 2 s later on the main thread. The reported flag guards both report
 * paths, and stop() sets it to suppress any report.
 */
package com.ximalaya.ting.android.xmpagemonitor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import com.ximalaya.ting.android.xmutil.Logger2;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 类描述：检测view加载时间 使用步骤：
 * 1,如果有业务接口请求时间，请在接口成功后调用setBusinessTime接口进行设置
 * 2,页面加载完成时调用startCheck开始检测
 */
public class ViewLoadTimeChecker {
    /**
     * Null until startCheck passes its guards; the task fills it and hands it to the callbacks.
     */
    private PageLoadModel loadModel;

    /**
     * primaryCallback runs on the executor thread; secondaryCallback runs there or, on the delayed
     * path, on the main thread.
     */
    public interface PageLoadCallback {
        void onModelReady(PageLoadModel model);
    }

    /**
     * Static, so every checker shares it; it gets the model before extraInfo is attached.
     */
    public static PageLoadCallback primaryCallback;

    /**
     * Called only after loadModel.extralInfo has been replaced by this checker's extraInfo map.
     */
    public static PageLoadCallback secondaryCallback;

    /**
     * When true, a successful check opens resultActivityClass with the measured time and the
     * cropped bitmap.
     */
    private static boolean debugDisplayEnabled = false;
    /**
     * startCheck returns early for type 0 unless this is true.
     */
    private static boolean h5CheckEnabled    = false;

    private static Class resultActivityClass;

    private boolean stopped = false;

    private long startTime; // 检测开始时间

    /**
     * Makes startCheck one-shot per instance, so a second call submits no new task.
     */
    private volatile boolean started = false;

    private volatile boolean reported = false; // 是否已经回调

    /**
     * Copied into loadModel.extralInfo before secondaryCallback; if it is empty at report time,
     * the copy is deferred 2 s and attaches whatever the map holds by then.
     */
    private Map<String,String> extraInfo = new HashMap<>();

    // 暴露设置捕获的bitmap,方便检测地方
    public static Bitmap capturedBitmap;

    /**
     * Copied into the model's businessTime on both the success path and the timeout path.
     */
    private int businessTimeMs; // 业务接口请求时间

    private static int loopIntervalMs;


    /**
     * One worker thread, so tasks from all checkers run one after another and a long check delays
     * the next.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r,"UIWatchExecutor uiwatchExecutor:");
            return thread;
        }
    });

    /**
     * Call after the business request succeeds; the cast to int wraps values above
     * Integer.MAX_VALUE.
     */
    public void setBusinessTime(long time) {
        businessTimeMs = (int) time;
    }

    /**
     * type 0 means H5 and sets pageType 1, while other values stay native (0); webViewLoadTime is
     * added to the elapsed time on success, and userStartTime is the base for both elapsed time
     * and the 10 s timeout.
     */
    public void startCheck(int type, View view, Activity activity, long webviewInitTime,long webViewLoadTime, long userStartTime, String tag) {
        if (type == 0 && !h5CheckEnabled) {
            Logger2.info("ViewLoadTimeCheck","h5 view load check close");
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Logger2.info("ViewLoadTimeCheck","os version < 21");
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (started == true) {
            return;
        }
        started = true;
        loadModel = new PageLoadModel();
        loadModel.tag = tag;
        loadModel.extralInfo = new HashMap<>();
        if (type == 0) {
            loadModel.pageType = 1;
        }
        startTime = webviewInitTime;
        // Everything after this point happens asynchronously on the executor.
        executor.submit(new ViewCheckTask(view, activity, webviewInitTime,webViewLoadTime, userStartTime));
    }

    // 停止检测，不再回调结果
    public void stop() {
        // With reported set, neither report path calls the callbacks; stopped ends the loop at its
        // next test.
        if (reported == false) {
            reported = true;
        }
        stopped = true;
    }

    /**
     * Holds the view and activity weakly so the check does not keep a closed page alive; view work
     * is posted to the main thread through handler.
     */
    class ViewCheckTask implements Runnable {
        private final WeakReference<Activity> activityRef;
        private final WeakReference<View> viewRef;
        private final Handler handler;
        final StringBuilder costLog;
        /**
         * Written by the capture runnable on the main thread and read by the worker after
         * drawLatch.await, which orders the write before the read.
         */
        private       Bitmap   snapshot;
        private final long     webViewInitStartStamp;
        private final long     webViewLoadStartStamp;
        private final long     createdTimeStamp;
        private final long     userStartTimeStamp;

        /**
         * webViewLoadTime is both logged into costLog and kept as webViewLoadStartStamp, which is
         * later added to the elapsed time.
         */
        public ViewCheckTask(View view, Activity activity, long webViewInitStartStamp,long webViewLoadTime, long userStartTime) {
            activityRef = new WeakReference<Activity>(activity);
            viewRef = new WeakReference<View>(view);
            // Bound to the main looper so every view access happens on the UI thread.
            handler  = new Handler(Looper.getMainLooper());
            costLog  = new StringBuilder();
            this.webViewInitStartStamp = webViewInitStartStamp;
            costLog.append("webview初始化时间:").append(webViewLoadTime);
            this.createdTimeStamp = System.currentTimeMillis();
            webViewLoadStartStamp = webViewLoadTime;
            userStartTimeStamp = userStartTime;
        }



        @Override
        public void run() {
            try {

                // Each round checks the timeout, captures, crops, tests the column, then either
                // reports or turns off the drawing cache and sleeps.
                while (!stopped) {

                    // 10s超时
                    if ((System.currentTimeMillis() - userStartTimeStamp) > 10000) {
                        Log.i("ViewLoadTimeCheck","检测超时");
                        // Timeout reports pixelCheckTime 10000 and checkOverReason 2; for example,
                        // with userStartTime 12,000 ms ago this fires on the first round, before
                        // any capture.
                        if (!reported) {
                            reported = true;
                            if (loadModel != null) {
                                loadModel.pixelCheckTime = 10000;
                                loadModel.checkOverReason = 2;
                                loadModel.businessTime = businessTimeMs;

                                if (primaryCallback != null) {
                                    primaryCallback.onModelReady(loadModel);
                                }

                                // With entries present, secondaryCallback runs right away on the
                                // worker; otherwise it runs 2 s later on the main thread.
                                if (extraInfo.size() != 0) {
                                    loadModel.extralInfo = extraInfo;
                                    if (secondaryCallback != null) {
                                        secondaryCallback.onModelReady(loadModel);
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadModel.extralInfo = extraInfo;
                                                if (secondaryCallback != null) {
                                                    secondaryCallback.onModelReady(loadModel);
                                                }
                                            }
                                        },2000);

                                    }
                                }

                            }
                        }
                        // Ends the task after a timeout whether or not a report was sent.
                        return;
                    }
                    // The worker blocks until the capture runnable counts down; the countDown in
                    // finally keeps await from hanging if the capture throws.
                    final CountDownLatch drawLatch = new CountDownLatch(1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                long t = System.currentTimeMillis();
                                View view = viewRef.get();
                                if (view != null) {
                                    view.setDrawingCacheEnabled(true);
                                    snapshot = view.getDrawingCache();
                                    costLog.append("截屏耗时").append(System.currentTimeMillis() - t)
                                            .append(";");
                                } else {
                                    // A collected view ends the check without any report.
                                    stopped = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                drawLatch.countDown();
                            }
                        }
                    });
                    drawLatch.await();
                    // stopped may come from stop() or from the capture step finding no view.
                    if (stopped) {
                        Log.i("ViewLoadTimeCheck","停止检测");
                        return;
                    }

                    // A null or recycled drawing cache ends the check silently, with no report.
                    if (snapshot == null) {
                        return;
                    }

                    if (snapshot.isRecycled()) {
                        return;
                    }

                    long t = System.currentTimeMillis();
                    // Crops a centered box: for 1080x1920, x=54 and y=192 with size 972x1536,
                    // leaving 54 px margins at the sides and 192 px at top and bottom.
                    final Bitmap temp = Bitmap.createBitmap(snapshot, snapshot.getWidth() / 20,
                            snapshot.getHeight() / 10,
                            snapshot.getWidth() - snapshot.getWidth() / 10, snapshot.getHeight()-snapshot.getHeight()/5);


                    boolean success = false;
                    // Only the middle column (index 0) is tested.
                    success = hasVariedPixels(getPixelColumn(temp, 0));
                    costLog.append("检测耗时").append(System.currentTimeMillis() - t).append(";");
                    Log.i("ViewLoadTimeCheck","检测中。。。。");
                    if (success) {
                        // Elapsed time since userStartTime plus webViewLoadTime; for example, 1500
                        // ms elapsed plus 300 reports 1800.
                        long webviewTime = System.currentTimeMillis() - userStartTimeStamp;
                        long costTime = webviewTime + webViewLoadStartStamp;
                        if (!reported) {
                            reported = true;
                            if (loadModel != null) {
                                // The long is cast to int for the model.
                                loadModel.pixelCheckTime = (int) costTime;
                                loadModel.checkOverReason = 1; // 满足条件
                                loadModel.businessTime = businessTimeMs;

                                if (primaryCallback != null) {
                                    primaryCallback.onModelReady(loadModel);
                                }

                                if (extraInfo.size() != 0) {
                                    loadModel.extralInfo = extraInfo;
                                    if (secondaryCallback != null) {
                                        secondaryCallback.onModelReady(loadModel);
                                    }
                                } else {
                                    if (handler != null) {
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadModel.extralInfo = extraInfo;
                                                if (secondaryCallback != null) {
                                                    secondaryCallback.onModelReady(loadModel);
                                                }
                                            }
                                        },2000);

                                    }
                                }

                            }
                        }
                        Log.i("ViewLoadTimeCheck","检测成功 cost time = " + costTime);
                        if (debugDisplayEnabled) {
                            Activity activity = activityRef.get();
                            // The bitmap goes through the static capturedBitmap because the Intent
                            // carries only the text result.
                            if (activity != null && resultActivityClass != null) {
                                Intent i = new Intent(activity, resultActivityClass);
                                capturedBitmap = temp;
                                i.putExtra("load_time", "viewLoadTime=" + costTime + ";checkCostDetailTime="
                                        + costLog.toString());
                                activityRef.get().startActivity(i);
                            }

                        }
                        // Success ends the loop for good.
                        stopped = true;
                        return;

                    } else {
                        // On failure the drawing cache is turned off on the main thread so the
                        // next round re-enables it and captures a new image.
                        final CountDownLatch latch1 = new CountDownLatch(1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // If the view has been collected, the exception is caught and
                                    // latch1 is still counted down after the try.
                                    viewRef.get().setDrawingCacheEnabled(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                latch1.countDown();
                            }
                        });
                        latch1.await();
                    }
                    Thread.sleep(loopIntervalMs);
                }
                Log.i("ViewLoadTimeCheck","停止检测");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts colors with SparseIntArray (a missing key reads 0) while tracking the most frequent
     * one, and returns true when that color covers under 95% of pixels; for 1536 pixels the
     * threshold is 1459.2, so 1460 equal pixels means still blank and 1400 means content. An empty
     * array gives threshold 0 and returns false.
     */
    private static boolean hasVariedPixels(int[] pixels) {
        int pixel = 0;
        int maxColorCount = 0;
        SparseIntArray pixelColorCountMap = new SparseIntArray();

        // 计算出现最多的颜色以及次数
        for (int i = 0; i < pixels.length; i++) {
            int colorCount = pixelColorCountMap.get(pixels[i]);
            pixelColorCountMap.put(pixels[i], colorCount + 1);
            if (pixelColorCountMap.get(pixels[i]) > maxColorCount) {
                pixel = pixels[i];
                maxColorCount = pixelColorCountMap.get(pixels[i]);
            }
        }

        /*********************************************************************************************
         * threshold : 颜色个数达到此值认为这一列还没有变化 (指定的阈值，采用了95%的占比)
         ********/
        double threshold = pixels.length * 0.95;
        if (maxColorCount >= threshold) {
            Log.i("ViewLoadTimeCheck","max same pixel" + pixel + " max count " + maxColorCount + " threshold "
                    + threshold);
        }
        return (maxColorCount < threshold);

    }

    /********************************************************************************************
     * columnIndex : 要检测的列 ( -1：左侧列 ; 0：中间列 ; 1：右侧列 )
     ***************/
    private static int[] getPixelColumn(Bitmap bmp, int columnIndex) {
        // Samples one pixel per row at x = width/2, width/4 or width/2 + width/4 (for width 972:
        // 486, 243, 729); any other index returns all zeros.
        int[] pixels = new int[bmp.getHeight()];

        if (columnIndex == 0) {
            for (int h = 0; h < bmp.getHeight(); h++) {
                pixels[h] = bmp.getPixel(bmp.getWidth() / 2, h);
            }
        } else if (columnIndex == -1) {
            for (int h = 0; h < bmp.getHeight(); h++) {
                pixels[h] = bmp.getPixel(bmp.getWidth() / 4, h);
            }
        } else if (columnIndex == 1) {
            for (int h = 0; h < bmp.getHeight(); h++) {
                pixels[h] = bmp.getPixel(bmp.getWidth() / 2 + bmp.getWidth() / 4, h);
            }
        }
        return pixels;
    }
}
