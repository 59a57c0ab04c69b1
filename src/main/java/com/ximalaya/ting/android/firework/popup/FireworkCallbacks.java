/*
 * Hooks the host app supplies to the firework code: building the Fragment that displays a
 * FireworkShowInfo, debug, login and availability state, the page id for a Context, a notice once
 * shown, and three event-tracking calls that carry extra key-value data.
 */
package com.ximalaya.ting.android.firework.popup;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.firework.model.FireworkShowInfo;

import java.util.Map;

public interface FireworkCallbacks {

    public Fragment createFragment(FireworkShowInfo showInfo);

    public boolean isDebug();

    public String getPageId(Context context);

    public void onShown(FireworkShowInfo showInfo);

    public boolean isAvailable();

    public boolean isLoggedIn();

    public void trackEvent(String eventName, String itemId, Map<String, String> extraInfo);

    public void trackTimed(long showTime, String destUrl, Map<String, String> extraInfo);

    public void trackCustom(Map<String,Object> data, String customKey, String customValue);

}
