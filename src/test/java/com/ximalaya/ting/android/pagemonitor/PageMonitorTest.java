/*
 * Checks that finishing a page hands exactly one PageLoadModel to a listener in the static
 * PageMonitor.uploadListeners list, carrying checkOverReason 3.
 */
package com.ximalaya.ting.android.pagemonitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageMonitorTest {

    @Test
    public void finishedPageIsDeliveredToTheUploadListeners() {
        List<PageLoadModel> delivered = new ArrayList<>();
        PageLoadListener listener = delivered::add;
        PageMonitor.uploadListeners.add(listener);
        // The listener is removed in finally, so the shared static list is restored even if
        // onPageFinish throws.
        try {
            new PageMonitor().onPageFinish();
        } finally {
            PageMonitor.uploadListeners.remove(listener);
        }
        assertEquals(1, delivered.size());
        assertEquals(3, delivered.get(0).checkOverReason);
    }
}
