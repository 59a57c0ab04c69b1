/*
 * FileObserver subscribed to every event on one path that logs only deletions and modifications,
 * with the event code and affected file name.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.os.FileObserver;
import android.util.Log;

public class SslFileObserver extends FileObserver {
    public SslFileObserver(String path) {
        super(path, ALL_EVENTS);
    }

    public void onEvent(int event, String path) {
        // Only DELETE and MODIFY events are logged.
        if(event == DELETE || event == MODIFY) {
            Log.i("SSLAspectxxx", "FileObserver event " + event + " file path " + path);
        }

    }
}
