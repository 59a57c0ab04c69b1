/*
 * Abstract base for dialog builders that only stores the Context it receives.
 */
package com.ximalaya.ting.android.firework.dialog;

import android.content.Context;

public abstract class BaseDialogBuilder<T extends BaseDialogBuilder> {
    private Context context;

    public BaseDialogBuilder(Context context) {
        this.context = context;
    }
}
