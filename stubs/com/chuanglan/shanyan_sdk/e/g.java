// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): listener of the one-key sign-in.
package com.chuanglan.shanyan_sdk.e;

public interface g {

    void a(int code, String result);
}
