// Stand-in for the China Mobile (CMIC) one-key sign-in SDK (not served): the dialog that shows one clause.
package com.cmic.sso.sdk.widget;

import android.app.Dialog;
import android.content.Context;

public class ClauseDialog extends Dialog {
    public ClauseDialog(Context context) {
        super(context);
    }
}
