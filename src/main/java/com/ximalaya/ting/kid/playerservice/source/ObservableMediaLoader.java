package com.ximalaya.ting.kid.playerservice.source;

/**
 * Listener has no callbacks yet.
 */
public interface ObservableMediaLoader extends MediaLoader {

    interface Listener {

    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

}
