/*
 * Exposes one OkHttpClient, so callers route requests through it instead of their own client to
 * get the free-flow treatment.
 */
package com.ximalaya.ting.android.routeservice.service.freeflow;

import com.ximalaya.ting.android.routeservice.base.IService;

import okhttp3.OkHttpClient;

/**
 * The carrier free-flow (data plan) service: requests sent through its client are not charged to
 * the user's data.
 */
public interface IFreeFlowService extends IService {

    OkHttpClient getOkHttpClient();
}
