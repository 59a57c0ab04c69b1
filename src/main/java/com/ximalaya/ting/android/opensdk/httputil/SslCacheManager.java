/*
 * Deletes every file in the session cache directory that SSLExtensionSocketFactory records in
 * sSslCacheFile.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import java.io.File;

class SslCacheManager {
    static File sSslCacheFile;
    /**
     * Set while a clear is running; a call that finds it set returns without deleting anything.
     */
    private static volatile boolean sInClear;

    SslCacheManager() {
    }

    static void clearSslCache() {
        // Nothing happens until the factory has stored a path, or if that path is not an existing
        // directory.
        if(sSslCacheFile != null && sSslCacheFile.exists() && sSslCacheFile.isDirectory()) {
            if(!sInClear) {
                sInClear = true;

                try {
                    File[] files = sSslCacheFile.listFiles();
                    if(files != null && files.length > 0) {
                        for(File file : files) {
                            if(file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }

                    sInClear = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
