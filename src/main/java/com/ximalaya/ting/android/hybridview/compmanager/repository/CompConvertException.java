/*
 * Keeps the conversion failure as its cause; CompRepo's non-Safe reads declare it.
 */
package com.ximalaya.ting.android.hybridview.compmanager.repository;

/**
 * A stored record could not be turned into a component.
 */
public class CompConvertException extends Exception {
    public CompConvertException(Throwable cause) {
        super(cause);
    }
}
