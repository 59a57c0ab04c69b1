/*
 * Success delivers the refreshed components; failure delivers an error code and message instead of
 * a list.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * Answer of a component list refresh.
 */
public interface RefreshResultListener {
    void onRefreshSuccess(List<Component> comps);

    void onRefreshFail(int errCode, String errMessage);
}
