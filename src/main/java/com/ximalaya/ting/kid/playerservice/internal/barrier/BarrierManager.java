/*
 * Tracks playback barriers by type and pauses or resumes a player as they are added and removed.
 * addBarrier stamps an expiry time and pauses at once if the player is in its work loop.
 * removeBarrier resumes only when the last barrier is gone and both it and the recorded pause
 * cause allow resuming before expiry. A state listener registered by start() drops breakable
 * barriers whenever the player enters its work loop, and pauses again if any remain. start() must
 * run before addBarrier or removeBarrier, because both use the player it creates.
 */
package com.ximalaya.ting.kid.playerservice.internal.barrier;

import com.ximalaya.ting.kid.baseutils.Logger;
import com.ximalaya.ting.kid.baseutils.Preconditions;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.internal.LocalPlayer;
import com.ximalaya.ting.kid.playerservice.internal.PlayerControl;
import com.ximalaya.ting.kid.playerservice.internal.playback.PlaybackController;
import com.ximalaya.ting.kid.playerservice.internal.remote2.RemotePlayer;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.PlayerState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarrierManager {

    private static final String TAG = "";

    /**
     * Keyed by Barrier.getType(), so adding a barrier of a type already present replaces the older
     * one.
     */
    private Map<String, Barrier> barriers;
    private RemotePlayer components;
    private PlayerControl player;
    /**
     * The barrier blamed for the current pause; canResume refuses to resume unless this one allows
     * resume-on-break and has not expired.
     */
    private Barrier pauseCause;

    // Once playback enters the work loop, breakable barriers are dropped; any remaining one pauses again.
    private ErrorListener stateListener = new ErrorListener() {
        @Override
        public void onPlayerStateChanged(PlayerState state) {
            if (!state.inWorkLoop())
                return;
            removeBreakableBarriers();
            if (barriers.size() != 0) {
                // Blames an arbitrary remaining barrier, since HashMap iteration order is
                // unspecified; the cause is set before pause() is called.
                setPauseCause(barriers.values().iterator().next());
                Logger.debug(TAG, "barriers exists after clear breakables, do pause...");
                player.pause();
            } else {
                // With no barriers left the cause is cleared, so canResume stays false until a
                // later pause records a new cause.
                setPauseCause(null);
            }
        }
    };

    public BarrierManager(PlaybackController actor) {
        this.barriers = new HashMap<>();
        components = RemotePlayer.createLocalPlayer(actor);
    }

    /**
     * detach first unregisters the listener from any previous player, so calling start again
     * leaves only the new player's registration.
     */
    public void start() {
        detach();
        player = new LocalPlayer(components);
        player.tryCommand(stateListener);
    }

    /**
     * Delegates to the proxy's start(), which for this manager unregisters the state listener. The
     * player field is kept.
     */
    public void detach() {
        if (player != null) {
            player.start();
        }
    }

    public List<Barrier> getBarriers() {
        // Returns a copy, so callers cannot change the tracked map through it.
        return new ArrayList<>(barriers.values());
    }

    public Barrier getPauseCause() {
        return pauseCause;
    }

    private void setPauseCause(Barrier cause) {
        Logger.debug(TAG, "set pause cause: " + cause);
        pauseCause = cause;
    }

    /**
     * Ttl is in seconds. For example, ttl 30 added at time T ms gives resumeBefore T + 30000. If
     * the player is not in its work loop, the barrier is only stored, and the state listener
     * handles it once the loop starts.
     */
    public void addBarrier(Barrier barrier) {
        Preconditions.checkArgs(new Object[]{});
        // A resume ttl of 0 never expires
        barrier.setResumeBefore(barrier.getResumeTtl() == 0 ? Long.MAX_VALUE :
                System.currentTimeMillis() + barrier.getResumeTtl() * 1000);
        Logger.debug(TAG, "put barrier: " + barrier);
        barriers.put(barrier.getType(), barrier);
        if (player.getState().inWorkLoop()) {
            Logger.debug(TAG, "player in work loop, do pause...");
            player.pause();
            setPauseCause(barrier);
        }
    }

    public void removeBarrier(String type) {
        Preconditions.checkArgs(new String[]{});
        Barrier barrier = barriers.get(type);
        // Removing an unknown type does nothing.
        if (barrier == null) {
            return;
        }
        Logger.debug(TAG, "remove barrier: " + barrier);
        barriers.remove(type);
        if (canResume(barrier)) {
            Logger.debug(TAG, "barrier removed, do resume...");
            player.resume();
        }
    }

    /**
     * True only if all of these hold: no barriers remain, the player is paused or pausing, and
     * both the recorded pause cause and the removed barrier are resume-on-break with resumeBefore
     * not yet passed. Example: a cause with ttl 60 added at T and removed at T + 90 s has
     * resumeBefore T + 60000, which is already past, so the player stays paused.
     */
    private boolean canResume(Barrier barrier) {
        boolean resume = false;
        if (barriers.size() == 0) {
            PlayerState state = player.getState();
            if (state.isPaused() || state.isPausing()) {
                if (pauseCause != null
                        && pauseCause.isResumeOnBreak()
                        && pauseCause.getResumeBefore() >= System.currentTimeMillis()) {
                    if (barrier.isResumeOnBreak() && barrier.getResumeBefore() >= System.currentTimeMillis())
                        resume = true;
                }
            }
        }
        return resume;
    }

    private void removeBreakableBarriers() {
        if (barriers.size() == 0) {
            return;
        }
        // Keys are collected first and removed afterwards, because removing from a HashMap while
        // iterating its entrySet would throw ConcurrentModificationException.
        List<String> breakables = new ArrayList<>();
        for (Map.Entry<String, Barrier> entry : barriers.entrySet()) {
            if (entry.getValue().isBreakable()) {
                breakables.add(entry.getKey());
            }
        }
        for (String type : breakables) {
            Barrier barrier = barriers.remove(type);
            Logger.debug(TAG, "remove breakable barrier: " + barrier);
        }
    }
}
