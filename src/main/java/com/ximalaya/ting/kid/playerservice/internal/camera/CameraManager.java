/*
 * Chooses and rebuilds the camera that walks the current media source. updateMedia turns a media
 * into a source through the factory and builds a stream camera or a list camera for it.
 * setPlayMode swaps the list camera for one that matches the new mode and keeps the current item.
 * Both methods share the source, mode and camera fields, and getCamera returns whichever camera
 * was built last.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.config.PlayMode;
import com.ximalaya.ting.kid.playerservice.source.MediaLoader;
import com.ximalaya.ting.kid.playerservice.source.Preparable;
import com.ximalaya.ting.kid.playerservice.source.PreparableSource;

public class CameraManager {

    private static final String TAG = "b";

    private MediaSourceFactory resolver;

    private Camera camera;
    private PlayMode playMode;
    private Preparable source;

    public CameraManager(MediaSourceFactory resolver, PlayMode playMode) {
        this.resolver = resolver;
        this.playMode = playMode;
    }

    /**
     * 更换source client
     */
    public void updateMedia(Media media) {
        // A new source equal to the held one is dropped, so the instance already held stays in
        // use; the camera below is rebuilt on every call either way.
        Preparable newSource = resolver.createSource(media);
        if (source == null || !source.equals(newSource)) {
            source = newSource;
        }
        if (source instanceof PreparableSource) {
            camera = new StreamCamera((PreparableSource) source);
        } else {
            camera = createCamera();
            if (camera instanceof MediaListCamera) {
                ((MediaListCamera) camera).setMedia(media);
            }
        }
    }

    public void setPlayMode(PlayMode playMode) {

        // Staying in mode 2 does nothing, so the sequential camera and its position survive;
        // repeating any other mode still rebuilds the camera.
        if (this.playMode.getMode() == 2
                && playMode.getMode() == this.playMode.getMode()) {
            return;
        }

        this.playMode = playMode;
        // With no source yet, an empty loader is installed (size 0, id 0, no media), so
        // createCamera has a MediaLoader to cast.
        if (source == null) {
            source = new MediaLoader() {

                @Override
                public long getId(Media media) throws Throwable {
                    return 0;
                }

                @Override
                public long getSize() throws Throwable {
                    return 0;
                }

                @Override
                public void prepare() {

                }

                @Override
                public Media getMedia(long id) throws Throwable {
                    return null;
                }
            };
        }

        // The new mode is stored before this check, so a later updateMedia with a list source
        // still uses it.
        if (source instanceof PreparableSource) {
            Logger2.log(TAG, "can not set play mode on MediaStream!");
            return;
        }

        Camera camera = createCamera();
        // The new camera starts at the old camera's current media. getNext then only hands out
        // that first item (fetchFirst returns it without moving), so the next getNext steps on
        // from it. A failure is logged, and the new camera is still installed.
        if (camera instanceof MediaListCamera) {
            try {
                ((MediaListCamera) camera)
                        .setMedia(this.camera.getCurrent());
                ((MediaListCamera) camera).getNext();
            } catch (Throwable e) {
                Logger2.log(TAG, e);
            }
        }
        this.camera = camera;
    }

    public Camera getCamera() {
        return this.camera;
    }

    private Camera createCamera() {
        // Mode 2 gives a SequentialCamera and every other mode gives a LoopCamera. For example,
        // mode 0 gives loop false and stop-at-end false, mode 1 gives loop false and stop-at-end
        // true, and mode 3 gives loop true and stop-at-end false; reverse is always the opposite
        // of isReversed().
        if (playMode.getMode() == 2) {
            return new SequentialCamera((MediaLoader) source);
        } else {
            return new LoopCamera((MediaLoader) source
                    , playMode.getMode() != 0
                    && playMode.getMode() != 1
                    , !playMode.isReversed()
                    , playMode.getMode() == 1);
        }
    }
}
