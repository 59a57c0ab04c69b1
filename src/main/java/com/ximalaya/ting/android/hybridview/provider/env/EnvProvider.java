/*
 * Maps the action name "jsReady" to JsReadyAction, the handler that marks the container's script
 * as ready.
 */
package com.ximalaya.ting.android.hybridview.provider.env;

import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class EnvProvider extends ActionProvider{

    public EnvProvider(){
        addAction("jsReady", JsReadyAction.class);
    }
}
