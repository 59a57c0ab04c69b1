/*
 * Relays the outcome of a configuration fetch to the listeners held by a ConfigureCenterImpl.
 * Fetch callbacks are notified first. Then each pending async query that has a non-null callback
 * is flagged completed and resubmitted. Finally, configure callbacks receive true or false.
 * Success and error differ only in the fetch-callback method called and that boolean.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;

import java.util.Map;

/**
 * 配置拉取有结果后，依次通知各类回调并重新提交等待中的异步查询
 */

class FetchResultNotifier extends ConfigureCenterImpl.FetchResultHandler {
    final ConfigureCenterImpl dispatcher;

    FetchResultNotifier(ConfigureCenterImpl dispatcher) {
        // The superclass is an inner class of ConfigureCenterImpl, so its constructor needs this
        // qualified call to bind the enclosing instance.
        dispatcher.super();
        this.dispatcher = dispatcher;
    }

    @Override
    public void onSuccess() {
        for (IConfigureCenter.ConfigFetchCallback callback : dispatcher.fetchCallbacks) {
            callback.onUpdateSuccess();
        }
        for (Map.Entry<IConfigureCenter.AsyncConfigCallback, ConfigureCenterImpl.AsyncQuery> entry : dispatcher.asyncCallbacks.entrySet()) {
            // Entries without a callback are skipped. For the rest, the completed flag is set
            // before resubmitAsyncQuery receives the query.
            if (entry.getKey() != null) {
                entry.getValue().completed.set(true);
                ConfigureCenterImpl.resubmitAsyncQuery(dispatcher, entry.getValue());
            }
        }
        // Runs after the async queries are resubmitted.
        for (IConfigureCenter.ConfigureCallback callback : dispatcher.configureCallbacks) {
            callback.onResult(true);
        }

    }

    @Override
    public void onError() {
        for (IConfigureCenter.ConfigFetchCallback callback : dispatcher.fetchCallbacks) {
            callback.onRequestError();
        }
        for (Map.Entry<IConfigureCenter.AsyncConfigCallback, ConfigureCenterImpl.AsyncQuery> entry : dispatcher.asyncCallbacks.entrySet()) {
            if (entry.getKey() != null) {
                // Async queries are completed and resubmitted on error exactly as on success.
                entry.getValue().completed.set(true);
                ConfigureCenterImpl.resubmitAsyncQuery(dispatcher, entry.getValue());
            }
        }
        for (IConfigureCenter.ConfigureCallback callback : dispatcher.configureCallbacks) {
            callback.onResult(false);
        }
    }
}
