/*
 * Listeners registered here receive the host's lifecycle events as ILifeCycleListener describes,
 * and getLifeCycleListeners exposes the current set. The interface extends NoProguard, so its
 * methods keep their names.
 */
package com.ximalaya.ting.android.hybridview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.smtt.sdk.WebView;

import java.util.Set;

/**
 * What a JS SDK call needs from the page that made it: its WebView, its host and its lifecycle.
 */
public interface IJsSdkContainer extends NoProguard {
    WebView getWebView();

    Fragment getAttachFragment();

    FragmentActivity getActivityContext();

    boolean checkLifecycle();

    void registerLifeCycleListener(ILifeCycleListener listener);

    void removeLifeCycleListener(ILifeCycleListener listener);

    Set<ILifeCycleListener> getLifeCycleListeners();
}
