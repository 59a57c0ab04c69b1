/*
 * Gives a stream source a camera with no items: every read returns null, every check returns
 * false, and prepare, reset and release do nothing.
 */
package com.ximalaya.ting.kid.playerservice.internal.camera;

import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.source.PreparableSource;

/**
 * Camera for PreparableSource: a stream has no list, so there is nothing to move to.
 */
public class StreamCamera implements Camera {

    private PreparableSource stream;

    public StreamCamera(PreparableSource stream) {
        this.stream = stream;
    }

    @Override
    public void prepare() throws Throwable {

    }

    /**
     * Callers get null here rather than an exception, so a null current media has to be handled.
     */
    @Override
    public Media getCurrent() throws Exception {
        return null;
    }

    @Override
    public boolean hasPrevious() {
        return false;
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public boolean needsFirst() {
        return false;
    }

    @Override
    public Media getForward() throws Exception {
        return null;
    }

    @Override
    public Media getBackward() throws Exception {
        return null;
    }

    @Override
    public Media getNext() throws Exception {
        return null;
    }

    @Override
    public MediaPreview getPreview(int count) throws Exception {
        // No preview is built, not even MediaPreview.EMPTY, so callers receive null.
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void release() {
    }
}
