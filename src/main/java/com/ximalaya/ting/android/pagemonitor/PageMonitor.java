/*
 * Tracks one page's load lifecycle and a blank-screen check for it, then hands a single snapshot
 * of the collected timings, errors and extras to the registered upload listeners. Callers stamp
 * times through the mark methods and start a pixel check with startMonitor or startBitmapCheck,
 * which runs a PageBlankChecker on the shared single-thread executor. The checker's success,
 * timeout or error comes back through the PageCheckCallback methods, which are forwarded to
 * monitorListeners. onPageStop, onPageFinish and the first recorded error each trigger upload, but
 * only the first upload is delivered, and a nesting counter makes repeated starts on the same
 * monitor mute most reporting methods.
 */
package com.ximalaya.ting.android.pagemonitor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.xmas.xmutils.log.LoggerProxy;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class PageMonitor implements PageCheckCallback {
    private static final String TAG = "XmPageMonitor";

    /**
     * Passed to each checker as its interval in startBitmapCheck; the comparison threshold comes
     * from the caller's argument instead.
     */
    public static int pixelThreshold = 100;
    /**
     * Checker timeout in milliseconds; 10_000 is ten seconds.
     */
    public static int checkTimeoutMs = 10_000;

    /**
     * Copy-on-write lists let listeners be added or removed while a dispatch loop runs; each loop
     * walks the snapshot taken when it began.
     */
    public static final List<PageLoadListener> uploadListeners = new CopyOnWriteArrayList<>();
    public static final List<PageCheckCallback> monitorListeners = new CopyOnWriteArrayList<>();

    /**
     * 检测线程，非uithread
     */
    public static ExecutorService executor =
            Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // The executor is static and single-threaded, so checks from every PageMonitor
                    // instance run one at a time in submission order.
                    return new Thread(r, "XmPageMonitorExecutor");
                }
            });

    /**
     * Counts startBitmapCheck calls that got past its preconditions; 1 means one check started,
     * and any value above 1 makes isNested true so later errors and extras are ignored.
     */
    private int nestingDepth = 0;
    /**
     * Set by the first upload and never cleared, so each monitor delivers at most one model.
     */
    private volatile boolean uploading = false;
    private final PageLoadModel pageLoadModel = new PageLoadModel();
    private PageBlankChecker pixelChecker;
    //webView的js上下文调用需要
    WeakReference<WebPage> webPageRef = null;
    /**
     * Used to post upload delivery onto the main thread, and handed to each checker.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean enabled = true;


    public void markPageCreate(){
        LoggerProxy.getInstance().debug(TAG, "onPageCreate");
        pageLoadModel.pageCreateTime = System.currentTimeMillis();
    }
    public void markViewCreate() {
        LoggerProxy.getInstance().debug(TAG, "onViewCreate");
        pageLoadModel.viewCreateTime = System.currentTimeMillis();
    }

    public void markLoadStart() {
        LoggerProxy.getInstance().debug(TAG, "onPageLoadStart");
        pageLoadModel.loadStartTime = System.currentTimeMillis();
    }

    /**
     * Cancels a check that is still running, then uploads with reason 0; that reason is only kept
     * when checkOverReason is still -1 (see upload).
     */
    public void onPageStop(){
        LoggerProxy.getInstance().debug(TAG, "onPageStop");
        if (pixelChecker != null && pixelChecker.isChecking()) {
            pixelChecker.cancel();
        }
        upload(0);
    }

    /**
     * Ignored once nested, so only the first monitored load sets pageFinishedTime.
     */
    public void markLoadFinished() {
        if(isNested()){
            return;
        }
        LoggerProxy.getInstance().debug(TAG, "onPageLoadFinished");
        pageLoadModel.pageFinishedTime = System.currentTimeMillis();
    }

    public void onPageFinish() {
        LoggerProxy.getInstance().debug(TAG, "onPageFinish");
        if (pixelChecker != null && pixelChecker.isChecking()) {
            pixelChecker.cancel();
        }
        upload(3);
    }

    /**
     * Only an error for the exact URL stored as tag counts; before a check has started tag is null
     * and every call is dropped. Listeners hear -1000 first, then finishWithError records and
     * uploads it.
     */
    public void onHttpError(String uri,int statusCode, String description) {
        if(isNested()){
            return;
        }

        LoggerProxy.getInstance().debug(TAG,"onHttpError:"+uri+",httpErrorCode:"+statusCode+",msg:"+description);
        if(pageLoadModel.tag == null || !TextUtils.equals(uri,pageLoadModel.tag)){
            return;
        }

        dispatchError(-1000,description);
        finishWithError(-1000,"onHttpError:"+uri+",httpErrorCode:"+statusCode+",msg:"+description);
    }

    /**
     * Records -999 only when no error is stored yet and does not upload; because finishWithError
     * also requires errorCode 0, a later error after this one is neither stored nor uploaded by
     * it.
     */
    public void logError(String msg) {
        if(isNested()) {
            LoggerProxy.getInstance().warn(TAG, "onLogError:" + msg);
            return;
        }
        LoggerProxy.getInstance().error(TAG, "onLogError:" + msg);
        if (pageLoadModel.errorCode == 0) {
            pageLoadModel.errorCode = -999;
            pageLoadModel.errorMsg = msg;
        }
    }

    /**
     * Compares the page's current URL with tag, which startMonitor may have set from the origin
     * URL; if they differ, or the page is gone and uri stays empty, the error is dropped.
     * Listeners receive the raw code while the model stores -1001.
     */
    public void onWebMonitorError(int code,String msg){
        LoggerProxy.getInstance().debug(TAG,"onMonitorError:"+code+",msg:"+msg);
        if(isNested()){
            return;
        }
        String uri = "";
        if(webPageRef != null && webPageRef.get() != null) {
            uri = webPageRef.get().getUrl();
        }
        if(pageLoadModel.tag == null || !TextUtils.equals(uri,pageLoadModel.tag)){
            return;
        }

        dispatchError(code,msg);
        finishWithError(-1001,"code:"+code+",msg:"+msg);
    }

    /**
     * Unlike the other error paths, this records and uploads before notifying listeners, and
     * applies no nesting or URL filter.
     */
    @Override
    public void onError(int error, String msg) {
        LoggerProxy.getInstance().debug(TAG,"onMonitorError:"+error+",msg:"+msg);
        finishWithError(error,msg);
        dispatchError(error,msg);
    }

    private void dispatchError(int error,String msg) {
        if(monitorListeners == null){
            return;
        }
        for(PageCheckCallback checkCallback:monitorListeners){
            checkCallback.onError(error,msg);
        }
    }

    /**
     * First error wins: checkOverReason becomes 4, the error and its time are stored, a running
     * check is cancelled and upload(4) runs; later calls change nothing.
     */
    private void finishWithError(int error,String msg) {
        if(pageLoadModel.errorCode == 0) {
            pageLoadModel.checkOverReason = 4;
            pageLoadModel.errorCode = error;
            pageLoadModel.errorMsg = msg;
            pageLoadModel.pageErrorTime = System.currentTimeMillis();
            if (pixelChecker != null && pixelChecker.isChecking()) {
                pixelChecker.cancel();
            }
            upload(4);
        }
    }

    /**
     * Returns without touching nestingDepth when H5 checks are off for pageType 1, below API 21,
     * or when uri is empty, so a later call can still start the check. After the first successful
     * start, further calls only raise nestingDepth.
     */
    public void startBitmapCheck(int pageType, View targetView,String uri
            , int mode, float threshold) {
        LoggerProxy.getInstance().debug(TAG, "checkBitmap");
        if (pageType == 1 && !MonitorConfig.h5CheckEnabled) {
            LoggerProxy.getInstance().info(TAG, "h5 view load check close");
            return;
        }

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            LoggerProxy.getInstance().info(TAG, "os version < 21");
            return;
        }

        if (TextUtils.isEmpty(uri)) {
            return;
        }

        ensureTimestamps();
        if(nestingDepth >0){
            //每个webView只监控一次白屏
            nestingDepth ++;
            return;
        }

        nestingDepth++;

        pageLoadModel.tag = uri;
        pageLoadModel.pageType = pageType;


        // A fresh checker per start, reporting back to this monitor through the callback methods
        // and given mainHandler.
        pixelChecker = new PageBlankChecker(targetView, this,mainHandler);
        pixelChecker.setDebugMode(MonitorConfig.debug);
        pixelChecker.setMode(mode);
        pixelChecker.setThreshold(threshold);
        pixelChecker.setInterval(pixelThreshold);
        pixelChecker.setTimeout(checkTimeoutMs);
        pixelChecker.setStartTime(System.currentTimeMillis());
        executor.submit(pixelChecker);
    }

    /**
     * Fills any missing lifecycle time with now and logs it, so durations measured from it come
     * out near 0 rather than from the epoch. Example: with pageCreateTime left at 0, a load ending
     * at time T would otherwise measure T milliseconds.
     */
    private void ensureTimestamps() {
        if(pageLoadModel.pageCreateTime == 0){
            pageLoadModel.pageCreateTime = System.currentTimeMillis();
            LoggerProxy.getInstance().error(TAG, "need call onPageCreate ");
        }

        if(pageLoadModel.viewCreateTime == 0){
            pageLoadModel.viewCreateTime = System.currentTimeMillis();
            LoggerProxy.getInstance().error(TAG, "need call viewCreateTime ");
        }

        if(pageLoadModel.loadStartTime == 0){
            pageLoadModel.loadStartTime = System.currentTimeMillis();
            LoggerProxy.getInstance().error(TAG, "need call viewCreateTime ");
        }
    }

    /**
     * The tag becomes the first loaded URL when available, else the current one. The nesting guard
     * only trips once depth exceeds 1, so a second startMonitor still reaches startBitmapCheck and
     * raises the depth to 2, and only a third returns here.
     */
    public void startMonitor(WebPage webPage){
        if(webPage == null){
            return;
        }

        //以第一次loadUrl的地址为准
        String uri = webPage.getOriginUrl();
        if(TextUtils.isEmpty(uri)){
            uri = webPage.getUrl();
        }

        if(isNested()){
            LoggerProxy.getInstance().warn(TAG,"has monitor one before");
            return;
        }

        // Held weakly so the monitor does not keep the page alive; onWebMonitorError reads its URL
        // through this.
        webPageRef = new WeakReference<>(webPage);
        startBitmapCheck(1, webPage.webView(),
                uri, MonitorConfig.checkMode, MonitorConfig.checkThreshold);
    }

    /**
     * Marks reason 2 so a later upload keeps it. In debug mode with a debug activity set, the
     * sampled bitmap goes into a static field and the time since loadStartTime plus the checker
     * log go into the load_time extra before the activity starts. Relies on pixelChecker being
     * set, since only a started checker calls back.
     */
    @Override
    public void onTimeout() {
        pageLoadModel.checkOverReason = 2;
        LoggerProxy.getInstance().debug(TAG, "onTimeOut");
        if (MonitorConfig.debug) {
            View view = pixelChecker.getView();
            if (view != null && view.getContext() != null) {
                if (MonitorConfig.debugActivity != null) {
                    MonitorConfig.debugBitmap = pixelChecker.getSampledBitmap();
                    long loadTime = System.currentTimeMillis() - pageLoadModel.loadStartTime;
                    Intent intent = new Intent(view.getContext(), MonitorConfig.debugActivity);
                    intent.putExtra("load_time", "检测超时=" + loadTime + ";\n"+pixelChecker.getLog());
                    view.getContext().startActivity(intent);
                }
            }
        }
        dispatchTimeout();
    }

    private void dispatchTimeout() {
        if(monitorListeners == null){
            return;
        }
        for(PageCheckCallback checkCallback:monitorListeners){
            checkCallback.onTimeout();
        }
    }

    /**
     * Marks reason 1 and stores the checker's end time, shows the same debug screen as onTimeout
     * with load and check durations, then forwards the result.
     */
    @Override
    public void onSuccess(CheckResult result) {
        LoggerProxy.getInstance().debug(TAG, "onResult");
        pageLoadModel.checkOverReason = 1;
        pageLoadModel.pixelCheckEndTime = result.getEndTime();
        if (MonitorConfig.debug) {
            View view = pixelChecker.getView();
            if (view != null && view.getContext() != null) {
                if (MonitorConfig.debugActivity != null) {
                    MonitorConfig.debugBitmap = pixelChecker.getSampledBitmap();
                    long loadTime = System.currentTimeMillis() - pageLoadModel.loadStartTime;
                    Intent intent = new Intent(view.getContext(), MonitorConfig.debugActivity);
                    intent.putExtra("load_time", "页面加载="+loadTime+";\n"+"白屏检测=" + pixelChecker.getElapsedTime() + ";\n"+pixelChecker.getLog());
                    view.getContext().startActivity(intent);
                }
            }
        }
        dispatchResult(result);
    }

    private void dispatchResult(CheckResult result) {
        if(monitorListeners == null){
            return;
        }
        for(PageCheckCallback checkCallback:monitorListeners){
            checkCallback.onSuccess(result);
        }
    }

    /**
     * The snapshot is taken on the calling thread, so data recorded after this call is not
     * delivered. Delivery to uploadListeners always happens on the main thread: inline when
     * already there, otherwise posted.
     */
    public void upload(int reason) {
        if (uploading) {
            return;
        }
        LoggerProxy.getInstance().debug(TAG, "doUpload");

        uploading = true;

        // Keeps an earlier reason such as 1 from onSuccess or 2 from onTimeout; the argument only
        // fills in when checkOverReason is still -1.
        if (pageLoadModel.checkOverReason == -1) {
            pageLoadModel.checkOverReason = reason;
        }

        PageLoadModel uploadData = pageLoadModel.createUploadData();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if(uploadListeners != null){
                    for(PageLoadListener loadListener:uploadListeners){
                        loadListener.onModelReady(uploadData);
                    }
                }
            }
        };
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    @JavascriptInterface
    public void putExtraInfo(String info) {
        LoggerProxy.getInstance().debug(TAG, "putExtraInfo call:"+info);
        if(TextUtils.isEmpty(info)){
            return;
        }

        if(isNested()){
            return;
        }

        Uri uri = Uri.parse(info);
        String query = uri.getEncodedQuery();
        if(TextUtils.isEmpty(query)){
            return;
        }

        LoggerProxy.getInstance().debug(TAG,"useble queryStr:"+query);
        pageLoadModel.putExtraInfo(URLDecoder.decode(query));
    }

    private boolean isNested(){
        return nestingDepth>1;
    }

    /**
     * Ignored once nested or when either the name or the value is empty.
     */
    public void putExtra(String name, String value){
        if(isNested()){
            return;
        }
        if(TextUtils.isEmpty(value) || TextUtils.isEmpty(name)){
            return;
        }
        LoggerProxy.getInstance().debug(TAG,"key:"+name+",value:"+value);
        pageLoadModel.putExtraInfo(name,value);
    }
}
