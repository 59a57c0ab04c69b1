/*
 * An empty marker interface with no members, which TraceViewMarker extends.
 */
package com.ximalaya.ting.android.xmtrace.view;

public interface TraceMarker {
}
