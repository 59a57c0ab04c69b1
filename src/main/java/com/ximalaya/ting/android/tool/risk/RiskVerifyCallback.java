/*
 * Implemented by callers of RiskVerifier.verify. Missing init or no usable activity arrives as
 * code 1.
 */
package com.ximalaya.ting.android.tool.risk;

/**
 * Result of a risk verification: the token on success, or a code (2 = closed by the user).
 */
public interface RiskVerifyCallback {
    void onVerifySuccess(String token);

    void onVerifyFailed(int code, String message);
}
