/*
 * The base that every JS SDK action extends. Asynchronous calls go to the abstract doAction, which
 * answers through an AsyncCallback, and synchronous calls go to doActionSync, which returns its
 * answer directly.
 */
package com.ximalaya.ting.android.hybridview.provider;

import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.model.JsCmdArgs;

import org.json.JSONObject;

/**
 * One JS SDK api: a page call "service.action" reaches doAction of the action registered under
 * that name, and the action answers through the callback.
 */
public abstract class BaseJsSdkAction implements NoProguard {

    /**
     * @param url the URL of the page that made the call
     */
    public abstract void doAction(IJsSdkContainer container, JSONObject args, AsyncCallback callback, String url);

    /**
     * Synchronous calls are not answered by default.
     */
    public NativeResponse doActionSync(IJsSdkContainer container, JsCmdArgs jsCmdArgs, String url) {
        // Actions that support synchronous calls override this; the default failure tells the page
        // the call is not handled.
        return NativeResponse.fail();
    }

    /**
     * Where an action sends its answer; the subclass decides how it reaches the page.
     */
    public abstract static class AsyncCallback {
        /**
         * The one public entry point; it passes the response unchanged to doCallback, which
         * subclasses implement.
         */
        public void callback(NativeResponse response) {
            doCallback(response);
        }

        protected abstract void doCallback(NativeResponse response);
    }
}
