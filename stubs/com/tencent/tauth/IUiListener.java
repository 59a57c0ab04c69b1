// Stand-in for the Tencent QQ Connect SDK (com.tencent.tauth): listener of a QQ share or sign-in.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
