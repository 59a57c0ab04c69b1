/*
 * Passes each inflate report from LayoutInflaterAgent to every listener in the static list, with
 * the layout id and the cost in milliseconds.
 */
package com.ximalaya.aspect;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * @说明：监听xml加载完成
 */
public class ViewInflateNotifier {

    public interface Listener {
        void onInflated(View view, int layoutResId, long cost);
    }

    /**
     * CopyOnWriteArrayList lets notifyInflated iterate while another thread changes the list.
     */
    private static List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void notifyInflated(View view, int layoutResId, long cost) {
        for (Listener listener : listeners) {
            listener.onInflated(view, layoutResId, cost);
        }
    }
}
