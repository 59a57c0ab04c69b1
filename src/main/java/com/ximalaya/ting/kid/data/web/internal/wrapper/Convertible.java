/*
 * Single-method contract that turns a wire-format wrapper into its domain type T.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public interface Convertible<T> {

    T convert();

}
