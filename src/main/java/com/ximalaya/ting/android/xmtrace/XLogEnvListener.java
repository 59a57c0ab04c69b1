/*
 * Callback that receives the new environment value when the log environment changes.
 */
package com.ximalaya.ting.android.xmtrace;

public interface XLogEnvListener {

    void onXLogEnvChanged(int newEnv);

}
