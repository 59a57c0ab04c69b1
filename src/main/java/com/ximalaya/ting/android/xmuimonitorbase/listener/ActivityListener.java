/*
 * Callback contract for an activity's creation and focus changes, keyed by activity name.
 */
package com.ximalaya.ting.android.xmuimonitorbase.listener;

/**
 * Told by AppMethodBeat when an activity is created or gains or loses focus.
 */
public interface ActivityListener {

    void onActivityCreated(String activityName);

    void onActivityFocusChanged(String activityName, boolean hasFocus);
}
