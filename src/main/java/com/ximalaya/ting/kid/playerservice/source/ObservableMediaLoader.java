package com.ximalaya.ting.kid.playerservice.source;

/**
 * A media loader that tells its listeners when its list changes.
 */
public interface ObservableMediaLoader extends MediaLoader {

    interface Listener {

        void onChanged();
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

}
