/*
 * A FrameLayout that writes a debug line through TraceLogger after each draw pass. Its constructor
 * is protected, so only this package or a subclass can create one.
 */
package com.ximalaya.ting.android.xmtrace.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;

/**
 * dispatchDraw 完成后打印日志，不做其他处理
 */
public class TopContainerView extends FrameLayout {
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        TraceLogger.logDebug("TopContainerView", "绘制完成 -------");
    }

    protected TopContainerView(Context context) {
        super(context);
    }
}
