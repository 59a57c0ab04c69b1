package com.ximalaya.ting.android.pagemonitor;

/**
 * Outcome of a blank-page check that found content.
 */
public interface CheckResult {
    /** When the check found content, in milliseconds since the epoch. */
    long getEndTime();
}
