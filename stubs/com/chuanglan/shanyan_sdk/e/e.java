// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): listener of init.
package com.chuanglan.shanyan_sdk.e;

public interface e {

    void a(int code, String result);
}
