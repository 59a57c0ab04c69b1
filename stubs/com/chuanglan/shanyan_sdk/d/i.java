// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): click listener of a custom view on the sign-in page.
package com.chuanglan.shanyan_sdk.d;

import android.content.Context;
import android.view.View;

public interface i {

    void a(Context context, View view);
}
