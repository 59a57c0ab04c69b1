/*
 * Supplies the geometry behind scroll and exposure tracking: scroll offsets for adapter lists and
 * recycler views, on-screen checks against the screen size held by PluginAgent, and lookups of
 * scroll configuration. reportScrollEvent ties these together, turning a scroll position into
 * top-left and lower-right coordinates in dp and passing them as a scroll event through
 * PluginAgent.wrapEvent. Vertical list offsets depend on row heights that cacheChildHeights must
 * already have stored for the same list instance.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ximalaya.ting.android.xmtrace.ExposureTracker;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XMTraceApi;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class ViewVisibilityUtils {
    /**
     * Maps a list's hashCode, as a string, to a map from item position, as a string, to that row's
     * measured height; entries accumulate across calls and are overwritten when a position is seen
     * again.
     */
    private static Map<String, Map<String, Integer>> childHeightCache = new HashMap<>();

    public static void cacheChildHeights(AbsListView absListView) {
        if (absListView == null) {
            return;
        }
        int childCount = absListView.getChildCount();
        if (childCount == 0) {
            return;
        }
        String listHashCode = absListView.hashCode() + "";
        Map<String, Integer> heightMap = childHeightCache.get(listHashCode);
        if (heightMap == null) {
            heightMap = new HashMap<String, Integer>();
            childHeightCache.put(listHashCode, heightMap);
        }
        // Only rows currently laid out are recorded, so heights build up as the list is scrolled
        // past.
        for (int i = 0; i < childCount; i++) {
            View view = absListView.getChildAt(i);
            int position = absListView.getPositionForView(view);
            int height = view.getMeasuredHeight();
            heightMap.put(position + "", height);
        }
    }

    /**
     * Approximates the vertical offset as the sum of cached heights of the rows before position,
     * plus how far the first child sits above the top. Uncached positions count as zero, and a
     * list with no cache returns 0. Example: cached heights 100 and 120 for positions 0 and 1,
     * position 2 and a first child top of -30 give 100 + 120 + 30 = 250.
     */
    public static int getListScrollY(AbsListView absListView, int position) {
        if (absListView.getChildCount() == 0) {
            return 0;
        }
        String key = absListView.hashCode() + "";
        Map<String, Integer> heightMap = childHeightCache.get(key);
        if (heightMap == null) {
            return 0;
        }
        int scrollY = 0;
        for (int i = 0; i < position; i++) {
            Integer height = heightMap.get(i + "");
            if (height != null) {
                scrollY += height;
            }
        }
        scrollY += Math.abs(absListView.getChildAt(0).getTop());
        return scrollY;
    }

    public static boolean isRtlLayout(RecyclerView recyclerView) {
        if (recyclerView.getLayoutManager() != null
                && recyclerView.getLayoutManager().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            return true;
        }
        return false;
    }

    /**
     * Queues each direct child that is a ViewGroup, carrying the parent's pending value; leaf
     * views and a non-ViewGroup item add nothing, and no visibility check is made here.
     */
    public static void enqueueChildViews(Queue<ExposureTracker.QueueItem> queue, ExposureTracker.QueueItem item) {
        if (item.view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) item.view;

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    ExposureTracker.QueueItem newItem = new ExposureTracker.QueueItem();
                    newItem.view = child;
                    newItem.pending = item.pending;
                    queue.offer(newItem);
                }
            }
        }
    }

    /**
     * Returns -left, plus the list width once the first visible position is 1 or more, plus that
     * position times the first child's width. Example: position 2, child width 300, left -50 and
     * list width 1000 give 50 + 1000 + 600 = 1650; with no child the result is 0.
     */
    public static int getListScrollX(AbsListView absListView) {
        View child = absListView.getChildAt(0);
        if (child == null) {
            return 0;
        }
        int firstVisiblePosition = absListView.getFirstVisiblePosition();
        int left = child.getLeft();
        return -left + (firstVisiblePosition >= 1 ? absListView.getWidth() : 0) + firstVisiblePosition * child.getWidth();
    }

    /**
     * Screen size is filled from the tracing context only while either dimension is still 0. A
     * view counts as visible when it is VISIBLE, has a non-empty local visible rect, and its
     * global rect overlaps the screen with positive width and height.
     */
    public static boolean isViewVisibleOnScreen(View view) throws Exception {
        if ((PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0)) {
            if (XMTraceApi.getInstance().getContext() != null && XMTraceApi.getInstance().getContext().getResources() != null) {
                PluginAgent.initScreenValue(XMTraceApi.getInstance().getContext());
            }
        }
        if (view == null) {
            return false;
        }
        if (view.getVisibility() != View.VISIBLE)
            return false;

        Rect rect = new Rect();
        boolean visible = view.getLocalVisibleRect(rect);
        if (!visible)
            return false;
        view.getGlobalVisibleRect(rect);

        if (rect.right > 0 && rect.left < PluginAgent.screenWidth && rect.bottom > 0 && rect.top < PluginAgent.screenHeight) {
            int height = Math.abs(rect.bottom - rect.top);
            int width = Math.abs(rect.right - rect.left);
            if (height > 0 && width > 0)
                return true;
        }
        return false;
    }

    /**
     * Applies the same screen test as isViewVisibleOnScreen but skips the visibility flag and the
     * local-rect check. It also ignores the boolean from getGlobalVisibleRect, judging only the
     * rect it filled.
     */
    public static boolean isGlobalRectOnScreen(View view) throws Exception {
        if ((PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0)) {
            if (XMTraceApi.getInstance().getContext() != null && XMTraceApi.getInstance().getContext().getResources() != null) {
                PluginAgent.initScreenValue(XMTraceApi.getInstance().getContext());
            }
        }
        if (view == null) {
            return false;
        }

        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);

        if (rect.right > 0 && rect.left < PluginAgent.screenWidth && rect.bottom > 0 && rect.top < PluginAgent.screenHeight) {
            int height = Math.abs(rect.bottom - rect.top);
            int width = Math.abs(rect.right - rect.left);
            if (height > 0 && width > 0)
                return true;
        }
        return false;
    }

    /**
     * Returns 0 for a missing or unsupported layout manager; for a staggered grid the first span's
     * first visible position is used. findFirstVisibleItemPosition gives RecyclerView.NO_POSITION,
     * which is -1, when nothing is visible.
     */
    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        int firstVisibleItemPosition = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        //得到第一个可见的position
        if (layoutManager instanceof LinearLayoutManager) {
            firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int[] firstVisibleItemPositions = ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null);
            if (firstVisibleItemPositions != null && firstVisibleItemPositions.length > 0) {
                firstVisibleItemPosition = firstVisibleItemPositions[0];
            }
        }
        return firstVisibleItemPosition;
    }

    /**
     * A non-empty item tag first tries the key combining page name and tag in either config set;
     * without a match it falls back to the page name alone, so a page-level entry also covers
     * every tagged item.
     */
    public static boolean isScrollConfigured(String pageName, String itemTag) {
        if (!TextUtils.isEmpty(itemTag)) {
            String key = TraceUtils.appendTag(pageName, itemTag);
            if (ConfigDataModel.scrollDepthConfigs.hasPage(key) || ConfigDataModel.pageScrollConfigs.hasPage(key)) {
                return true;
            }
        }
        return ConfigDataModel.scrollDepthConfigs.hasPage(pageName) || ConfigDataModel.pageScrollConfigs.hasPage(pageName);
    }


    /**
     * Any failure while building trace info or looking up the model is logged and reported as no
     * config.
     */
    public static boolean hasScrollDepthConfig(View rootView) {
        SpecialProperty sp = new SpecialProperty();
        ConfigModel.ScrollDepths scrollDepth = null;
        try {
            TraceUtils.TraceInfo traceInfo = TraceUtils.buildTraceInfo(rootView, TraceUtils.getViewIdName(rootView), sp);
            scrollDepth = ConfigDataModel.scrollDepthConfigs.getModel(traceInfo, sp);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
        if (scrollDepth != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * scrollDimension 1 means vertical and anything else horizontal; scrollDirection is passed
     * through unchanged. Views that are neither lists nor recycler views report a top-left of 0,0
     * and their measured size in pixels, without dp conversion.
     */
    public static void reportScrollEvent(View scrollView, String itemTag, int scrollDimension, int scrollDirection) {
        int scrollX = 0;
        int scrollY = 0;
        int lowerRightX = scrollView.getMeasuredWidth();
        int lowerRightY = scrollView.getMeasuredHeight();
        if (scrollView instanceof AbsListView) {
            AbsListView absListView = (AbsListView) scrollView;

            if (scrollDimension == 1) {
                int firstVisibleItem = absListView.getFirstVisiblePosition();
                // Relies on heights cached by cacheChildHeights; the offset is computed in pixels
                // before conversion.
                scrollY = getListScrollY(absListView, firstVisibleItem);

                lowerRightX = AppUtils.pxToDp(scrollView.getLeft() + scrollView.getMeasuredWidth());
                lowerRightY = AppUtils.pxToDp(scrollY + scrollView.getMeasuredHeight());
                // the left edge of a vertical list is reported as 0 without conversion
                scrollY = AppUtils.pxToDp(scrollY);

            } else {

                scrollX = getListScrollX(absListView);
                // A horizontal list reports its own top edge as the vertical coordinate.
                scrollY = scrollView.getTop();

                lowerRightX = AppUtils.pxToDp(scrollX + scrollView.getMeasuredWidth());
                lowerRightY = AppUtils.pxToDp(scrollView.getTop() + scrollView.getMeasuredHeight());
                scrollX = AppUtils.pxToDp(scrollX);
                scrollY = AppUtils.pxToDp(scrollY);
            }
        } else if (scrollView instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) scrollView;

            // For recycler views the passed dimension is replaced: 1 (vertical) when the
            // layout manager scrolls vertically, else 0 (horizontal).
            scrollDimension = (recyclerView.getLayoutManager() != null
                    && recyclerView.getLayoutManager().canScrollVertically()) ? 1 : 0;

            // Vertically, x is the view's left edge and y the scroll offset; horizontally, x is
            // the offset and y the top edge. The lower-right corner adds the measured width and
            // height to these.
            if (scrollDimension == 1) {
                scrollY = recyclerView.computeVerticalScrollOffset();
                //lowerRight
                lowerRightX = recyclerView.getLeft() + recyclerView.getMeasuredWidth();
                lowerRightY = scrollY + recyclerView.getMeasuredHeight();
                scrollX = recyclerView.getLeft();
            } else {
                scrollX = recyclerView.computeHorizontalScrollOffset();
                //lowerRight
                lowerRightX = scrollX + recyclerView.getMeasuredWidth();
                lowerRightY = recyclerView.getTop() + recyclerView.getMeasuredHeight();
                scrollY = recyclerView.getTop();
            }
            // All four coordinates go through pxToDp together; for lists the left edge of a
            // vertical list is left unconverted.
            scrollX = AppUtils.pxToDp(scrollX);
            scrollY = AppUtils.pxToDp(scrollY);
            lowerRightX = AppUtils.pxToDp(lowerRightX);
            lowerRightY = AppUtils.pxToDp(lowerRightY);
        }

        // Both corners are sent as x,y strings, together with dimension and direction, in the
        // SpecialProperty.
        String topLeftPosition = "" + scrollX + "," + scrollY;
        String lowerRightPosition = "" + lowerRightX + "," + lowerRightY;

        SpecialProperty sp = new SpecialProperty();
        sp.topLeftPosition = "" + topLeftPosition;
        sp.lowerRightPosition = "" + lowerRightPosition;
        sp.dimension = "" + scrollDimension;
        sp.direction = "" + scrollDirection;

        try {
            TraceUtils.TraceInfo traceInfo = TraceUtils.buildTraceInfo(scrollView, TraceUtils.getViewIdName(scrollView), sp);
            // The tag sent is the item tag joined with the page key; failures in building or
            // sending the event are only logged.
            PluginAgent.wrapEvent(scrollView, traceInfo, sp, 7, TraceUtils.appendTag(itemTag, traceInfo.pageKey), traceInfo.traceKey, false);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
    }


}
