/*
 * Copies the checker's end time once, at construction, so later changes to the checker do not
 * alter the result.
 */
package com.ximalaya.ting.android.pagemonitor;

/**
 * Result of a screenshot check: the time its checker found content.
 */
class ScreenshotResult implements CheckResult {
    private final long endTime;

    ScreenshotResult(PageBlankChecker checker) {
        this.endTime = checker.getEndTime();
    }

    @Override
    public long getEndTime() {
        return endTime;
    }
}
