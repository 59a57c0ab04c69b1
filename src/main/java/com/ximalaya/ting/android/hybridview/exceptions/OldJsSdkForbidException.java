/*
 * Carries a fixed message and no cause, so every such rejection reads the same.
 */
package com.ximalaya.ting.android.hybridview.exceptions;

/**
 * A call in the old bridge format while the old bridge is switched off.
 */
public class OldJsSdkForbidException extends Exception {
    public OldJsSdkForbidException() {
        super("old js sdk is forbidden");
    }
}
