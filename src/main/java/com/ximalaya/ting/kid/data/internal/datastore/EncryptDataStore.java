/*
 * Offers the same put and get as DeprecatedDataStore, but in the "xxm_ds_encrypt" directory, which
 * is created if absent. Writes pass through EncryptOutputStream and reads through
 * DecryptInputStream, so the files hold bit-inverted serialized bytes. A class-level lock guards
 * every access, and failures are logged with get returning null.
 */
package com.ximalaya.ting.kid.data.internal.datastore;

import android.content.Context;

import com.ximalaya.ting.kid.baseutils.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class EncryptDataStore implements DataStore {

    private static final String TAG = EncryptDataStore.class.getSimpleName();

    private Context context;
    private File dir;

    public EncryptDataStore(Context context) {
        this.context = context;
        initDir();
    }

    /**
     * The result of mkdirs is not checked. If creation fails, later puts fail and are logged.
     */
    private void initDir() {
        dir = new File(context.getFilesDir(), "xxm_ds_encrypt");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    private OutputStream openOutput(String name) throws FileNotFoundException {
        name = toFileName(name);
        // The FileOutputStream truncates the file at once, but bytes reach it only when the
        // wrapper is closed. That happens when put closes the ObjectOutputStream in its finally
        // block.
        return new EncryptOutputStream(new FileOutputStream(new File(dir, name)));
    }

    private InputStream openInput(String name) throws IOException {
        name = toFileName(name);
        // Building the DecryptInputStream reads and closes the whole file here, so a missing file
        // fails before any deserialization.
        return new DecryptInputStream(new FileInputStream(new File(dir, name)));
    }

    private String toFileName(String name) {
        return name;
    }

    @Override
    public String getPath() {
        return dir.getAbsolutePath();
    }

    @Override
    public void put(String name, Serializable obj) {
        // This lock is separate from DeprecatedDataStore's lock, since each class locks on itself.
        synchronized (EncryptDataStore.class) {
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(openOutput(name));
                os.writeObject(obj);
                return;
            } catch (Exception e) {
                Logger2.logException(TAG, e);
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public Object get(String name) {
        synchronized (EncryptDataStore.class) {
            ObjectInputStream is = null;
            try {
                is = new ObjectInputStream(openInput(name));
                // Any exception, including a missing file or an incompatible class, is logged, and
                // the method falls through to return null.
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
