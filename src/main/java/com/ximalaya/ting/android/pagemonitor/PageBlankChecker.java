/*
 * A background Runnable that repeatedly captures a view and decides whether the page has drawn
 * real content. On each pass, run() posts a capture to the handler's thread and blocks on a latch
 * until it finishes. It then downsamples the screenshot and tests pixel lines chosen by mode bits
 * through checkBitmap and hasDominantColor. It reports onSuccess when a tested line is varied
 * enough, onTimeout once timeout ms have passed since startTime, and onError on failures.
 * Otherwise it clears the drawing cache on the handler thread, sleeps interval ms and tries again.
 * run() must execute on a thread other than the handler's, because it waits for tasks that only
 * that handler runs.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Debug;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;

import com.ximalaya.ting.android.xmas.xmutils.ScreenUtil;
import com.ximalaya.ting.android.xmas.xmutils.log.LoggerProxy;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

class PageBlankChecker implements Runnable {


    /**
     * Held weakly so the checker does not keep the view alive. When get() returns null, the
     * capture task reports error -1003.
     */
    final private WeakReference<View> viewRef;

    /**
     * Width of the overlay lines in pixels, equal to 1dp.
     */
    private final static float debugLineWidth = ScreenUtil.dpToPx(1.0F);

    /**
     * Set true at the start of every pass. It is reset to false only after the while loop ends,
     * which happens when cancelled is set.
     */
    private boolean checking;
    //是否取消检测
    private boolean cancelled;
    //超时时间
    private long timeout = 10000;
    //间隔时间
    private int interval = 200;
    //开始时间
    private long startTime = System.currentTimeMillis();
    //结束时间
    private long endTime;

    private long checkStartTime;
    //是否释放bitmap
    private boolean recycleBitmaps = false;
    //原始截图
    private Bitmap screenshot;

    //阈值
    private float threshold = 0.95F;
    //检测模式
    private int mode = 1;
    //采样图
    private Bitmap sampledBitmap;
    /*用来存放线条的图*/
    private Bitmap debugBitmap;
    private Canvas debugCanvas;
    private Paint debugPaint;

    private PageCheckCallback callback;

    private Handler handler;

    //检测log，记录超时和耗时信息
    private final StringBuilder log;

    private boolean debugMode;

    PageBlankChecker(View view, PageCheckCallback callback, Handler handler) {
        this.viewRef = new WeakReference<>(view);
        this.log = new StringBuilder();
        this.callback = callback;
        this.handler = handler;
        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.RED);
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Negative differences are clamped to 0.
     */
    public int getElapsedTime() {
        return (int) Math.max(endTime - startTime, 0);
    }

    public long getEndTime() {
        return endTime;
    }

    public void setTimeout(long ms) {
        timeout = ms;
    }

    public void setInterval(int ms) {
        interval = ms;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getLog() {
        return log.toString();
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isChecking() {
        return checking;
    }


    /**
     * Fallback used when the drawing cache gives null. The view is drawn into a new RGB_565 bitmap
     * sized to the screen.
     */
    public static Bitmap captureView(View view, int screenWidth, int screenHeight) {
        Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    @Override
    public void run() {
        //循环截图检测，直到检测通过、超时、出错或被取消
        log.setLength(0);
        // Each pass ends in success, timeout, error or cancellation, or it sleeps and loops. An
        // exception inside a pass reports -1004 and the loop continues.
        while (!cancelled) {
            checking = true;
            try {
                //大于最大耗时，退出
                if (System.currentTimeMillis() - startTime > timeout) {
                    LoggerProxy.getInstance().debug("XmPageMonitor", "checkTimeOut");
                    log.append("checkTimeOut");
                    endTime = System.currentTimeMillis();
                    if (callback != null) {
                        callback.onTimeout();
                    }
                    return;
                }

                recycleDebugBitmap();
                if (screenshot != null && !screenshot.isRecycled() && recycleBitmaps) {
                    screenshot.recycle();
                    screenshot = null;
                }

                if (screenshot != null && !screenshot.isRecycled() && recycleBitmaps) {
                    screenshot.recycle();
                    screenshot = null;
                }

                // The latch makes this thread wait until the handler thread has written
                // screenshot, so the field is set before it is read below.
                final CountDownLatch screenshotLatch = new CountDownLatch(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoggerProxy.getInstance().info("XmPageMonitor", "开始截屏.....");
                            long scpTime = System.currentTimeMillis();
                            View v = viewRef.get();
                            if (v != null) {
                                v.setDrawingCacheEnabled(true);
                                screenshot = v.getDrawingCache();
                                LoggerProxy.getInstance().debug("XmPageMonitor", "load from drawing cache ");
                                if (screenshot == null) {
                                    screenshot = PageBlankChecker.captureView(v, ScreenUtil.getScreenWidth(), ScreenUtil.getScreenHeight());
                                    LoggerProxy.getInstance().debug("XmPageMonitor", "load from covert view ");
                                }
                                log.append("截屏耗时").append(System.currentTimeMillis() - scpTime).append(";");
                            } else {
                                // screenshot is left unchanged here. If it is still null, the
                                // check below also reports -1002.
                                if (callback != null) {
                                    callback.onError(-1003, "view is null");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            screenshotLatch.countDown();
                        }
                    }
                });
                screenshotLatch.await();
                // Rechecked after the wait, because cancel() may be called while the capture is
                // pending.
                if (cancelled) {
                    LoggerProxy.getInstance().info("XmPageMonitor", "取消检测");
                    return;
                }
                if (screenshot == null || screenshot.isRecycled()) {
                    if (callback != null) {
                        callback.onError(-1002, "checkBitmap source error");
                    }
                    return;
                }
                checkStartTime = System.currentTimeMillis();
                int hcOffset = screenshot.getWidth() / 20;
                int vcOffset = screenshot.getWidth() / 10;
                int hcOffset34 = screenshot.getHeight() / 10;
                int vcOffset34 = screenshot.getHeight() / 5;

                // Downsampling by MonitorConfig.sampleScale uses integer division on both sides,
                // which keeps later per-pixel scans short.
                sampledBitmap = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth() / MonitorConfig.sampleScale, screenshot.getHeight() / MonitorConfig.sampleScale, false);

                // In debug mode the overlay starts as a copy of the sampled image, and checkBitmap
                // draws the tested lines onto it. recycleDebugBitmap at the start of each pass
                // frees it, so it is rebuilt on every attempt.
                if (debugBitmap == null && sampledBitmap != null) {
                    if (debugMode ) {
                        LoggerProxy.getInstance().info("XmPageMonitor", "生成调试图完成");
                        debugBitmap = Bitmap.createBitmap(sampledBitmap.getWidth(), sampledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        debugCanvas = new Canvas(debugBitmap);
                        debugCanvas.drawBitmap(sampledBitmap, 0, 0, debugPaint);
                    }
                }
                LoggerProxy.getInstance().info("XmPageMonitor", "生成采样图完成");

                // true means some tested line had no single colour at threshold share, so the page
                // is treated as drawn.
                boolean result = checkBitmap(sampledBitmap, mode);
                long costTime = System.currentTimeMillis() - checkStartTime;
                LoggerProxy.getInstance().info("XmPageMonitor", "检测结束，结果:" + result + ",开销：" + costTime + ",检测模式:" + mode + ",内存:" + getNativeMemoryMb());
                log.append("检测耗时").append(costTime).append(";");
                if (result) {
                    if (debugMode) {
                        //如果是调试模式，回调时转为调试的图
                        if (debugBitmap != null) {
                            // After this, getSampledBitmap returns the annotated overlay instead
                            // of the plain sample, for callers of the success result.
                            sampledBitmap = debugBitmap;
                        }
                    }
                    if (callback != null) {
                        // endTime is set only when a callback exists. Without one, getElapsedTime
                        // stays clamped against the initial 0.
                        endTime = System.currentTimeMillis();
                        callback.onSuccess(new ScreenshotResult(this));
                    }
                    return;
                }

                //重新置清理缓存，周期定时检测下
                final CountDownLatch resetLatch = new CountDownLatch(1);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Disabling the drawing cache makes the next getDrawingCache build a fresh
                        // frame instead of returning the stale one.
                        try {
                            (viewRef.get()).setDrawingCacheEnabled(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        resetLatch.countDown();
                    }
                });
                resetLatch.await();

                Thread.sleep(interval);
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onError(-1004, "checkBitmap error:" + e.getMessage());
                }
            }
        }
        checking = false;
    }

    /**
     * Does nothing outside debug mode or before debugCanvas exists. With line false it tints the
     * whole overlay translucent instead of drawing a line.
     */
    private void drawDebugLine(float left, float top, float right, float bottom, boolean line) {
        if (!debugMode) {
            return;
        }
        if (debugCanvas != null) {
            LoggerProxy.getInstance().info("XmPageMonitor", "更新调试图");
            if (line) {
                debugCanvas.drawLine(left, top, right, bottom, debugPaint);
            } else {
                debugCanvas.drawColor(Color.parseColor("#50000000"));
            }
        }
    }

    private void recycleDebugBitmap() {
        if (!debugMode) {
            return;
        }
        if (debugBitmap != null) {
            debugBitmap.recycle();
            debugBitmap = null;
        }
    }

    /**
     * Full-scan mode is chosen only when mode equals 0x1000000 exactly, so other bits are then
     * ignored. Otherwise each set bit tests one line, in the order shown, and returns true on the
     * first varied line. For example, 0x1001 tests the middle vertical line, then the middle
     * horizontal line.
     */
    private boolean checkBitmap(Bitmap bitmap, int mode) {
        //全检查
        if (mode == 0x1000000) {
            int[] allPixels = new int[bitmap.getHeight() * bitmap.getWidth()];
            bitmap.getPixels(allPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawDebugLine(0, 0, bitmap.getWidth(), sampledBitmap.getHeight(), false);
            return hasDominantColor(allPixels);
        }
        // vPixels is reused by all three vertical checks. Each loop overwrites every element,
        // since each covers the full height.
        int vPixels[] = new int[bitmap.getHeight()];
        int hPixels[] = new int[bitmap.getWidth()];

        //中间竖线
        if ((mode & 0x1) != 0) {
            for (int i = 0; i < bitmap.getHeight(); i++) {
                vPixels[i] = bitmap.getPixel(bitmap.getWidth() / 2, i);
            }
            // The overlay line is centred on x = width/2 and is debugLineWidth wide.
            drawDebugLine((bitmap.getWidth() - debugLineWidth) / 2, 0, (bitmap.getWidth() + debugLineWidth) / 2, sampledBitmap.getHeight(), true);
            if (hasDominantColor(vPixels)) {
                return true;
            }
        }

        //中间横线
        if ((mode & 0x1000) != 0) {
            for (int j = 0; j < bitmap.getWidth(); j++) {
                hPixels[j] = bitmap.getPixel(j, bitmap.getHeight() / 2);
            }
            drawDebugLine(0, (bitmap.getHeight() - debugLineWidth) / 2, bitmap.getWidth(), (bitmap.getHeight() + debugLineWidth) / 2, true);
            if (hasDominantColor(hPixels)) {
                return true;
            }
        }

        //左侧1/4竖线
        if ((mode & 0x10) != 0) {
            for (int i = 0; i < bitmap.getHeight(); i++) {
                vPixels[i] = bitmap.getPixel(bitmap.getWidth() / 4, i);
            }
            drawDebugLine((bitmap.getWidth() - debugLineWidth) / 4, 0, (bitmap.getWidth() + debugLineWidth) / 4, bitmap.getHeight(), true);
            if (hasDominantColor(vPixels)) {
                return true;
            }
        }

        //上方1/4横线
        if ((mode & 0x10000) != 0) {
            int hPixelsUp[] = new int[bitmap.getWidth()];
            for (int j = 0; j < bitmap.getWidth(); j++) {
                hPixelsUp[j] = bitmap.getPixel(j, bitmap.getHeight() / 4);
            }
            drawDebugLine(0, (bitmap.getHeight() - debugLineWidth) / 4, bitmap.getWidth(), (bitmap.getHeight() + debugLineWidth) / 4, true);
            if (hasDominantColor(hPixelsUp)) {
                return true;
            }
        }

        //右侧3/4竖线
        if ((mode & 0x100) != 0) {
            for (int i = 0; i < bitmap.getHeight(); i++) {
                // width/2 + width/4 gives the three-quarter column using integer division. For
                // example, width 270 gives 135 + 67 = 202.
                vPixels[i] = bitmap.getPixel(bitmap.getWidth() / 2 + bitmap.getWidth() / 4, i);
            }
            drawDebugLine((bitmap.getWidth() * 3 - debugLineWidth) / 4, 0, (bitmap.getWidth() * 3 + debugLineWidth) / 4, bitmap.getHeight(), true);
            if (hasDominantColor(vPixels)) {
                return true;
            }
        }

        //下方3/4横线
        if ((mode & 0x100000) != 0) {
            int hPixelsDown[] = new int[bitmap.getWidth()];
            for (int j = 0; j < bitmap.getWidth(); j++) {
                hPixelsDown[j] = bitmap.getPixel(j, bitmap.getHeight() * 3 / 4);
            }
            drawDebugLine(0, (bitmap.getHeight() * 3 - debugLineWidth) / 4, bitmap.getWidth(), (bitmap.getHeight() * 3 + debugLineWidth) / 4, true);
            if (hasDominantColor(hPixelsDown)) {
                return true;
            }
        }
        return false;
    }

    //出现最多的色值占比低于阈值时返回true
    private boolean hasDominantColor(int[] pixels) {

        // SparseIntArray.get returns 0 for an unseen colour, so each first occurrence counts as 1.
        SparseIntArray colorMap = new SparseIntArray();
        int maxColor = 0;
        int maxCount = 0;

        // For example, 480 pixels at threshold 0.95 gives 456. A line where one colour covers 460
        // pixels returns false (blank), and one covering 300 returns true.
        double flagValue = pixels.length * threshold;

        for (int c : pixels) {
            int count = colorMap.get(c) + 1;
            colorMap.put(c, count);
            if (count > maxCount) {
                maxColor = c;
                maxCount = count;
            }
        }

        LoggerProxy.getInstance().info("XmPageMonitor", "最大相同像素色值：" + maxColor + " 当前值： " + maxCount + " 目标阈值： " + flagValue);
        // For an empty array, 0 < 0 is false, so the line counts as blank.
        return maxCount < flagValue;
    }

    public View getView() {
        return viewRef == null ? null : viewRef.get();
    }

    public Bitmap getSampledBitmap() {
        return sampledBitmap;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private long getNativeMemoryMb() {
        // Native heap in use, in whole MB, rounded down.
        return (Debug.getNativeHeapSize() - Debug.getNativeHeapFreeSize()) / 1024 / 1024;
    }
}
