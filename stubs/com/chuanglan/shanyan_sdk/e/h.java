// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): listener of opening the sign-in page.
package com.chuanglan.shanyan_sdk.e;

public interface h {

    void a(int code, String result);
}
