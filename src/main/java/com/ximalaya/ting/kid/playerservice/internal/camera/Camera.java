/*
 * Contract for reading and stepping through the player's media: prepare, read the current item,
 * step forward, backward or next, preview ahead, then reset or release.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.model.Media;

public interface Camera {

    void prepare() throws Throwable;

    Media getCurrent() throws Throwable;

    boolean hasPrevious();

    boolean hasNext();

    boolean needsFirst();

    Media getForward() throws Throwable;

    Media getBackward() throws Throwable;

    Media getNext() throws Throwable;

    MediaPreview getPreview(int count) throws Throwable;


    void reset();

    void release();
}
