/*
 * Wraps another ActionProvider and forwards registration, lookup and execution to it. The proxy's
 * own inherited action map is not consulted by these calls. execAsync and execSync are not
 * overridden, but they call the overridden exec and getAction, so they also reach the wrapped
 * provider. ProviderManager substitutes such a proxy when its proxy policy returns one.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.NoProguard;

import org.json.JSONObject;

/**
 * 代理
 */
public class ActionProviderProxy extends ActionProvider implements NoProguard {
    /**
     * Every forwarded call dereferences this, so it must be non-null.
     */
    protected final ActionProvider provider;

    public ActionProviderProxy(ActionProvider provider) {
        this.provider = provider;
    }

    @Override
    public void addAction(String name, BaseJsSdkAction action) {
        provider.addAction(name, action);
    }

    @Override
    public void addAction(String name, Class<? extends BaseJsSdkAction> action) {
        provider.addAction(name, action);
    }

    @Override
    public void addAction(String name, BaseJsSdkAction action, String clsName) {
        provider.addAction(name, action, clsName);
    }

    @Override
    public void setAction(String action, BaseJsSdkAction ability) {
        provider.setAction(action, ability);
    }

    @Override
    public void exec(IJsSdkContainer hybridContainer, String action, JSONObject params, String url, BaseJsSdkAction.AsyncCallback callBack) throws Throwable {
        provider.exec(hybridContainer, action, params, url, callBack);
    }

    @Override
    public BaseJsSdkAction getAction(String action) {
        return provider.getAction(action);
    }

}
