/*
 * Player contract extended with pause toggling, barrier removal by type, and a retry operation.
 */
package com.ximalaya.ting.kid.playerservice.internal;

import com.ximalaya.ting.kid.playerservice.Player;

public interface PlayerControl extends Player, Toggleable {

    void removeBarrier(String type);

    void retry();
}
