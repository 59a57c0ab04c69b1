/*
 * Stores and reads tracing data on Android views as view tags, each under its own resource id. A
 * fragment's root view carries a status map holding its page key and a shown flag; getPageKey
 * reads this map, so a key is only returned while the page is shown. Other tags hold a view
 * resource model, a UBT trace id, a mark trace id and a cloned page data bundle for a fragment or
 * an activity.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.xmtrace.model.ViewResourceModel;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;

import java.util.HashMap;
import java.util.Map;

public class AutoTraceHelper {
    public interface IDataProvider {
        String getModuleType();

        Object getModule();

        Object getData();
    }

    public static class DataWrap {
        /**
         * Initial index value, which the only constructor replaces with its argument.
         */
        public static final int INVALID_INDEX = -1000;
        private int index = INVALID_INDEX;
        private Object data;

        public DataWrap(int index, Object data) {
            this.index = index;
            this.data = data;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Object getData() {
            return data;
        }

        public void setData(Object data) {
            this.data = data;
        }
    }


    /**
     * 在Fragment的根View上记录pageKey和显示状态
     */
    static String markFragment(Fragment fragment, boolean isShown) {
        // The page key comes from describing the fragment object; if the fragment has no view yet,
        // nothing is stored but the key is still returned.
        String pageTrackId = TraceUtils.describeObject(fragment);
        putTraceStatus(fragment.getView(), pageTrackId, isShown);
        return pageTrackId;
    }

    static void putTraceStatus(View view, String pageTrackId, boolean isShown) {
        if (view == null)
            return;
        // Merges into any existing status map, so a later call without a page key keeps the
        // earlier key and only updates isShown.
        Map status = getTraceStatus(view);
        if (status == null)
            status = new HashMap();
        if (!TextUtils.isEmpty(pageTrackId))
            status.put("pageKey", pageTrackId);
        // The shown state is stored as the strings "1" and "0", which isViewShown and getPageKey
        // compare against.
        status.put("isShown", isShown ? "1" : "0");
        view.setTag(R.id.trace_id_key_for_fragment_status, status);
    }

    public static Map<String, String> getTraceStatus(View view) {
        if (view == null)
            return null;
        Object obj = view.getTag(R.id.trace_id_key_for_fragment_status);
        if (obj != null && obj instanceof Map) {
            return (Map) obj;
        }
        return null;
    }

    static boolean isViewShown(View view) {
        Map<String, String> traceStatus = getTraceStatus(view);
        if (traceStatus == null)
            return false;
        return TextUtils.equals("1", traceStatus.get("isShown"));
    }

    static boolean isPageRootView(View view) {
        if (view == null)
            return false;
        Object obj = view.getTag(R.id.trace_mark_view_is_page_root_view);
        // The tag is read as a Boolean; an absent tag means the view is not a page root.
        return obj != null ? (Boolean) obj : false;
    }

    /**
     * Always returns true; the view must be non-null.
     */
    public static boolean setViewResource(View view, ViewResourceModel resourceModel) {
        view.setTag(R.id.trace_id_key_for_page_trackid, resourceModel);
        return true;
    }

    public static ViewResourceModel getViewResource(View view) {
        Object data = view.getTag(R.id.trace_id_key_for_page_trackid);
        if (data != null && data instanceof ViewResourceModel) {
            return (ViewResourceModel) data;
        }
        return null;
    }


    public static String getPageKey(View view) {
        Map<String, String> map = getTraceStatus(view);
        // A hidden page yields null even when a key is stored.
        if (map != null && TextUtils.equals("1", map.get("isShown"))) {
            return map.get("pageKey");
        }
        return null;
    }

    public static boolean setUbtTraceId(View view, String traceId) {
        view.setTag(R.id.key_for_view_ubt_traceid, traceId);
        return true;
    }

    public static String getUbtTraceId(View view) {
        Object data = view.getTag(R.id.key_for_view_ubt_traceid);
        if (data != null && data instanceof String) {
            return data.toString();
        }
        return null;
    }

    public static String getMarkTraceId(View view) {
        if (view == null)
            return null;
        Object data = view.getTag(R.id.trace_id_key_for_mark);
        if (data != null && data instanceof String) {
            return data.toString();
        }
        return null;
    }

    public static void bindPageDataBundle(Fragment fragment, Bundle pageData) {
        if (pageData != null) {
            View view = fragment.getView();
            if (view == null)
                return;
            // A clone is stored, so later puts or removes on the caller's bundle do not change the
            // bound page data; a fragment without a view binds nothing.
            view.setTag(R.id.trace_id_key_bind_page_data_bundle, pageData.clone());
        }
    }

    public static void bindPageDataBundle(Activity activity, Bundle pageData) {
        if (pageData != null) {
            // The bundle goes on the root of the window's decor view, the top of the activity's
            // view tree.
            View contentView = activity.getWindow().getDecorView().getRootView();
            if (contentView == null)
                return;
            contentView.setTag(R.id.trace_id_key_bind_page_data_bundle, pageData.clone());
        }
    }
}
