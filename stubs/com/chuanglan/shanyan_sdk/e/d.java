// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): listener of the number pre-fetch.
package com.chuanglan.shanyan_sdk.e;

public interface d {

    void getPhoneInfoStatus(int code, String result);
}
