/*
 * Registers encrypt as the only JS action name here, mapped to EncryptAction.
 */
package com.ximalaya.huibenguan.android.jssdk;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkXmUtilProvider extends BaseJsSdkProvider {

    public JsSdkXmUtilProvider() {
        addAction("encrypt", EncryptAction.class);
    }

}
