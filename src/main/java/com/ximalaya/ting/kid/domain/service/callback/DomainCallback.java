package com.ximalaya.ting.kid.domain.service.callback;

import com.ximalaya.ting.kid.domain.service.listener.Callback;

/**
 * The callback the app hands to the listener data source.
 */
public interface DomainCallback extends Callback {
}
