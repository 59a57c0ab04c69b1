/*
 * Sits between a media player and the status listeners registered with it. It receives the
 * player's buffering, completion, error, prepared and seek callbacks and fans them out to every
 * registered ISimplePlayerStatusListener. The notify methods let callers push start, pause, stop,
 * progress, buffering and error events to the same listeners. Player callbacks are forwarded only
 * when they come from the player the service currently returns from getMediaPlayer, and info
 * callbacks are handed back to the service rather than fanned out.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer;

import com.ximalaya.ting.android.opensdk.player.simplePlayer.base.IMediaPlayer;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerService;
import com.ximalaya.ting.android.opensdk.player.simplePlayer.service.ISimplePlayerStatusListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimplePlayerListenerProxy implements IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {
    private ISimplePlayerService mSimplePlayerService;
    /**
     * Copy-on-write so listeners can be added or removed, even from inside a callback, while a
     * dispatch loop keeps iterating over a snapshot in registration order.
     */
    private List<ISimplePlayerStatusListener> mStatusListenerList = new CopyOnWriteArrayList<>();

    public SimplePlayerListenerProxy(ISimplePlayerService simplePlayerService) {
        mSimplePlayerService = simplePlayerService;
    }

    /**
     * Ignores null and duplicates, so a listener registered twice is still called once per event.
     */
    public void addPlayerStatusListenr(ISimplePlayerStatusListener listener) {
        if (listener != null && !mStatusListenerList.contains(listener)) {
            mStatusListenerList.add(listener);
        }
    }

    public void removePlayerStatusListener(ISimplePlayerStatusListener listener) {
        if (listener != null) {
            mStatusListenerList.remove(listener);
        }
    }

    /**
     * Each notify method returns early when no listener is registered; the callback methods below
     * skip that check, but looping over an empty list does nothing anyway.
     */
    public void notifyBufferStart(String dataSource) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onBufferingStart(dataSource);
        }
    }

    /**
     * The data source is not passed on, because onBufferingStop takes no argument.
     */
    public void notifyBufferStop(String dataSource) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener mSimplePlayerStatusListener : mStatusListenerList) {
            mSimplePlayerStatusListener.onBufferingStop();
        }
    }

    public void notifyStart(String dataSource) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onPlayStart(dataSource);
        }
    }

    public void notifyPause(String dataSource) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onPlayPause(dataSource);
        }
    }

    public void notifyStop(String dataSource) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onPlayStop(dataSource);
        }
    }

    public void notifyProgress(int curPosition, int duration) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onPlayProgress(curPosition, duration);
        }
    }

    public void notifyError(int what, String extra) {
        if (!shouldDispatchEvent()) {
            return;
        }
        for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
            iSimplePlayerStatusListener.onError(what, extra);
        }
    }

    /**
     * True only when a service exists and the callback's player is the very instance the service
     * holds now, so callbacks from any other player object are dropped.
     */
    private boolean checkPlayer(IMediaPlayer player) {
        return mSimplePlayerService != null && player != null && player == mSimplePlayerService.getMediaPlayer();
    }

    private boolean shouldDispatchEvent() {
        return mStatusListenerList != null && !mStatusListenerList.isEmpty();
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer player, int percent) {
        if (checkPlayer(player)) {
            for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
                iSimplePlayerStatusListener.onBufferProgress(percent);
            }
        }
    }

    @Override
    public void onCompletion(IMediaPlayer player) {
        if (checkPlayer(player)) {
            for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
                iSimplePlayerStatusListener.onPlayComplete(player.getDataSource());
            }
        }
    }

    /**
     * The integer extra is turned into a string to fit the listener's onError signature.
     */
    @Override
    public boolean onError(IMediaPlayer player, int what, int extra) {
        if (checkPlayer(player)) {
            for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
                iSimplePlayerStatusListener.onError(what, String.valueOf(extra));
            }
        }
        // Always reports the error as handled, forwarded or not; when SimplePlayer's adapter
        // passes this back to MediaPlayer, true means MediaPlayer does not follow up with a
        // completion callback.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer player, int what, int extra) {
        // Not filtered by checkPlayer; the service decides how to handle every info event, and its
        // result goes back to the player.
        return mSimplePlayerService.onInfo(player, what, extra);
    }

    @Override
    public void onPrepared(IMediaPlayer player) {
        // Exceptions from getDataSource or from a listener's onSoundPrepared are printed and
        // swallowed, so they do not propagate back into the player's prepared callback.
        try {
            if (checkPlayer(player)) {
                for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
                    iSimplePlayerStatusListener.onSoundPrepared(player.getDataSource());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer player) {
        if (checkPlayer(player)) {
            for (ISimplePlayerStatusListener iSimplePlayerStatusListener : mStatusListenerList) {
                iSimplePlayerStatusListener.onSeekComplete();
            }
        }
    }
}
