/*
 * Generic over the result type; onError carries an int code with its message.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/** Result of an asynchronous request: the parsed value, or an error code and message. */
public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
