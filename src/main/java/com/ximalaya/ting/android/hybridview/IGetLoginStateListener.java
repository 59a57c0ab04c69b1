/*
 * Lets hybrid code ask the app whether a user is logged in.
 */
package com.ximalaya.ting.android.hybridview;

public interface IGetLoginStateListener {
    boolean isLogin();
}
