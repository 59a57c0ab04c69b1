/*
 * Walks a media loader's list with a cursor, loading media by id and caching recent results. The
 * cursor is built lazily from the current media and rebuilt whenever setMedia or reset clears it.
 * One lock guards the cursor, the current media and the first-item flag. The first step after
 * setMedia returns the starting media without moving. Each later move works on a copy of the
 * cursor, which replaces the live cursor only after its media has loaded.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import android.util.LruCache;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.internal.camera.playorder.Cursor2;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class MediaListCamera implements Camera {

    private static final String TAG = MediaListCamera.class.getSimpleName();

    protected Lock lock;
    protected MediaLoader source;
    /**
     * LruCache counts each entry as one by default, so this holds the last 200 id-to-media pairs.
     */
    protected LruCache<Long, Media> mediaCache = new LruCache<>(200);

    protected Cursor2 currentCamera;
    /**
     * Stays false until the first step after creation or setMedia has handed out the current
     * media; reset leaves it unchanged.
     */
    private boolean fetched = false;
    protected Media currentMedia;

    public MediaListCamera(MediaLoader source) {
        this.source = source;
        this.lock = new ReentrantLock();
    }

    protected final Cursor2 getCamera() throws Throwable {
        lock.lock();
        try {
            // Subclasses place the new cursor at currentMedia, or at their own start when
            // currentMedia is null.
            if (currentCamera == null) {
                currentCamera = createCamera(source, currentMedia);
            }
            return currentCamera;
        } finally {
            lock.unlock();
        }
    }

    protected abstract Cursor2 createCamera(MediaLoader source, Media media) throws Throwable;

    public MediaListCamera setMedia(Media media) {
        lock.lock();
        try {
            // Clearing the cursor and the flag makes the next getCamera rebuild the cursor at this
            // media, and makes the next step return that media without moving.
            fetched = false;
            currentMedia = media;
            currentCamera = null;
        } finally {
            lock.unlock();
        }
        return this;
    }

    @Override
    public Media getCurrent() throws Throwable {
        long id;
        lock.lock();
        try {
            if (currentMedia != null) {
                return currentMedia;
            }
            // The id lookup and the cache check run under the lock; a cache hit becomes the
            // current media without calling the loader.
            id = getCamera().getCurrent();
            Media cachedMedia = mediaCache.get(id);
            if (cachedMedia != null) {
                currentMedia = cachedMedia;
                return currentMedia;
            }
        } finally {
            lock.unlock();
        }
        // the media is loaded without holding the lock
        Media media = source.getMedia(id);
        lock.lock();
        // The put stays inside the lock, and the lock is released either way.
        try {
            currentMedia = media;
            mediaCache.put(id, currentMedia);
        } finally {
            lock.unlock();
        }
        return currentMedia;
    }

    @Override
    public Media getForward() throws Throwable {
        return focus(FocusType.FORWARD);
    }

    @Override
    public Media getBackward() throws Throwable {
        return focus(FocusType.BACKWARD);
    }

    @Override
    public Media getNext() throws Throwable {
        return focus(FocusType.NEXT);
    }

    private Media fetchFirst() throws Throwable {
        lock.lock();
        try {
            // getCurrent takes the lock again on the same thread, which the reentrant lock allows.
            // If getCurrent yields null, the flag is still set and focus goes on to move the
            // cursor.
            if (!fetched) {
                fetched = true;
                return getCurrent();
            }
        } finally {
            lock.unlock();
        }
        return null;
    }

    private enum FocusType {
        FORWARD,
        BACKWARD,
        NEXT
    }

    private Media focus(FocusType type) throws Throwable {
        // After setMedia(a), the first call in any direction returns a; the next getNext returns
        // the media at the id the cursor's moveNext reaches from a.
        Media first = fetchFirst();
        if (first != null) {
            return first;
        }
        // Because only a copy moves, a failing getMedia leaves the live cursor and the current
        // media untouched.
        Cursor2 newCamera = getCamera().copy();
        long nextMediaId;
        switch (type) {
            case FORWARD:
                // 向后，则获取上一个音频
                nextMediaId = newCamera.moveBackward();
                break;
            case BACKWARD:
                // 向前，则获取下一个音频
                nextMediaId = newCamera.moveForward();
                break;
            default:
            case NEXT:
                nextMediaId = newCamera.moveNext();
                break;
        }
        Media media = source.getMedia(nextMediaId);
        lock.lock();
        try {
            // The cursor, the media and the cache entry are committed together under the lock.
            currentCamera = newCamera;
            currentMedia = media;
            mediaCache.put(newCamera.getCurrent(), currentMedia);
        } finally {
            lock.unlock();
        }
        return currentMedia;
    }

    @Override
    public MediaPreview getPreview(int count) throws Throwable {

        Cursor2 newCamera = getCamera().copy();
        MediaPreview.Builder builder = MediaPreview.builder();

        try {
            long mediaId;
            // The do-while always takes at least one step: count 3 gives up to three entries, and
            // count 0 still gives one. The walk stops early at the first null media, and an
            // exception ends it with the entries gathered so far.
            do {
                mediaId = newCamera.moveNext();
                Media media = source.getMedia(mediaId);
                if (media == null) {
                    break;
                }
                builder.add(mediaId, media);
            } while (--count > 0);
        } catch (Throwable e) {
            Logger2.log(TAG, e);
        }

        return builder.build();
    }

    @Override
    public boolean hasPrevious() {
        try {
            // These checks follow focus's direction mapping: hasPrevious asks canMoveForward and
            // hasNext asks canMoveBackward. Any error gives false.
            return getCamera().canMoveForward();
        } catch (Throwable e) {
            Logger2.log(TAG, e);
        }
        return false;
    }

    @Override
    public boolean hasNext() {
        try {
            return getCamera().canMoveBackward();
        } catch (Throwable e) {
            Logger2.log(TAG, e);
        }
        return false;
    }

    @Override
    public boolean needsFirst() {
        lock.lock();
        try {
            // Returns true until the first item has been handed out, then whether the cursor can
            // still move next; any error gives false.
            if (!fetched) {
                return true;
            }
        } finally {
            lock.unlock();
        }
        try {
            return getCamera().canMoveNext();
        } catch (Throwable e) {
            Logger2.log(TAG, e);
        }
        return false;
    }

    @Override
    public void reset() {
        lock.lock();
        try {
            // The flag is kept, so after a reset the next step moves from the rebuilt cursor's
            // start instead of returning it.
            currentMedia = null;
            currentCamera = null;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {

    }
}
