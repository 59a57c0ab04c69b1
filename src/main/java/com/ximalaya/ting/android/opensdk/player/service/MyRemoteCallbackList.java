/*
 * Extends RemoteCallbackList, which drops a callback once its process dies, and adds
 * ProcessCookie, a pid and uid pair of the kind RemoteCallbackList.register takes as a cookie.
 */
package com.ximalaya.ting.android.opensdk.player.service;

import android.os.IInterface;
import android.os.RemoteCallbackList;

/** Callbacks of client processes, each registered with the process it came from. */
public class MyRemoteCallbackList<E extends IInterface> extends RemoteCallbackList<E> {

    /** The calling process and user of a registered callback. */
    public static class ProcessCookie {
        public final int pid;
        public final int uid;

        public ProcessCookie(int pid, int uid) {
            this.pid = pid;
            this.uid = uid;
        }
    }
}
