/*
 * Defines the playback contract a client holds: setting the scheduling type, source and barrier,
 * transport commands (start, pause, resume, seek, stop), and read-only queries for snapshot,
 * progress, state and current media. PlayerServiceConnector hands out instances through
 * ConnectionCallback.onPlayerReady once the service is bound.
 */
package com.ximalaya.ting.kid.playerservice;

import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;
import com.ximalaya.ting.kid.playerservice.model.SchedulingType;
import com.ximalaya.ting.kid.playerservice.model.Snapshot;

public interface Player {

    void setSchedulingType(SchedulingType schedulingType);

    boolean tryCommand(ErrorListener listener);

    /**
     * Plays the media at the given address; its link still goes through the Transformer.
     */
    void setSource(String url);

    void setBarrier(Barrier barrier);

    void start();

    void pause();

    void resume();

    void seekTo(int position);

    void stop();

    Snapshot getSnapshot();

    int getProgress();

    PlayerState getState();

    Media getCurrentMedia();

}
