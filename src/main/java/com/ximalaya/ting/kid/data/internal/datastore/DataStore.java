/*
 * A named store of Serializable objects, backed by files under the directory that getPath reports.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

import java.io.Serializable;

public interface DataStore {

    Object get(String name);

    void put(String name, Serializable obj);

    /**
     * 文件持久化路径
     *
     * @return 不会为 null
     */
    String getPath();
}
