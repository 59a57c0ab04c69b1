/*
 * Registers one action, config, under the common service. ConfigAction records a new, unauthorized
 * config for the page in JsApiVerifier, then asks the network adapter to check the page's api list
 * and records the outcome when the answer arrives. Each call tags the container with a fresh
 * token. An answer counts only if no newer config call and no reset or destroy happened in the
 * meantime; otherwise it is dropped and its callback is never called.
 */
package com.ximalaya.ting.android.hybridview.provider.common;

import com.ximalaya.ting.android.hybridview.ILifeCycleListener;
import com.ximalaya.ting.android.hybridview.IJsSdkCallback;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkNetworkAdapter;
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The "common" service of the JS SDK: common.config, through which a page has its apis
 * authorized for its URL.
 */
public class JsSdkCommonProvider extends BaseJsSdkProvider {

    public JsSdkCommonProvider() {
        addAction("config", ConfigAction.class);
    }

    /**
     * Asks the app to authorize the page's apis for its URL; the authorization lasts until the
     * page is reset or destroyed.
     */
    public static class ConfigAction extends BaseJsSdkAction {
        /**
         * Holds the latest request token per container; weak keys drop collected containers, and
         * the synchronized wrapper guards access from different threads.
         */
        private final Map<IJsSdkContainer, Object> pendingRequests =
                Collections.synchronizedMap(new WeakHashMap<IJsSdkContainer, Object>());

        private final ILifeCycleListener resetListener = new ILifeCycleListener.DefaultLifeCycleListener() {
            @Override
            public void reset(IJsSdkContainer container) {
                clear(container);
            }

            @Override
            public void onDestroy(IJsSdkContainer container) {
                clear(container);
            }
        };

        @Override
        public void doAction(final IJsSdkContainer container, JSONObject args, final AsyncCallback callback, String url) {
            IJsSdkNetworkAdapter adapter = JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter();
            // Without a container or an adapter, the call fails at once with code -1 and nothing
            // is recorded.
            if (container == null || adapter == null) {
                callback.callback(NativeResponse.fail(-1L, "config is not available"));
                return;
            }
            // Registered before the config starts, so a reset or destroy clears the pending
            // request and the recorded state.
            container.registerLifeCycleListener(resetListener);
            String appId = args == null ? "" : args.optString("appId");
            String savedUrl = JsSdkCoreManager.getInstance().getIJsVerifyConfig().getSavedKeyFromUrl(container, url);
            JsSdkCoreManager.getInstance().getIJsVerifyConfig().onConfigStart(container);
            JsApiVerifier.getInstance().onConfigStart(container, savedUrl, appId);
            // The check below compares identity, not equality. For example, calls A then B on one
            // page store token B, so A's late answer finds B and is dropped.
            final Object requestToken = new Object();
            pendingRequests.put(container, requestToken);
            adapter.requestCheckJsSdkApiList(new ConfigArgs(appId, url, args), new IJsSdkCallback<AuthorizedResult>() {
                @Override
                public void onSuccess(AuthorizedResult result) {
                    if (pendingRequests.get(container) != requestToken) {
                        return;
                    }
                    // Only code 0 authorizes. A null result refuses with the message config
                    // failed; any other code refuses with the result's own message. Both refusals
                    // use code 401.
                    boolean authorized = result != null && result.getCode() == 0;
                    JsApiVerifier.getInstance().onConfigResult(container, authorized);
                    callback.callback(authorized ? NativeResponse.success()
                            : NativeResponse.fail(401L, result == null ? "config failed" : result.getMsg()));
                }
            });
        }

        /**
         * Removing the token makes any pending answer for this container stale; then both the
         * verifier and the verify config forget the page.
         */
        private void clear(IJsSdkContainer container) {
            pendingRequests.remove(container);
            JsApiVerifier.getInstance().reset(container);
            JsSdkCoreManager.getInstance().getIJsVerifyConfig().onConfigReset(container);
        }
    }
}
