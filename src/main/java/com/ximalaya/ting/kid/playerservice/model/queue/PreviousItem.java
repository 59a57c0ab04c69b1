/*
 * Marker queue item type that getPreviousItem looks for, adding no state.
 */
package com.ximalaya.ting.kid.playerservice.model.queue;

public class PreviousItem extends QueueItem {

    public PreviousItem() {
    }

}
