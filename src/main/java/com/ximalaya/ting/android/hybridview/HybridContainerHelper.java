/*
 * Declares the callback contracts a hybrid page host must implement, plus a shared check of
 * whether a fragment's screen is still usable. ContainerEventHandler receives the navigation,
 * title, messaging, action and lifecycle-listener calls that HybridContainerView forwards.
 * AsyncCallback delivers the result of an asynchronous action, and OnPageBackResultListener
 * delivers a page's returned result.
 */
package com.ximalaya.ting.android.hybridview;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.hybridview.view.TitleViewInterface;

import java.util.Set;

import org.json.JSONObject;

public class HybridContainerHelper implements NoProguard {

    public interface AsyncCallback extends NoProguard{
        void callback(NativeResponse response);
    }
    public interface OnPageBackResultListener extends NoProguard{
        void onPageResult(Class<?> page, int requestCode, JSONObject params,Object... obj);
    }
    public interface ContainerEventHandler extends NoProguard{
        boolean backWithPageKey(boolean backByJs,String pageKey);
        boolean back(boolean backByJs);
        TitleViewInterface getTitleView();
        void close();
        void startPageForResult(Intent intent, IHybridContainer.PageCallback callback);
        NativeResponse startPage(Intent intent);
        void postMessage(String message);
        void jsReadyEvent(boolean refresh);
        View getContentView();
        NativeResponse onHybridActionCall(String action, JSONObject params);
        void onHybridActionAsyncCall(String action, JSONObject params, AsyncCallback callback);
        void registerLifeCycleListener(ILifeCycleListener listener);
        void removeLifeCycleListener(ILifeCycleListener listener);
        Set<ILifeCycleListener> getLifeCycleListeners();
    }

    public static boolean checkLifecycle(Fragment fragment){
        // This returns false as soon as the fragment is null, is being removed or has no activity,
        // or when its activity is finishing or restricted.
        if(fragment == null || fragment.isRemoving() || fragment.getActivity() == null
                || fragment.getActivity().isFinishing()|| fragment.getActivity().isRestricted()) {
            return false;
        }
        // Activity.isDestroyed exists only from API 17, so older devices skip this step. Any
        // Throwable it raises is printed and the fragment is counted as still alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (fragment.getActivity().isDestroyed())
                    return false;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return true;
    }
}
