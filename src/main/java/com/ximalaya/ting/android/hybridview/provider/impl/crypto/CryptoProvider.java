/*
 * Maps the action names "sign" and "encrypt" to SignAction and EncryptAction, so callers choose a
 * handler by name.
 */
package com.ximalaya.ting.android.hybridview.provider.impl.crypto;

import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class CryptoProvider extends ActionProvider {

    public CryptoProvider() {
        addAction("sign", SignAction.class);
        addAction("encrypt",EncryptAction.class);
    }
}
