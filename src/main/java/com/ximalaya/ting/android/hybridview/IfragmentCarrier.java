/*
 * A single call with no arguments and no result, so the caller cannot learn whether the removal
 * happened.
 */
package com.ximalaya.ting.android.hybridview;

/**
 * A fragment that can be removed from the page stack at once, without its exit animation.
 */
public interface IfragmentCarrier {
    void destoryCurrentFragmentDirectly();
}
