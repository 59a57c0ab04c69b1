/*
 * Chooses one backing store at construction and forwards every call to it. An existing deprecated
 * store is kept, so its data stays reachable; otherwise an encrypted store is used.
 */
package com.ximalaya.ting.kid.data;

import android.content.Context;

import com.ximalaya.ting.kid.data.internal.datastore.DataStore;
import com.ximalaya.ting.kid.data.internal.datastore.DeprecatedDataStore;
import com.ximalaya.ting.kid.data.internal.datastore.EncryptDataStore;

import java.io.Serializable;

public class DataStoreCompat {

    private DataStore store;

    public DataStoreCompat(Context context) {
        DeprecatedDataStore deprecatedStore = new DeprecatedDataStore(context);
        if (deprecatedStore.isExists()) {
            store = deprecatedStore;
        } else {
            store = new EncryptDataStore(context);
        }
    }

    /**
     * Returns the chosen store's path, despite the method name.
     */
    public String getString() {
        return store.getPath();
    }

    public void put(String name, Serializable data){
        store.put(name, data);
    }

    public Object get(String name) {
        return store.get(name);
    }

}
