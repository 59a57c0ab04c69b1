/*
 * Receives the diagnostic strings that PhoneGrade.reportMessage forwards during detection.
 */
package com.ximalaya.ting.android.detect;

public interface MessageCallback {
    void onMessage(String message);
}
