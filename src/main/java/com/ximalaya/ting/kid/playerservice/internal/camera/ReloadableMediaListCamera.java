/*
 * Keeps a list camera in step with a loader that reports changes. On each change it empties the
 * media cache, checks that the current media still exists in the loader, drops the cursor so it is
 * rebuilt, and tells its own listeners, all under the camera lock. release detaches the camera
 * from both its listeners and the loader.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;
import com.ximalaya.ting.kid.playerservice.source.MediaNotFoundException;
import com.ximalaya.ting.kid.playerservice.source.ObservableMediaLoader;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ReloadableMediaListCamera extends MediaListCamera {

    private static final String TAG = "e";

    private ObservableMediaLoader.Listener listener = () -> onSourceChanged();
    private Set<Listener> listeners = new HashSet<>();
    /**
     * The read lock lets notifications iterate the listeners, while add and clear take the write
     * lock.
     */
    private ReadWriteLock listenerLock = new ReentrantReadWriteLock();

    public ReloadableMediaListCamera(MediaLoader source) {
        super(source);
        // Only observable loaders are subscribed; other loaders never trigger a reload.
        if (source instanceof ObservableMediaLoader) {
            ((ObservableMediaLoader) source).addListener(listener);
        }
    }

    /**
     * source 的数据发生变化
     */
    private void onSourceChanged() {
        reload();
    }

    @Override
    public void prepare() throws Throwable {
        this.source.prepare();
    }

    public void addListener(Listener listener) {
        listenerLock.writeLock().lock();
        try {
            listeners.add(listener);
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    private void reload() {
        lock.lock();
        try {
            mediaCache.evictAll();
            reloadCurrent();
            // Listeners run while the camera lock is held. They can call back into this camera on
            // the same thread, but other threads block until they return.
            notifyListeners();
        } finally {
            lock.unlock();
        }
    }

    private void notifyListeners() {
        listenerLock.readLock().lock();
        try {
            for (Listener listener : listeners) {
                listener.onChanged();
            }
        } finally {
            listenerLock.readLock().unlock();
        }
    }

    private boolean reloadCurrent() {
        boolean changed = false;
        try {
            if (currentMedia != null) {
                // getId is called only to test that the current media still exists; a
                // MediaNotFoundException starts recovery.
                source.getId(currentMedia);
            }
        } catch (MediaNotFoundException e) {
            Logger2.log(TAG, e);
            changed = recoverMedia();
        } catch (Throwable e) {
            // any other failure keeps the current media
        }
        // The cursor is cleared in every case, so the next access rebuilds it from the current
        // media against the changed list.
        currentCamera = null;
        return changed;
    }

    private boolean recoverMedia() {
        try {
            // When a cursor is already held, the current media becomes whatever the changed loader
            // holds at that cursor's index. Any failure returns false and keeps the old media.
            long id = getCamera().getCurrent();
            currentMedia = source.getMedia(id);
            return true;
        } catch (Throwable e) {

        }
        return false;
    }

    @Override
    public void release() {
        removeListeners();
        if (source instanceof ObservableMediaLoader) {
            ((ObservableMediaLoader) source).removeListener(listener);
        }
        super.release();
    }

    private void removeListeners() {
        listenerLock.writeLock().lock();
        try {
            listeners.clear();
        } finally {
            listenerLock.writeLock().unlock();
        }
    }

    public interface Listener {
        void onChanged();
    }
}
