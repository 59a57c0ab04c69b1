/*
 * Maps the JS call name hideKeyboard to HideKeyboardAction; only that one action is registered
 * here.
 */
package com.ximalaya.ting.android.hybridview.provider.ui;

import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class UIProvider extends ActionProvider{

    public UIProvider(){
        addAction("hideKeyboard", HideKeyboardAction.class);
    }

}
