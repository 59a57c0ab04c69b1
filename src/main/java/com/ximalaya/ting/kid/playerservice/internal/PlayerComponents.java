/*
 * Process-wide static holder for the components handed over by a ComponentProvider. The service
 * fills it once through initialize and then reads the getters to build its playback controller.
 * Until initialize has run, every getter returns null. The fields have no synchronization, and a
 * second initialize call overwrites all of them.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import android.content.Context;
import android.os.Looper;

import com.ximalaya.ting.kid.playerservice.component.ComponentProvider;
import com.ximalaya.ting.kid.playerservice.component.Logger2;
import com.ximalaya.ting.kid.playerservice.component.MediaSourceFactory;
import com.ximalaya.ting.kid.playerservice.component.Marker;
import com.ximalaya.ting.kid.playerservice.component.NotificationProvider;
import com.ximalaya.ting.kid.playerservice.component.PlaybackControl;
import com.ximalaya.ting.kid.playerservice.component.Transformer;

public class PlayerComponents {

    /**
     * Field names do not match the component types they hold, and the getters keep that mapping.
     * For example, getQueue returns the Marker taken from getFeatures, and getStore returns the
     * Transformer.
     */
    private static NotificationProvider handler;
    private static Logger2 monitor;
    private static MediaSourceFactory engine;
    private static Marker queue;
    private static PlaybackControl listener;
    private static Transformer store;
    private static Context context;
    private static Looper looper;

    /**
     * Calls provider.getComponents() twice: the Context comes from the first result's application,
     * and all other fields come from the second result.
     */
    public static void initialize(ComponentProvider provider) {
        context = provider.getComponents().getApplication();
        com.ximalaya.ting.kid.playerservice.component.PlayerComponents components = provider.getComponents();
        engine = components.getMediaSourceFactory();
        queue = components.getFeatures();
        store = components.getTransformer();
        listener = components.getPlaybackControl();
        looper = components.getLooper();
        handler = components.getNotificationProvider();
        monitor = components.getLogger();
    }

    public static MediaSourceFactory getEngine() {
        return engine;
    }

    public static Marker getQueue() {
        return queue;
    }

    public static PlaybackControl getListener() {
        return listener;
    }

    public static Transformer getStore() {
        return store;
    }

    public static Context getContext() {
        return context;
    }

    public static Looper getLooper() {
        return looper;
    }

    public static NotificationProvider getHandler() {
        return handler;
    }

    public static Logger2 getMonitor() {
        return monitor;
    }
}
