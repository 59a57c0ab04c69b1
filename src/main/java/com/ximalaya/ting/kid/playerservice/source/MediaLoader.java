/*
 * Looks media up by id and ids up by media, and any call may throw any Throwable.
 */
package com.ximalaya.ting.kid.playerservice.source;

import com.ximalaya.ting.kid.playerservice.model.Media;

public interface MediaLoader<T extends Media> extends Preparable {

    T getMedia(long mediaId) throws Throwable;

    long getId(T media) throws Throwable;

    long getSize() throws Throwable;

}
