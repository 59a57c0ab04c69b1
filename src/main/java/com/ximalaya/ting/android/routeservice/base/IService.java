/*
 * Base of the routed services, such as the free-flow and download-path ones, which add their own
 * calls.
 */
package com.ximalaya.ting.android.routeservice.base;

import android.content.Context;

/**
 * A service that ServiceManager creates on first use and then initialises with the app context.
 */
public interface IService {

    void init(Context context);
}
