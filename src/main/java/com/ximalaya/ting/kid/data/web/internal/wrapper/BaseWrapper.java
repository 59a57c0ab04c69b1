/*
 * Common response envelope of result code, message and typed data, plus a helper that converts
 * lists of Convertible items.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public abstract class BaseWrapper<T> {

    public int ret;

    public String msg;

    public T data;

    /**
     * Null input gives null. Otherwise it returns a new list in the same order, empty for empty
     * input, and a null element makes convert() throw NullPointerException.
     */
    public static <R> List<R> bulkConvert(List<? extends Convertible<R>> list) {
        if (list == null) {
            return null;
        }
        List<R> target = new ArrayList<>();
        for (Convertible<R> element : list) {
            target.add(element.convert());
        }
        return target;
    }
}
