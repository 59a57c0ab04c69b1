// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): listener of clicks on the sign-in page.
package com.chuanglan.shanyan_sdk.d;

public interface a_2 {

    void a(int type, int code, String message);
}
