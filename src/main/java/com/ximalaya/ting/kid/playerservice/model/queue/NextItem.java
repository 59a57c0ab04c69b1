/*
 * Marker queue item type that getNextItem looks for, adding no state.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

public class NextItem extends QueueItem {

    public NextItem() {
    }

}
