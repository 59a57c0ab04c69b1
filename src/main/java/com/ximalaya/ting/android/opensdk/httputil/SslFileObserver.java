package com.ximalaya.ting.android.opensdk.httputil;

import android.os.FileObserver;
import android.util.Log;

public class SslFileObserver extends FileObserver {
    public SslFileObserver(String path) {
        // 4095 is the FileObserver mask covering all events.
        super(path, 4095);
    }

    public void onEvent(int event, String path) {
        // Only events 512 (DELETE) and 2 (MODIFY) are logged.
        if(event == 512 || event == 2) {
            Log.i("SSLAspectxxx", "FileObserver event " + event + " file path " + path);
        }

    }
}
