/*
 * Lazily created singleton ServiceMarker. The nested holder class builds the one instance on the
 * first getInstance call, and JVM class initialization makes that creation thread-safe.
 */
package com.ximalaya.huibenguan.android.data;

import com.ximalaya.ting.kid.data.web.ServiceMarker;

public class DataWebManager implements ServiceMarker {


    private DataWebManager() {
    }

    public static DataWebManager getInstance() {
        return DataWebManager.InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static final DataWebManager instance = new DataWebManager();
    }

}
