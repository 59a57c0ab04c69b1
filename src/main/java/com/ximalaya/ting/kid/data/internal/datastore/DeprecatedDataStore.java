/*
 * Persists each object with plain Java serialization into its own file under "xxm_ds" in the app
 * files directory, with the bytes unchanged. Both put and get hold a lock on the class. Any
 * failure is logged and swallowed, and get then returns null. The directory is not created here,
 * so writing needs it to exist already.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

import android.content.Context;

import com.ximalaya.ting.kid.baseutils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class DeprecatedDataStore implements DataStore {

    private static final String TAG = DeprecatedDataStore.class.getSimpleName();

    private File dir;
    /**
     * This is only a snapshot taken at construction. It does not change if the directory is
     * created or removed later.
     */
    private boolean exists;

    public DeprecatedDataStore(Context context) {
        this.dir = new File(context.getFilesDir(), "xxm_ds");
        this.exists = dir.exists();
    }

    public boolean isExists() {
        return exists;
    }

    private OutputStream openOutput(String name) throws FileNotFoundException {
        name = toFileName(name);
        return new FileOutputStream(new File(dir, name));
    }

    private InputStream openInput(String name) throws FileNotFoundException {
        name = toFileName(name);
        return new FileInputStream(new File(dir, name));
    }

    /**
     * Returns the name unchanged, so the store name is the file name itself.
     */
    private String toFileName(String name) {
        return name;
    }

    @Override
    public String getPath() {
        return dir.getAbsolutePath();
    }

    @Override
    public void put(String name, Serializable obj) {
        // Locking on the class object serializes put and get across every instance in the process,
        // not only this one.
        synchronized (DeprecatedDataStore.class) {
            ObjectOutputStream os = null;
            try {
                // FileOutputStream truncates an existing file. If the directory is missing it
                // throws FileNotFoundException, which is logged, and nothing is stored.
                os = new ObjectOutputStream(openOutput(name));
                os.writeObject(obj);
                return;
            } catch (Exception e) {
                Logger2.logException(TAG, e);
            } finally {
                try {
                    // If opening failed, os is null and the NullPointerException is swallowed
                    // here.
                    os.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public Object get(String name) {
        synchronized (DeprecatedDataStore.class) {
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(openInput(name));
                // A missing file, a changed class or corrupt data each end in null, so a caller
                // cannot tell these from an empty slot.
                return is.readObject();
            } catch (Exception e) {
                Logger2.logMessage(TAG, "" + e.getLocalizedMessage());
            } finally {
                try {
                    is.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            return null;
        }
    }
}
