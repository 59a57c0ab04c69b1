/*
 * Supplies a string on demand through a single provide call.
 */
package com.ximalaya.ting.android.xmutil;

public interface StringProvider {
    String provide();
}
