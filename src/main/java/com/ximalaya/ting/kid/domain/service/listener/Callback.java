package com.ximalaya.ting.kid.domain.service.listener;

/**
 * The callback a listener data source reports through.
 */
public interface Callback {
}
