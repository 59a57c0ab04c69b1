package com.ximalaya.ting.kid.playerservice.component;

import com.ximalaya.ting.kid.playerservice.model.DataSources;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.queue.ItemQueue;
import com.ximalaya.ting.kid.playerservice.source.Preparable;

/**
 * Per-media factory for play links, queue info, priority and preparable sources.
 */
public interface MediaSourceFactory {

    /**
     * Initialise some parts of the media source.
     */
    void initialize();

    /**
     * Get the data source link(s) for the specific media.
     *
     * @param media the media to load
     * @return the data source link(s)
     * @throws Throwable throws if failed to load
     */
    DataSources createDataSources(Media media) throws Throwable;

    /**
     * Obtain the item info for the media.
     *
     * @param media the media instance
     * @return the item information
     */
    ItemQueue createInfo(Media media);

    /**
     * Acquire a priority for the given media.
     *
     * @param media the media instance to process
     * @return priority of the media
     */
    int getPriority(Media media);

    /**
     * Get a new media source for the given media.
     * @param media the media instance
     * @return a Preparable representing media source
     */
    Preparable createSource(Media media);

}
