/*
 * Lets a hybrid page take over the back action. When "control" is true, it attaches one lifecycle
 * listener per container. The listener's onBack answers through the latest callback and returns
 * true. When "control" is false, and also on reset or destroy, the listener is taken off the
 * container and out of the map. The map is shared by every call on this action instance and is
 * created on the first doAction.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.ToastUtilKt;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class SetLeftAction extends BaseAction {
    /**
     * The listener stored as the value reaches its container only through a WeakReference, so an
     * entry does not keep its own key alive; reset and onDestroy also clear entries directly.
     */
    private WeakHashMap<IHybridContainer, MyLifeCycleListener> lifeCycleListenerWeakHashMap;

    @Override
    public void doAction(IHybridContainer container, JSONObject jsonObject, BaseJsSdkAction.AsyncCallback callback, Component component, String s) {
        super.doAction(container, jsonObject, callback, component, s);
        if (lifeCycleListenerWeakHashMap == null){
            lifeCycleListenerWeakHashMap = new WeakHashMap<>();
        }

        // Without a title view the call fails with errno -1 before any listener is touched; the
        // toast shows only in debug builds.
        if (container.getTitleView() == null){
            if (HybridEnv.isDebug()){
                ToastUtilKt.showToast("titleView is null!!", MainApplication.Companion.getInstance(), 0);
            }
            callback.callback(NativeResponse.fail(-1, "titleView is null!!"));
            return;
        }
        // A missing "control" key reads as false and takes the removal branch.
        boolean control = jsonObject.optBoolean("control", false);
        if (control){
            // Repeated control=true calls for the same container reuse the existing listener and
            // only swap in the newest callback, so the listener is registered once.
            MyLifeCycleListener myLifeCycleListener = lifeCycleListenerWeakHashMap.get(container);
            if (myLifeCycleListener == null){
                myLifeCycleListener = new MyLifeCycleListener(callback, container) {
                    @Override
                    public boolean onBack() {

                        // Once the container has been collected the listener returns false and
                        // sends nothing; otherwise it sends success to the page and returns true.
                        IHybridContainer container = weakReference!=null ? weakReference.get() : null;
                        if (container == null){
                            return false;
                        }
                        if (callback != null) {
                            callback.callback(NativeResponse.success());
                        }
                        return true;
                    }
                };
                lifeCycleListenerWeakHashMap.put(container, myLifeCycleListener);
                container.registerLifeCycleListener(myLifeCycleListener);
            }else {
                myLifeCycleListener.callback = callback;
            }

            // Here the page gets a statistics response, not success; success is sent later from
            // onBack.
            StatisticsHelper.statisticsDoActionFinish(callback);
        }else {
            //移除lifecycle
            if (container != null && lifeCycleListenerWeakHashMap != null){
                // Removing when nothing was registered does nothing, and success is still
                // reported.
                MyLifeCycleListener myLifeCycleListener = lifeCycleListenerWeakHashMap.remove(container);
                if (myLifeCycleListener != null){
                    container.removeLifeCycleListener(myLifeCycleListener);
                }
            }
            callback.callback(NativeResponse.success());
        }
    }

    @Override
    public void reset(IHybridContainer container) {
        // Same cleanup as the control=false branch, done before the superclass handling.
        if (container != null && lifeCycleListenerWeakHashMap != null) {
            MyLifeCycleListener myLifeCycleListener = lifeCycleListenerWeakHashMap.remove(container);
            if (myLifeCycleListener != null) {
                container.removeLifeCycleListener(myLifeCycleListener);
            }
        }
        super.reset(container);
    }

    @Override
    public void onDestroy(IHybridContainer container) {
        if (container != null && lifeCycleListenerWeakHashMap != null) {
            MyLifeCycleListener myLifeCycleListener = lifeCycleListenerWeakHashMap.remove(container);
            if (myLifeCycleListener != null) {
                container.removeLifeCycleListener(myLifeCycleListener);
            }
        }
        super.onDestroy(container);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    /**
     * Holds the callback that onBack answers; the field is mutable so a later control=true call
     * can redirect it to a new callback.
     */
    private class MyLifeCycleListener extends ILifeCycleListener.DefaultLifeCycleListener{
        BaseJsSdkAction.AsyncCallback callback;
        WeakReference<IHybridContainer> weakReference;

        MyLifeCycleListener(BaseJsSdkAction.AsyncCallback callback, IHybridContainer container) {
            this.callback = callback;
            this.weakReference = new WeakReference<>(container);
        }
    }
}
