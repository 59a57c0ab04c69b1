/*
 * A single callback that receives a finished PageLoadModel.
 */
package com.ximalaya.ting.android.pagemonitor;

public interface PageLoadListener {
    void onModelReady(PageLoadModel model);
}
