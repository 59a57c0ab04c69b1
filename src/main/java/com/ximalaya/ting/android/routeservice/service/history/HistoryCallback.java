/*
 * Declares no methods; RadioHistoryService.setHistoryCallback accepts it as a callback type.
 */
package com.ximalaya.ting.android.routeservice.service.history;

public interface HistoryCallback {
}
