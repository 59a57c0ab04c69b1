/*
 * Only forwards the context and theme resource to Dialog; subclasses add the content and
 * behaviour.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the JS SDK's own dialogs: a plain dialog with the given theme.
 */
public class XmBaseDialog extends Dialog {

    public XmBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
