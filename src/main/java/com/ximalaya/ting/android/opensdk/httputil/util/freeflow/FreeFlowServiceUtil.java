/*
 * Looks up the free-flow service through ServiceManager's registry on every call, keeping no
 * reference of its own, so each caller sees the registry's current answer.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.freeflow.IFreeFlowService;

public class FreeFlowServiceUtil {

    /** The free-flow service registered with ServiceManager, or null when none is. */
    public static IFreeFlowService getFreeFlowService() {
        return ServiceManager.getInstance().getService(IFreeFlowService.class);
    }
}
