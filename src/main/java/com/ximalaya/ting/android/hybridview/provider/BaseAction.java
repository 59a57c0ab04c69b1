/*
 * Adapts the generic action to hybrid containers. The generic doAction narrows the container,
 * looks up its component, and forwards to the hybrid overload that subclasses extend. That
 * overload registers one shared lifecycle listener on the container, so later reset and destroy
 * events come back as the hybrid reset and onDestroy hooks. A container that is not hybrid reaches
 * the overload as null and never gets the hooks.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

/**
 * Action of a hybrid page. Each container it has served gets its reset and onDestroy, so an
 * action can drop the state it keeps for that page.
 */
public abstract class BaseAction extends BaseJsSdkAction {

    /**
     * One listener per action instance serves every container it is registered with. Containers
     * that are not hybrid are skipped, since the hooks take IHybridContainer.
     */
    private final ILifeCycleListener lifeCycleListener = new ILifeCycleListener.DefaultLifeCycleListener() {
        @Override
        public void reset(IJsSdkContainer container) {
            if (container instanceof IHybridContainer) {
                BaseAction.this.reset((IHybridContainer) container);
            }
        }

        @Override
        public void onDestroy(IJsSdkContainer container) {
            if (container instanceof IHybridContainer) {
                BaseAction.this.onDestroy((IHybridContainer) container);
            }
        }
    };

    @Override
    public void doAction(IJsSdkContainer container, JSONObject args, AsyncCallback callback, String url) {
        // A non-hybrid container arrives in the overload as null, with a null component, so
        // overrides must accept both nulls.
        IHybridContainer hybridContainer = container instanceof IHybridContainer ? (IHybridContainer) container : null;
        Component component = hybridContainer != null ? hybridContainer.getComp() : null;
        doAction(hybridContainer, args, callback, component, url);
    }

    /**
     * Subclasses call this first; it registers the action for the container's lifecycle and, for
     * actions that answer later, reports the call for statistics at once.
     */
    public void doAction(IHybridContainer container, JSONObject args, AsyncCallback callback, Component component, String url) {
        // The container keeps its listeners in a set, so registering again on each call is harmless.
        if (container != null) {
            container.registerLifeCycleListener(lifeCycleListener);
        }
        if (needStatRunloop()) {
            StatisticsResponse.statisticsDoActionFinish(callback);
        }
    }

    /**
     * Default true; an override returning false makes doAction skip the statistics report.
     */
    public boolean needStatRunloop() {
        return true;
    }

    /**
     * Empty by default; called through the listener on each reset of every hybrid container this
     * action has served.
     */
    public void reset(IHybridContainer container) {
    }

    public void onDestroy(IHybridContainer container) {
    }
}
