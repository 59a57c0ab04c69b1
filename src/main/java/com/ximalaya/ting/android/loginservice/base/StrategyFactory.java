/*
 * Returns the ActivityLoginStrategy that handles a given integer login type.
 */
package com.ximalaya.ting.android.loginservice.base;

import com.ximalaya.ting.android.loginservice.loginstrategy.ActivityLoginStrategy;

public interface StrategyFactory {

    ActivityLoginStrategy getStrategy(int type);
}
