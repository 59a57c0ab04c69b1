package com.ximalaya.ting.kid.playerservice.component;

/**
 * Maps raw play links to the links actually played.
 */
public interface Transformer {

    /**
     * Transform a raw data source link into
     * the real data source link used for playing.
     *
     * @param playSource the raw data source link
     * @return the transformed link
     */
    String transform(String playSource);

}
