/*
 * Marker interface that adds nothing to LoginReferenceCallback beyond its own type.
 */
package com.ximalaya.huibenguan.android.container.usercenter.login;

public interface LoginCallback2 extends LoginReferenceCallback {

}
