/*
 * Yields a value on demand; oneKeyLogin reads an optional SDK configuration object from one.
 */
package com.ximalaya.ting.android.quicklogin;

public interface ValueProvider<T> {
    T get();
}
