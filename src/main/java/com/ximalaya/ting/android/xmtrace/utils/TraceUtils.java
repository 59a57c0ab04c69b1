/*
 * Static helpers that work out how a view should be tracked: they identify the view, the page it
 * belongs to, the data bound to it and its position among its siblings. buildTraceInfo is the
 * central path. It reads the tapped view's own state, then climbs the parent chain reading view
 * tags for layout id, page class, fragment id and title, popup class, module type, data provider
 * and bundle. From these it builds a view path, a trace key and an item key, and packs them into a
 * TraceInfo. getBoundData resolves the view's data from its tags, its list or RecyclerView
 * adapter, a provider callback or a nearby ancestor, and getPositionIndex builds on both to
 * produce a 1-based position. Results are only as complete as the tags already present on the
 * views; the only shared state is the cached app version.
 */
package com.ximalaya.ting.android.xmtrace.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.aspect.InflateKeys;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper.IDataProvider;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.WrapModuleData;
import com.ximalaya.ting.android.xmtrace.source.ValueSource;
import com.ximalaya.ting.android.xmtrace.view.TraceMarker;
import com.ximalaya.ting.android.xmtrace.view.TraceViewMarker;
import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

@SuppressWarnings("ResultOfMethodCallIgnored")
public class TraceUtils {

    /**
     * Cached versionName shared by all calls. An empty or null value means it has not been read
     * yet or the lookup failed, so getAppVersion tries again on the next call.
     */
    private static String appVersion = "";

    /**
     * 判断是否是Adapter View的subViews
     */
    public static boolean isAdapterSubView(View view) {
        // 在已监听的view里面，判断是否是Adapter View的子view
        boolean isAdapterSubView = isMultiSameSubView(view) || view instanceof AbsListView
                                   || view instanceof RecyclerView
                                   || view instanceof GridView || view instanceof TableRow
                                   || view instanceof TableLayout
                                   || isInHorizontalScroll(view)
                                   || view.getParent() instanceof TraceViewMarker
                                   || view instanceof RadioGroup || view instanceof ViewPager
                                   || view instanceof ViewFlipper;

        // True when the view is itself a container of repeated or interchangeable children (list,
        // RecyclerView, grid, table, radio group, pager, flipper), carries the multi-same-sub-view
        // mark, is a TraceMarker, sits in a horizontal scroller, or has a TraceViewMarker parent.
        // buildTraceInfo passes each parent here and writes "[*]" instead of a child index for
        // those parents.
        return isAdapterSubView;
    }

    /**
     * Looks for a HorizontalScrollView among at most four ancestors. The page-class tag is read
     * from each view as the walk rises; once a view carrying it has had its parent checked, the
     * walk stops, so scrollers above the page root are not seen.
     */
    private static boolean isInHorizontalScroll(View view) {
        boolean inHorizontalScroll = false;
        int count = 0;
        Object pageTagObj = null;
        while (view.getParent() != null && view.getParent() instanceof View) {
            ++count;
            // count reaches 5 on the fifth pass, which ends the walk; a page tag found on the
            // previous pass ends it as well.
            if (pageTagObj == null && count < 5) {
                pageTagObj = view.getTag(R.id.trace_record_page_class_current);
            } else {
                break;
            }
            if (view.getParent() instanceof HorizontalScrollView) {
                inHorizontalScroll = true;
                break;
            }
            view = (View) (view.getParent());
        }
        return inHorizontalScroll;
    }

    /**
     * 判断是否有多个子view的ids相同
     */
    public static boolean isMultiSameSubView(View view) {
        // Null gives false. Otherwise the view counts when it carries the multi-same-sub-view tag
        // with any non-null value, or when it is a TraceMarker.
        return view != null
               && (view.getTag(R.id.trace_id_key_has_multi_same_sub_view) != null
                   || view instanceof TraceMarker);
    }

    /**
     * 构建路由关键词
     */
    public static String buildTraceKey(String pageClass, String viewId, String viewIdName,
                                       String position, String viewPath, boolean isInChild,
                                       String moduleType, boolean hasMultiSameSubView) {
        // Each non-empty segment is prefixed with "-". The id name and the view path are
        // alternatives: the name is used when present and there are no repeated same-id siblings,
        // otherwise the path takes its place. Example: viewId "item_home", viewIdName "tv_title",
        // position "2", moduleType "banner" gives "-item_home-tv_title-2-banner". With
        // hasMultiSameSubView true and path "/LinearLayout[1]" it gives
        // "-item_home-2-/LinearLayout[1]-banner".
        StringBuilder key = new StringBuilder();
        if (!TextUtils.isEmpty(viewId)) {
            key.append("-").append(viewId);
        }
        if (!TextUtils.isEmpty(viewIdName) && !hasMultiSameSubView) {
            key.append("-").append(viewIdName);
        }
        if (!TextUtils.isEmpty(position)) {
            key.append("-").append(position);
        }
        if (TextUtils.isEmpty(viewIdName)
            || hasMultiSameSubView) {
            if (!TextUtils.isEmpty(viewPath)) {
                key.append("-").append(viewPath);
            }
        }
        if (!TextUtils.isEmpty(moduleType)) {
            key.append("-").append(moduleType);
        }
        return key.toString();
    }

    /**
     * 构建ItemKey，list中的item需要该字段用于获取绑定的数据
     */
    public static String buildItemKey(String pageClass, String viewId, String position,
                                      String viewPath, boolean isInChild, String moduleType,
                                      boolean hasMultiSameSubView) {
        // Unlike the trace key, the item key never contains the id name and always includes the
        // path when one exists. It therefore depends only on layout, position, structural path and
        // module type, e.g. "-item_home-2-/RecyclerView[*]/LinearLayout[1]".
        StringBuilder itemKey = new StringBuilder();
        if (!TextUtils.isEmpty(viewId)) {
            itemKey.append("-").append(viewId);
        }
        if (!TextUtils.isEmpty(position)) {
            itemKey.append("-").append(position);
        }
        if (!TextUtils.isEmpty(viewPath)) {
            itemKey.append("-").append(viewPath);
        }
        if (!TextUtils.isEmpty(moduleType)) {
            itemKey.append("-").append(moduleType);
        }
        return itemKey.toString();
    }

    /**
     * 获取Adapter View中绑定数据的信息
     */
    public static Object getListItem(AbsListView adapterView, View view) {
        Object item = null;
        try {
            // Gives null when the list or adapter is missing, or when any call throws. It also
            // gives null when the view's position is outside 0..count-1; for a view the list does
            // not contain, getPositionForView reports -1.
            if (adapterView != null && adapterView.getAdapter() != null) {
                final int position = adapterView.getPositionForView(view);
                if (position >= 0 && position < adapterView.getAdapter().getCount()) {
                    item = adapterView.getAdapter().getItem(position);
                }
            }
        } catch (Exception e) {
            logError(e);
        }
        return item;
    }

    //获取列表项绑定的数据
    public static Object getRecyclerItem(RecyclerView list, View view) {
        // Only adapters implementing ValueSource are consulted; any other adapter gives null. The
        // list must be non-null.
        RecyclerView.Adapter adapter = list.getAdapter();
        if (adapter instanceof ValueSource) {
            ValueSource src = (ValueSource) adapter;
            Object data = null;
            try {
                // The adapter position is -1 when the view is not bound. Whatever valueAt does
                // with a position, exceptions are logged and null is returned.
                int pos = list.getChildAdapterPosition(view);
                data = src.valueAt(pos);
            } catch (Exception e) {
                logError(e);
            }
            return data;
        }
        return null;
    }

    /**
     * Only direct children count: a child of a RecyclerView, or of an AbsListView that has an item
     * click or long-click listener. Deeper descendants do not.
     */
    public static boolean isInAdapterView(View view) {
        return isInListWithClick(view) || isInRecyclerView(view);
    }

    private static boolean isInListWithClick(View view) {
        boolean isInListWithClick = false;
        if (view != null) {
            try {
                if (view.getParent() instanceof AbsListView) {
                    final AbsListView list = (AbsListView) view.getParent();
                    // 只有设置了ItemClick或LongItemClick的ListView才会添加统计功能
                    isInListWithClick = list.getOnItemClickListener() != null
                                        || list.getOnItemLongClickListener() != null;
                }
            } catch (Exception ignored) {
            }
        }
        return isInListWithClick;
    }

    /**
     * Expects a non-null view, unlike isInListWithClick, which checks for null.
     */
    private static boolean isInRecyclerView(View view) {
        return view.getParent() instanceof RecyclerView;
    }

    /**
     * 获取埋点信息
     */
    public static TraceInfo buildTraceInfo(View view, String viewId, SpecialProperty information)
            throws Exception {
        // 生成viewPath
        StringBuilder viewPath = new StringBuilder();
        // Data, custom mark, text, check state and content description are read before the walk
        // below, because the view variable is reassigned to each ancestor in turn.
        final Object data = getBoundData(view);
        final List<PageTag> tagList = new ArrayList<>();
        final String customKey = AutoTraceHelper.getMarkTraceId(view);
        // A custom mark on the view itself wins; otherwise the walk may derive one from the
        // nearest marked ancestor. The leading "-" lets the simple page class be prefixed later:
        // mark "buy" on a page "com.app.HomeFragment" becomes "HomeFragment-buy".
        String customPath = TextUtils.isEmpty(customKey) ? null : "-" + customKey;
        if (view instanceof TextView) {
            information.text = ((TextView) view).getText() != null ? ((TextView) view).getText()
                    .toString() : null;
        }
        // information is filled in place; "on" and "off" reflect the check state at the moment of
        // tracing.
        if (view instanceof CompoundButton) {
            if (((CompoundButton) view).isChecked()) {
                information.switchButton = "on";
            } else {
                information.switchButton = "off";
            }
        }
        information.contentDescription =
                view.getContentDescription() != null ? view.getContentDescription().toString()
                        : null;
        boolean isInChild = isInAdapterView(view);
        if (TextUtils.isEmpty(viewId)
            && TextUtils.isEmpty(view instanceof TextView ? ((TextView) view).getText() : "")) {
            view.getContentDescription();
        }
        // Sub-texts are gathered only for groups that are not direct item children of a clickable
        // list or of a RecyclerView.
        if (view instanceof ViewGroup && !isInAdapterView(view)) {
            collectSubText((ViewGroup) view, information);
        }

        // 用于处理ListView的position
        String position = null;
        Bundle bundle = null;
        boolean hasMultiSameSubView = false;
        ViewGroup parent; // 父view
        int index = -1;
        String layoutId = null;
        boolean isPopup = false; // 是否在PopupWindow中出现
        String pageKey = null;

        String pagePath = null;
        String traceFragmentId = null;
        String traceFragmentTitle = null;
        String viewClass = null;
        String markerClass = null;
        String moduleType = null;
        //for item key
        String dataPos = null;
        String dataPagerPos = null;
        boolean hierarchyComplete = false;
        String listClass = null;
        IDataProvider dataProvider = null;
        // Each pass looks at the current view and its parent, then steps up. Once-only values keep
        // the one nearest the tapped view, while some list values are overwritten by outer
        // containers.
        while (view != null) {
            // At the top of a hierarchy the parent is not a ViewGroup, so parent becomes null and
            // the pass ends after the view's own tags are read.
            if (view.getParent() == null || !(view.getParent() instanceof ViewGroup)) {
                parent = null;
            } else {
                parent = (ViewGroup) view.getParent();
            }
            //layout tag，记录所有可以获得的
            if (layoutId == null) {
                Object layoutTag = view.getTag(R.id.trace_record_layout_file_id);
                if (layoutTag != null) {
                    layoutId = (String) layoutTag;
                }
            }

            // Once a popup class tag has been seen, page key, page class and title tags of outer
            // views are no longer collected, so the result describes the popup.
            if (!isPopup) {
                if (TextUtils.isEmpty(pageKey)) {
                    pageKey = AutoTraceHelper.getPageKey(view);
                }
                //缓存所有的页面class信息
                Object pageTag = view.getTag(R.id.trace_record_page_class_current);
                // Every page-class tag on the chain is added to tagList, from inner to outer.
                // viewClass and traceFragmentTitle keep the innermost values.
                if (pageTag != null) {
                    PageTag tag = new PageTag();
                    if (viewClass == null) {
                        viewClass = (String) pageTag;
                    }
                    tag.pageClass = (String) pageTag;
                    Object titleTag = view.getTag(R.id.trace_record_fragment_title);
                    if (titleTag != null) {
                        tag.pageTitle = (String) titleTag;
                        if (traceFragmentTitle == null) {
                            traceFragmentTitle = (String) titleTag;
                        }
                    }
                    tagList.add(tag);
                }
            }

            if (!isPopup && traceFragmentId == null) {
                final Object fragIdObj = view.getTag(R.id.trace_record_fragment_id);
                if (fragIdObj != null) {
                    traceFragmentId = (String) fragIdObj;
                }
            }

            // The nearest popup class tag marks the view as shown in a popup. That class becomes
            // pagePath, and path building stops after this pass.
            if (null == pagePath) {
                Object keyFlagObj = view.getTag(R.id.trace_id_key_pop_class_name);

                if (keyFlagObj != null) {
                    pagePath = (String) keyFlagObj;
                    isPopup = true;
                }
            }
            // markerClass records the simple name of the nearest TraceMarker parent.
            if (parent instanceof TraceMarker && markerClass == null) {
                markerClass = parent.getClass().getSimpleName();
            }
            if (moduleType == null) {
                moduleType = getModuleType(view);
            }
            // Every later step reads the parent, so the walk ends here at the top.
            if (parent == null) {
                break;
            }
            // Data provider and bundle come from the nearest ancestor that holds them with the
            // expected type. Only parents are checked, never the tapped view itself.
            if (dataProvider == null) {
                Object dataProviderObj = parent.getTag(
                        R.id.trace_id_key_bind_page_data_callback);
                if (dataProviderObj != null && dataProviderObj instanceof IDataProvider) {
                    dataProvider = (IDataProvider) dataProviderObj;
                }
            }
            if (bundle == null) {
                Object bundleObj = parent.getTag(
                        R.id.trace_id_key_bind_page_data_bundle);
                if (bundleObj != null && bundleObj instanceof Bundle) {
                    bundle = (Bundle) bundleObj;
                }
            }
            // Sticky: once any ancestor has the mark, later parents cannot clear it.
            if (!hasMultiSameSubView) {
                hasMultiSameSubView = isMultiSameSubView(parent) ? true : false;
            }

            // Path segments and the first index are recorded only until the page root, or the
            // parent current when the popup tag is seen, has been added.
            if (!hierarchyComplete) {
                // 到达页面根view之前，记录view在父view中的位置并拼接路径
                int count = parent.getChildCount();
                int curViewIndex = 0;
                for (int k = 0; k < count; k++) {
                    if (parent.getChildAt(k) == view) {
                        curViewIndex = k;
                        break;
                    }
                }
                // index is the 1-based position of the tapped view in its direct parent; the third
                // child gives 3. A view not found among the children leaves curViewIndex 0, so
                // index becomes 1.
                if (index == -1) {
                    index = curViewIndex + 1;
                }

                // When the tapped view has no mark, the first marked ancestor turns the path built
                // so far into an element path. Parent marked "card" with an empty path and a
                // TextView gives "-card/TextView". One level higher, with path "/LinearLayout[1]",
                // it gives "-card//LinearLayout[1]".
                if (TextUtils.isEmpty(customPath)) {
                    // 先看父view是不是有自定义的记录的viewId
                    final String id = AutoTraceHelper.getMarkTraceId(parent);
                    if (!TextUtils.isEmpty(id)) {
                        if (viewPath.length() == 0) {
                            customPath = "-" + id + "/" + view.getClass()
                                    .getSimpleName();
                        } else {
                            customPath =
                                    "-" + id + "/" + viewPath.toString();
                        }
                    }
                }
                // Each segment names the parent class and the child's index within it, and is
                // inserted at the front so the path reads outer to inner. A TextView at index 1 of
                // a LinearLayout that is a RecyclerView item gives
                // "/RecyclerView[*]/LinearLayout[1]". The "*" gives every item of the container
                // the same path.
                if (isAdapterSubView(parent)) {
                    viewPath.insert(0,
                                    "/" + parent.getClass().getSimpleName() + "[" + "*" + "]");
                } else {
                    viewPath.insert(0,
                                    "/" + parent.getClass().getSimpleName() + "[" + curViewIndex + "]");
                }
            }
            // The branches are exclusive, so a parent is handled as a pager, a list or a
            // RecyclerView, but never as more than one. For a pager only the first current page
            // seen is kept.
            if (parent instanceof ViewPager) {
                final int index1 = ((ViewPager) parent).getCurrentItem();
                if (TextUtils.isEmpty(dataPagerPos)) {
                    dataPagerPos = String.valueOf(index1);
                }

            } else if (parent instanceof AbsListView) {
                final AbsListView list = ((AbsListView) parent);
                final int[] pos = getListPosition(list, view);
                if (TextUtils.isEmpty(position)) {
                    position = String.valueOf(pos[1]);
                }
                dataPos = information.position = String.valueOf(pos[0]);
                if (listClass == null) {
                    listClass = list.getClass().getSimpleName();
                }
            } else if (parent instanceof RecyclerView) {
                final RecyclerView list = (RecyclerView) parent;
                final RecyclerView.Adapter adapter = list.getAdapter();
                if (adapter != null) {
                    final int pos = list.getChildAdapterPosition(view);
                    if (TextUtils.isEmpty(position)) {
                        position = getItemViewName(list, view);
                    }
                    dataPos = String.valueOf(pos);
                }
                listClass = list.getClass().getSimpleName();
                information.position = dataPos;
                information.index = dataPos;
            }

            // Inside a horizontal scroller, information.index gets the 0-based index of the view
            // in the scroller's content group, or null if it is not found. Each matching level
            // overwrites it.
            if (parent.getParent() instanceof HorizontalScrollView) {
                int pos = -1;
                for (int i = 0; i < parent.getChildCount(); i++) {
                    if (parent.getChildAt(i) == view) {
                        pos = i;
                        break;
                    }
                }
                information.index = pos >= 0 ? pos + "" : null;
            }

            // This check runs after the parent's segment was added, so the page root's class is
            // the outermost path segment.
            if (parent.getTag(R.id.trace_mark_view_is_page_root_view) != null || isPopup) {
                hierarchyComplete = true;
            }
            view = parent;
        }

        // A popup is keyed by its own class without a layout id. A normal page uses the innermost
        // page class.
        if (isPopup) {
            layoutId = null;
        } else {
            pagePath = viewClass;
        }
        // Popup keys carry no list position, so every item of a popup list maps to the same key.
        final String warmPos = isPopup ? null : position;
        final String finalKey = buildTraceKey(pagePath, layoutId, viewId,
                                              warmPos, viewPath.toString(), isInChild, moduleType,
                                              hasMultiSameSubView);
        final String warmPos2 = isPopup ? null : position;
        final String itemKey = buildItemKey(pagePath, layoutId, warmPos2,
                                            viewPath.toString(), isInChild, moduleType,
                                            hasMultiSameSubView);
        String finalStr;
        String itemStr;
        String simpleClass;
        // The simple class is the text after the last "."; "com.app.HomeFragment" gives
        // "HomeFragment", and the key becomes e.g. "HomeFragment-item_home-2-banner". Without a
        // page class, both keys are empty and customPath gets no prefix.
        if (!TextUtils.isEmpty(pagePath)
            && !TextUtils.isEmpty(simpleClass = pagePath.substring(pagePath.lastIndexOf(".") + 1,
                                                                   pagePath.length()))) {
            finalStr = simpleClass + finalKey;
            itemStr = simpleClass + itemKey;
            if (!TextUtils.isEmpty(customPath)) {
                customPath = simpleClass + customPath;
            }
        } else {
            itemStr = "";
            finalStr = "";
        }

        // The fragment title is stored in ":title#" form; extraData starts as null.
        final TraceInfo trackInfo = new TraceInfo(
                finalStr, traceFragmentId,
                formatPageTag(traceFragmentTitle),
                pagePath, viewPath.toString(), isPopup,
                null, dataProvider);
        // traceData is the data bound to the tapped view, as resolved before the walk.
        trackInfo.index = index;
        trackInfo.pageTags = tagList;
        trackInfo.traceData = data;
        trackInfo.moduleType = moduleType;
        trackInfo.layoutId = layoutId;
        trackInfo.viewIdName = viewId;
        trackInfo.position = position;
        trackInfo.hasMultiSameSubView = hasMultiSameSubView;
        trackInfo.bundle = bundle;
        trackInfo.itemKey = itemStr;
        trackInfo.elementPath = customPath;
        trackInfo.pageKey = pageKey;

        return trackInfo;
    }

    /**
     * 获取Recycler的Item的ID。
     */
    public static String getItemViewName(RecyclerView list, View view) {
        // The item view type is treated as a possible resource id. A type naming a resource gives
        // its entry name; any other value gives the number as text, e.g. "3". When there is no
        // adapter or a call throws, the type stays 0 and the result is "0".
        String viewName = null;
        int viewType = 0;
        try {
            int i = list.getChildAdapterPosition(view);
            RecyclerView.Adapter adapter = list.getAdapter();
            if (adapter != null) {
                viewType = adapter.getItemViewType(i);
            }

            if (viewType != 0) {
                try {
                    viewName = list.getContext().getResources()
                            .getResourceEntryName(viewType);
                } catch (Resources.NotFoundException e) {
                }
            }
        } catch (Exception ig) {
        }

        return viewName != null ? viewName : "" + viewType;
    }

    public static String getAppVersion(Context context) {

        // A non-empty cache is returned at once. A null context returns the current cache, which
        // may be empty.
        if (!TextUtils.isEmpty(appVersion)) {
            return appVersion;
        }
        if (context == null) {
            return appVersion;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    // A null versionName leaves the cache null, so this call returns null and the
                    // next call retries.
                    appVersion = pi.versionName;
                }
            }
        } catch (Exception e) {
            logError(e);
            appVersion = "";
        }

        return appVersion;
    }

    // 获取数字部分的版本号，只保留全是数字的段
    public static String getNumericVersion(Context context) {
        String value = getAppVersion(context);
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        String[] items = value.split("\\.");
        if (items == null || items.length <= 3) {
            return value;
        }
        StringBuilder builder = null;
        for (int i = 0; i < items.length; i++) {
            String tmp = items[i];
            if (TextUtils.isEmpty(tmp)) {
                continue;
            }
            if (!isAllDigits(tmp)) {
                continue;
            }
            if (builder == null) {
                builder = new StringBuilder();
                builder.append(tmp);
                continue;
            }
            builder.append(".");
            builder.append(tmp);
        }
        if (builder != null) {
            value = builder.toString();
        }
        return value;
    }

    /**
     * An empty string gives true. Character.isDigit accepts any Unicode decimal digit, not only
     * ASCII.
     */
    public static boolean isAllDigits(String str) {
        for (int i = 0; i < str.length(); i++) {
            System.out.println(str.charAt(i));
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static String decompressGzip(byte[] data, String charsetName) {
        // Null comes back for null or empty input, for data that is not valid gzip, for an unknown
        // charset name (UnsupportedEncodingException is an IOException) and when memory runs out.
        if (data == null || data.length == 0) {
            return null;
        }

        String decompressed = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        try {
            GZIPInputStream gunzip = new GZIPInputStream(bais);
            byte[] buf = new byte[1024];
            int len;
            // Reads 1024-byte chunks until read returns -1 at the end of the stream.
            while ((len = gunzip.read(buf)) >= 0) {
                baos.write(buf, 0, len);
            }
            gunzip.close();
            decompressed = baos.toString(charsetName);
        } catch (IOException e) {
            logError(e);
            TraceLogger.logError("解压gzip 数据失败： ", e.getMessage());
        } catch (OutOfMemoryError e) {
            logError(e);
        } finally {
            try {
                baos.close();
                bais.close();
            } catch (IOException e) {
                logError(e);
            }
        }
        return decompressed;
    }

    //是否是gzip压缩
    public static boolean isGzip(byte[] data) {
        // data must hold at least two bytes. The first two bytes are joined big-endian, and the
        // second is masked because Java bytes are signed. Gzip streams begin with 0x1f 0x8b, so
        // 0x1f00 | 0x8b gives 0x1f8b.
        int zipSign = data[0] << 8 | (data[1] & 0xff);
        return zipSign == 0x1f8b;
    }

    public static String getResourceName(Context context, int resId) {
        // Gives an empty string when the id has no resource entry or the lookup fails.
        String resName = "";
        try {
            resName = context.getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            logError(e);
        }
        return resName;
    }

    public static String getViewIdName(View view) {
        int viewId = 0;
        String viewName = null;
        try {
            viewId = view.getId();
            // There are three outcomes. A view with no id (0, or View.NO_ID which is -1) gives
            // null. An id with a resource entry gives the entry name. A lookup that throws, as for
            // ids with no resource entry, gives "".
            if (viewId != 0 && viewId != -1) {
                viewName = view.getContext().getResources().getResourceEntryName(viewId);
            }
        } catch (Throwable thr) {
            viewName = "";
        }
        return viewName;
    }

    public static boolean isLockScreen(Activity activity) {
        boolean ret = false;
        if (activity != null) {
            // Only a Boolean tag on the activity's decor root is honoured; a missing tag or any
            // other type gives false.
            Object obj =
                    activity.getWindow().getDecorView().getRootView().getTag(
                            R.id.trace_id_key_is_lock_screen);
            if (obj instanceof Boolean) {
                ret = (Boolean) obj;
            }
        }
        return ret;
    }

    public static String getPageTitle(View rootView) {
        if (rootView == null) {
            return null;
        }
        // The title comes back in ":title#" form. A missing, empty or non-String tag gives null.
        Object tag = rootView.getTag(R.id.trace_record_fragment_title);
        if (tag instanceof String) {
            String title = (String) tag;
            if (!TextUtils.isEmpty(title)) {
                return formatPageTag(title);
            }
        }
        return null;
    }

    public static IDataProvider getDataProvider(View rootView) {
        IDataProvider dataProvider = null;
        if (rootView == null) {
            return null;
        }
        // Only the given view's own tag is read; getRootDataProvider reads the top of the view's
        // hierarchy instead.
        Object dataProviderObj = rootView.getTag(
                R.id.trace_id_key_bind_page_data_callback);
        if (dataProviderObj != null && dataProviderObj instanceof IDataProvider) {
            dataProvider = (IDataProvider) dataProviderObj;
        }
        return dataProvider;
    }

    public static IDataProvider getRootDataProvider(View rootView) {
        IDataProvider dataProvider = null;
        if (rootView == null) {
            return null;
        }
        // getRootView climbs to the topmost view, so this finds a provider set on the window root
        // even when rootView is deep inside it.
        Object dataProviderObj = rootView.getRootView().getTag(
                R.id.trace_id_key_bind_page_data_callback);
        if (dataProviderObj != null && dataProviderObj instanceof IDataProvider) {
            dataProvider = (IDataProvider) dataProviderObj;
        }
        return dataProvider;
    }

    public static String formatPageTag(String tag) {
        String ret = null;
        if (!TextUtils.isEmpty(tag)) {
            // "Home" becomes ":Home#"; null or empty gives null.
            ret = ":" + tag + "#";
        }
        return ret;
    }

    public static String appendTag(String old, String append) {
        String result = old;
        // old is returned unchanged when either argument is empty or when old already ends with
        // "#". ":Home" plus "Rec" gives ":Home:Rec#", and ":Home" plus ":Rec#" gives ":Home:Rec#".
        if (!TextUtils.isEmpty(old) && !TextUtils.isEmpty(append)) {
            if (old.endsWith("#")) {
                return result;
            } else {
                if (append.endsWith("#")) {
                    result = new StringBuilder(old).append(append).toString();
                } else {
                    result = new StringBuilder(old).append(":").append(append).append("#").toString();
                }
            }
        }
        return result;
    }

    public static String getModuleType(View view) {
        Object moduleTag = view.getTag(R.id.trace_record_module_type);
        String moduleType = null;
        if (moduleTag != null) {
            try {
                moduleType = String.valueOf(moduleTag);
                // The value "default" counts as no module type, so buildTraceInfo keeps looking at
                // outer views.
                if ("default".equals(moduleType)) {
                    moduleType = null;
                }
            } catch (Exception ex) {
                logError(ex);
            }
        }
        return moduleType;
    }

    public static Map<String, String> getTraceLogMap(View view) {
        Map<String, String> map = null;
        Object obj = view.getTag(R.id.trace_log_tag);
        // Only the tag's type as a Map is checked; its keys and values are returned as stored.
        if (obj instanceof Map) {
            map = (Map<String, String>) obj;
        }
        return map;
    }

    public static boolean isPagedContainer(View parent) {
        if (parent instanceof ViewPager) {
            final ViewPager pager = (ViewPager) parent;
            // A pager of fragments is not treated as a paged container; a pager of plain views, a
            // list or a RecyclerView is.
            return !isFragmentPager(pager);
        }
        return parent instanceof AbsListView || parent instanceof RecyclerView;
    }

    public static boolean isFragmentPager(ViewPager pager) {
        return pager.getAdapter() instanceof FragmentPagerAdapter
               || pager.getAdapter() instanceof FragmentStatePagerAdapter;
    }

    public static boolean isClickableView(View view) {
        // Checked in order: clickable with a click listener, long-clickable, any compound button
        // or seek bar, then a child of a Material TabLayout tab view, matched by class name.
        if (view.isClickable()
            && view.hasOnClickListeners()) {
            return true;
        }
        if (view.isLongClickable()) {
            return true;
        }
        if (view instanceof CompoundButton) {
            return true;
        }
        if (view instanceof SeekBar) {
            return true;
        }
        if (view.getParent() != null && "com.google.android.material.tabs.TabLayout$TabView".equals(
                view.getParent().getClass().getName())) {
            return true;
        }

        return false;
    }

    private static boolean hasPermission(String permission) {
        try {
            // Below Android M, permissions are granted at install, so only newer systems are
            // checked at runtime. An exception gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(AppUtils.getApplication(), permission)
                    != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }


    public static boolean isNetworkAvailable(Context tempContext) {
        if (tempContext == null) {
            return false;
        }
        if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        final ConnectivityManager connectivityManager =
                SystemServiceUtils.getConnectivityManager(tempContext);
        if (connectivityManager == null) {
            return false;
        }
        try {

            final NetworkInfo info =
                    connectivityManager.getActiveNetworkInfo();
            // Connecting counts as available as well as connected.
            return info != null && info.isConnectedOrConnecting();
        } catch (Exception e) {
            logError(e);
        }
        return false;
    }

    public static String replaceNewlines(String formId) {
        String result = formId;
        if (result != null) {
            // Only "\n" is replaced; "a\r\nb" gives "a\r b". Null passes through.
            Matcher m = Pattern.compile("\n").matcher(formId);
            result = m.replaceAll(" ");
        }
        return result;
    }

    public static int[] getListPosition(AbsListView list, View view) {
        // Gives {adapter position minus header count, item view type}. Two headers and a view at
        // adapter position 5 with type 1 give {3, 1}. Null input or no adapter gives {0, 0}; after
        // an exception, any entry not yet written stays 0.
        int[] result = new int[]{0, 0};
        try {
            if (list != null && view != null) {
                final Adapter adapter = list.getAdapter();
                if (adapter != null) {
                    final int realPosition = list.getPositionForView(view);
                    int typePos = 0;
                    if (adapter.getViewTypeCount() > 0) {
                        typePos = adapter.getItemViewType(realPosition);
                    }
                    result[1] = typePos;
                    int headerCount = 0;
                    if (adapter instanceof HeaderViewListAdapter) {
                        headerCount = ((HeaderViewListAdapter) adapter).getHeadersCount();
                    }
                    result[0] = realPosition - headerCount;
                }
            }
        } catch (Exception e) {
            TraceLogger.logError("UtilFuns", e.getMessage());
        }
        return result;
    }

    public static void logError(Throwable thr) {
        if (thr != null) {
            // Only the message is logged, at debug level; a null throwable is ignored.
            TraceLogger.logDebug("xmtrace", thr.getMessage());
        }
    }

    public static boolean isDebuggable(Context ctx) {
        boolean debuggable = false;
        try {
            ApplicationInfo appInfo = ctx.getApplicationInfo();
            // Any failure, including a null context, gives false.
            debuggable =
                    (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception ex) {
        }
        return debuggable;
    }

    public static Object getBoundData(View view) {
        // The explicit trace tag is the starting value, and the steps below may replace it in
        // order. A WrapModuleData tag blocks the list and RecyclerView lookups.
        Object data = view.getTag(R.id.trace_id_key_bind_trace_data);
        // ListView
        if (view.getParent() instanceof AbsListView
            && !(data instanceof WrapModuleData)) {
            // 如果View是ListView的子，并且没有自定义的绑定trace信息
            AbsListView list = (AbsListView) view.getParent();
            // A direct child of a list with item listeners takes the adapter item, unless that
            // item is null.
            if (list.getOnItemClickListener() != null
                || list.getOnItemLongClickListener() != null) {
                Object tmpData = getListItem(list, view);
                if (tmpData != null) {
                    data = tmpData;
                }
            }
        }
        // view is clickable
        if (view.hasOnClickListeners() && view.getParent() instanceof AbsListView) {
            // A clickable list child fills the data from the adapter only when nothing or an empty
            // string was found so far.
            if (data == null || (data instanceof String && TextUtils.isEmpty((String) data))) {
                data = getListItem((AbsListView) view.getParent(), view);
            }
        }
        // RecyclerView
        if (view.getParent() instanceof RecyclerView
            && !(data instanceof WrapModuleData)) {
            // 如果View是RecyclerView的子，并且没有自定义的绑定trace信息
            RecyclerView list = (RecyclerView) view.getParent();
            // A direct RecyclerView child takes the ValueSource item when there is one, even over
            // a non-empty tag.
            Object tmpData = getRecyclerItem(list, view);
            if (tmpData != null) {
                data = tmpData;
            }
        }
        if (data == null || (data instanceof String && TextUtils.isEmpty((String) data))) {
            // A provider callback is called now and its data and module are wrapped together, but
            // only when no data has been found yet.
            Object objData = view.getTag(R.id.trace_id_key_bind_data_callback);
            if (objData instanceof IDataProvider) {
                IDataProvider provider = (IDataProvider) objData;
                Object providerData = provider.getData();
                Object module = provider.getModule();
                data = new WrapModuleData(module, providerData);
            }
        }
        if (data == null) {
            // Last resort: the item of the nearest list or RecyclerView ancestor.
            data = findAncestorData(view);
        }

        return data;
    }

    public static Object findAncestorData(View view) {
        if (!(view.getParent() instanceof View)) {
            return null;
        }
        Object data = null;
        int index = 0;
        // Climbs at most six levels and stops at the first list or RecyclerView ancestor. It
        // returns that container's item for the child on this path, even when the item is null.
        while (view.getParent() != null
               && (view.getParent() instanceof View)) {
            if (index++ >= 6) {
                break;
            }
            if (view.getParent() instanceof AbsListView) {
                data = getListItem(((AbsListView) view.getParent()), view);
                break;
            } else if (view.getParent() instanceof RecyclerView) {
                data = getRecyclerItem(((RecyclerView) view.getParent()), view);
                break;
            }
            view = (View) (view.getParent());
        }
        return data;
    }

    /***
     * 逐步向下找tag。按照向下的顺序，一次找一遍每个子view，找到之后返回对应的值
     * @param view 不为空
     * @return  按照tagId,data 返回
     */
    public static Object[] findLayoutTag(View view) {
        // Gives {layout resource id as an Integer, or 0; bound data}. A tag on the view itself is
        // returned at once with no data.
        int layoutTag = 0;
        Object[] results = new Object[]{0, null};
        Object viewData = null;
        // 在tag中查找
        Object obj = view.getTag(InflateKeys.TagKeys.common_key_mark_inflate_layout_name);
        if (obj != null && obj instanceof Integer) {
            layoutTag = (int) obj;
            results[0] = layoutTag;
            return results;
        }

        if (view instanceof ViewGroup) {
            //层次遍历，找到最近的带有布局tag的子view
            ViewGroup target = (ViewGroup) view;
            Queue<View> viewQueue = new LinkedList<>();
            enqueueChildren(viewQueue, target);
            View curView = null;
            // Breadth-first search. The data comes from the first dequeued descendant whose
            // getBoundData is non-null, usually the first child. The layout id comes from the
            // shallowest tagged descendant, leftmost first, and the search ends there.
            while ((curView = viewQueue.poll()) != null) {
                if (viewData == null) {
                    viewData = getBoundData(curView);
                    results[1] = viewData;
                }
                obj = curView.getTag(InflateKeys.TagKeys.common_key_mark_inflate_layout_name);
                if (obj != null && obj instanceof Integer) {
                    viewQueue.clear();
                    layoutTag = (int) obj;
                    results[0] = layoutTag;
                    return results;
                } else {
                    enqueueChildren(viewQueue, curView);
                }
            }
        }
        results[0] = layoutTag;
        return results;
    }

    public static void enqueueChildren(Queue<View> viewQueue, View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                viewQueue.offer(group.getChildAt(i));
            }
        }
    }

    public static Object[] getLayoutKey(View view, String viewId) {
        Object[] layout = findLayoutTag(view);
        // The key is the layout's resource entry name, or viewId when there is no layout tag or
        // the lookup fails. A tag resolving to "item_album" gives {"item_album", data}; a tag of 0
        // gives {viewId, data}.
        int tag = (Integer) layout[0];
        String traceKey = null;
        if (tag != 0) {
            try {
                traceKey = view.getContext().getResources().getResourceEntryName(tag);
            } catch (Exception e) {
                traceKey = null;
            }
        }
        traceKey = coalesce(traceKey, viewId);
        return new Object[]{traceKey, layout[1]};
    }

    /**
     * Equal to 2, so collectChildTexts reads groups at levels 0, 1 and 2 below the starting group,
     * and nothing deeper.
     */
    private static final int depth = 3 - 1;

    public static void collectSubText(ViewGroup group, SpecialProperty information) {
        // Keys are positional. child0, a TextView "Title", and child1, a LinearLayout whose first
        // child is a TextView "More", give {"child0":"Title","child1_child0":"More"}. subText is
        // not set when no visible, non-empty text is found.
        if (group.getChildCount() > 0) {
            int index = group.getChildCount();
            List<String[]> results = new ArrayList<>(3);
            collectChildTexts(group, index, 0, null, results);
            if (results.size() > 0) {
                information.subText = new HashMap<>(2);
                for (String[] text : results) {
                    if (text.length == 2
                        && text[0] != null) {
                        information.subText.put(text[0], text[1]);
                    }
                }
            }
        }
    }

    private static void collectChildTexts(ViewGroup group, int index, int currentDepth, String parentTag, List<String[]> result) {
        // index is the number of children to scan, always the group's child count.
        if (currentDepth > depth) {
            return;
        }
        for (int i = 0; i < index; i++) {
            String tag = parentTag == null ? "child" + i : parentTag + "_child" + i;
            View child = group.getChildAt(i);
            // Views that are invisible or gone are skipped together with their whole subtree.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            String text = null;
            if (child instanceof TextView) {
                text = ((TextView) child).getText().toString();
            } else if (child instanceof ViewGroup) {
                int childDepth = currentDepth + 1;
                ViewGroup subGroup = (ViewGroup) child;
                if (subGroup.getChildCount() > 0) {
                    collectChildTexts(subGroup, subGroup.getChildCount(), childDepth, tag, result);
                }
                continue;
            }
            if (!TextUtils.isEmpty(text)) {
                result.add(new String[]{tag, text});
            }
        }
    }

    public static String describeObject(Object obj) {
        // Gives the class name, "#" and the decimal hash code, e.g. "com.app.Foo#12345". obj must
        // be non-null.
        StringBuilder builder = new StringBuilder(obj.getClass().getName());
        builder.append("#").append(obj.hashCode());
        return builder.toString();
    }

    //获取对象的成员变量的值，通过反射的方式
    public static Object getFieldValue(Object obj, String fieldName) {
        // Null or a String gives null. Otherwise the search runs from the runtime class up through
        // its superclasses, reading private fields too. The first class that declares the name
        // wins, even when the field holds null.
        if (obj == null || obj instanceof String) {
            return null;
        }
        Class objClass = obj.getClass();
        // 逐层向上找
        Object res = null;
        while (objClass != null) {
            try {
                Field field =
                        objClass.getDeclaredField(fieldName);
                field.setAccessible(true);
                res = field.get(obj); // 找到了
                break;
            } catch (Exception e) {
                // 当前类没有该字段，继续在父类中查找
            } finally {
                // The finally clause moves to the superclass on both success and failure; after a
                // success, the break then ends the loop.
                objClass = objClass.getSuperclass();
            }
        }
        return res;
    }

    /**
     * 从绑定数据的indexOfList字段读取列表中的位置
     */
    private static int getIndexOfList(View view) {
        // indexOfList is read from the wrapped inner data of WrapModuleData, or else from the data
        // itself. A missing value, a non-Integer value or null data gives -1.
        Object data = getBoundData(view);
        if (data != null
            && data instanceof WrapModuleData) {
            WrapModuleData moduleData =
                    (WrapModuleData) data;
            if (moduleData.data == null) {
                return -1;
            }
            Object indexOfList = getFieldValue(moduleData.data, "indexOfList");
            if (indexOfList != null
                && indexOfList instanceof Integer) {
                return (Integer) indexOfList;
            }

        } else {
            Object indexOfList = getFieldValue(data, "indexOfList");
            if (indexOfList != null
                && indexOfList instanceof Integer) {
                return (Integer) indexOfList;
            }
        }
        return -1;
    }

    /**
     * 判断是否有换一换的变更按钮
     */
    public static boolean hasChangeButton(View view) {
        boolean result = false;
        // Matches the localized change text in a direct TextView child, or in the second child of
        // a LinearLayout that has exactly two children. Deeper levels are not searched.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            if (count == 0) {
                return false;
            }
            String changeText =
                    view.getContext().getString(R.string.trace_txt_change);
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof LinearLayout) {
                    LinearLayout parentGroup = (LinearLayout) child;
                    if (parentGroup.getChildCount() == 2) {
                        View item = parentGroup.getChildAt(1);
                        if (item instanceof TextView
                            && TextUtils.equals(((TextView) item).getText(), changeText)) {
                            return true;
                        }
                    }
                } else if (child instanceof TextView
                           && TextUtils.equals(((TextView) child).getText(), changeText)) {
                    return true;
                }
            }
        }
        return result;
    }

    public static boolean hasUninterestingButton(View view) {
        boolean result = false;
        // Only direct TextView children are compared with the localized uninteresting text.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int count = viewGroup.getChildCount();
            if (count == 0) {
                return false;
            }
            String uninterestingText =
                    view.getContext().getString(R.string.trace_txt_uninteresting);
            for (int i = 0; i < count; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof TextView
                    && TextUtils.equals(((TextView) child).getText(), uninterestingText)) {
                    return true;
                }
            }
        }
        return result;
    }

    public static boolean isRefreshButton(View view) {
        // True only for a RadioButton whose text equals the localized refresh string.
        if (view instanceof RadioButton) {
            String moreString = view.getContext().getString(R.string.trace_txt_refresh);
            if (TextUtils.equals(moreString, ((RadioButton) view).getText())) {
                return true;
            }
        }
        return false;
    }

    public static View findPageRootView(View view) {
        if (view == null) {
            return null;
        }
        // The page-root tag checked on each pass is the starting view's own. When it is true, the
        // immediate parent is returned. Otherwise the result is the nearest ancestor whose class
        // is the platform DecorView, or null if there is none.
        boolean isPageRootView = false;
        ViewParent parent = view.getParent();
        ViewGroup rootView = null;
        while (parent != null && parent instanceof ViewGroup) {
            ViewGroup parentGroup = (ViewGroup) parent;
            Object rootTag = view.getTag(R.id.trace_mark_view_is_page_root_view);
            if (rootTag != null) {
                isPageRootView = (boolean) rootTag;
            }
            if (isPageRootView || TextUtils.equals("com.android.internal.policy.DecorView", parent.getClass().getName())) {
                //找到了最近的rootView，跳出去
                rootView = parentGroup;
                break;
            }
            parent = parent.getParent();
        }
        return rootView;
    }

    /**
     * 计算view在所在列表或分组中的位置（从1开始）
     */
    public static int getPositionIndex(View view) {
        // Shortcuts come first. A null view gives 1. A positive indexOfList is returned as is. A
        // change button gives 1. A view with no parent gives 0.
        if (view == null) {
            return 1;
        }
        int positionIndex = 0;
        try {
            int indexOfList = getIndexOfList(view);
            if (indexOfList > 0) {
                return indexOfList;
            }
            //换一换
            if (hasChangeButton(view)) {
                return 1;
            }
            ViewParent parent = view.getParent();
            if (parent == null) {
                return 0;
            }
            TraceInfo info = null;
            try {
                SpecialProperty property = new SpecialProperty();
                String keyId = getViewIdName(view);
                // Builds full trace info to reach the view's text, sub-texts and its 1-based index
                // in the parent.
                info = buildTraceInfo(view, keyId, property);
                String flowText = view.getContext().getString(R.string.trace_txt_flow);
                // A parent whose simple class name contains the localized flow text is treated as
                // a list, and the view's 1-based index in that parent is returned.
                if (parent.getClass().getSimpleName().contains(flowText)) {
                    return info.index;  //就是列表
                }
                //判断自己的text或者sub child text
                String moreText = view.getContext().getString(R.string.trace_txt_more);
                String seeMoreText = view.getContext().getString(R.string.trace_txt_see_more);
                String playingText = view.getContext().getString(R.string.trace_txt_play);
                // Own text starting with the localized more, see-more or play text, or a child
                // text equal to the change or all text, puts the view first, giving 1.
                if (!TextUtils.isEmpty(property.text) && (property.text.startsWith(moreText)
                                                          || property.text.startsWith(seeMoreText) || property.text.startsWith(playingText))) {
                    return 1;
                }
                //子孩子：
                String changeText = view.getContext().getString(R.string.trace_txt_change);
                String allText = view.getContext().getString(R.string.trace_txt_all);
                if (property.subText != null
                    && (property.subText.containsValue(changeText)
                        || property.subText.containsValue(allText))) {
                    return 1;
                }
            } catch (Exception ex) {
                logError(ex);
            }
            if (!(parent instanceof ViewGroup)) {
                return 1;
            }
            List<Integer> indexTree = new ArrayList<>();
            ViewGroup parentViewGroup = (ViewGroup) parent;
            boolean isRecyclerView = parentViewGroup instanceof RecyclerView;
            boolean isGridView = parentViewGroup instanceof GridView;
            // Direct list children give the header-adjusted position plus 1, so the first
            // non-header row is 1. RecyclerView children give the adapter position plus 1, which
            // is 0 for an unbound view.
            if (parentViewGroup instanceof AbsListView) {
                return getListPosition((AbsListView) parentViewGroup, view)[0] + 1;
            }
            if (isRecyclerView) {
                return ((RecyclerView) parentViewGroup).getChildAdapterPosition(view) + 1;
            }
            if (isGridView) {
                return ((GridView) parentViewGroup).getPositionForView(view) + 1;
            }
            // Otherwise the walk climbs, recording each level's child index in indexTree from
            // inner to outer, until a container decides the 0-based result. If none does, result
            // stays 0 and the method returns 1.
            int result = 0;
            while (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                int index = viewGroup.indexOfChild(view);
                indexTree.add(index);
                boolean isInChild = isMultiSameSubView(viewGroup);
                boolean isHScrollView = viewGroup instanceof HorizontalScrollView;
                boolean isRadioGroup = viewGroup instanceof RadioGroup;
                boolean isRecycler = viewGroup instanceof RecyclerView;
                if (isRadioGroup) {
                    result = index;  //多选框，本级的索引就可以了
                    break;
                }

                if (isRecycler) {
                    result = ((RecyclerView) viewGroup).getChildAdapterPosition(view);
                    break;
                }
                //水平滚动列表需要取上上级的index
                if (isHScrollView) {
                    // For a horizontal scroller, the last entry is the index of the scroller's
                    // content group and the one before it is the item's index inside that group.
                    // indexTree [.., 3, 0] gives 3, returned as 4. A view directly in the scroller
                    // keeps climbing.
                    if (indexTree.size() >= 2) {
                        result = indexTree.get(indexTree.size() - 2);
                        break;
                    }
                } else if (viewGroup instanceof ViewPager) {
                    ViewPager pager = (ViewPager) viewGroup;
                    if (pager.getChildCount() > 0) {
                        // The current page is folded into the number of attached children: page 5
                        // with 3 children gives 2, returned as 3.
                        result = pager.getCurrentItem() % pager.getChildCount();
                    }
                    break;
                } else if (isInChild) { //需要考虑一个相同id的子元素
                    // Each group with the multi-same mark is treated as a block of childCount
                    // slots. Marked siblings are counted up to and including this group. The third
                    // marked group (sameIndex 2) with 4 children and the view at index 1 gives 1 +
                    // 2*4 = 9, returned as 10. With no grandparent the walk goes on upward.
                    ViewGroup multiParent = (ViewGroup) parent.getParent();
                    if (multiParent != null) {
                        int sameIndex = -1;
                        for (int i = 0; i < multiParent.getChildCount(); i++) {
                            View iteration = multiParent.getChildAt(i);
                            if (isMultiSameSubView(iteration)) {
                                sameIndex++;
                                if (iteration == viewGroup) {
                                    break;
                                }
                            }
                        }
                        result = index + sameIndex * viewGroup.getChildCount();
                        break;
                    }
                }
                parent = parent.getParent();
                if (parent != null) {
                    view = viewGroup;
                } else {
                    break;
                }
            }

            // The 0-based result is shifted to 1-based. Any exception gives 1.
            positionIndex = result + 1;
        } catch (Exception ex) {
            logError(ex);
            return 1;
        }

        return positionIndex;
    }


    /**
     * Result of buildTraceInfo, or of the page-level constructor. Callers read and change the
     * public fields directly.
     */
    public static class TraceInfo {

        /**
         * One entry for each page-class tag on the ancestor chain, from inner to outer.
         */
        public List<PageTag> pageTags;


        /**
         * The simple page class followed by the buildTraceKey output, or empty when no page class
         * was found.
         */
        public String traceKey;
        public String pageClass;

        /**
         * The simple page class prefixed to the custom path, e.g.
         * "HomeFragment-card//LinearLayout[1]", or null when no view on the path is marked.
         */
        public String elementPath;

        public String fragmentId;

        public Object traceData;

        public String fragmentTitle;
        // 是否在PopupWindow中出现
        public boolean isPopup;
        public String viewPath;

        public AutoTraceHelper.IDataProvider dataProvider;

        /**
         * The simple page class followed by the buildItemKey output, or empty; used to look up the
         * data bound to list items.
         */
        public String itemKey;
        public String pageKey;
        public int reserved;

        public Object extraData;
        public String moduleType;
        public String layoutId;
        public String viewIdName;
        /**
         * The item view type from the nearest list, or the type name from a RecyclerView; not an
         * adapter position.
         */
        public String position;
        public boolean hasMultiSameSubView;
        public Bundle bundle;
        /**
         * 1-based index of the tapped view within its direct parent.
         */
        public int index;


        public TraceInfo(String traceKey, String fragmentId,
                         String fragmentTitle, String pageClass, String viewPath,
                         boolean isPopup, Object extraData, AutoTraceHelper.IDataProvider dataProvider) {
            this.traceKey = traceKey;
            this.fragmentId = fragmentId;
            this.fragmentTitle = fragmentTitle;
            this.pageClass = pageClass;
            this.viewPath = viewPath;
            this.isPopup = isPopup;
            this.extraData = extraData;
            this.dataProvider = dataProvider;
        }

        /**
         * Page-level info: the view-specific fields keep their defaults of null, 0 or false.
         */
        public TraceInfo(String pageClass, String title, Bundle bundle, AutoTraceHelper.IDataProvider dataProvider) {
            this.bundle = bundle;
            this.fragmentTitle = title;
            this.pageClass = pageClass;
            this.dataProvider = dataProvider;
        }


    }


    /**
     * A page class and its optional title, as found on one view of the ancestor chain.
     */
    public static class PageTag {
        public String pageClass;
        public String pageTitle;
    }

    public static String getFragmentName(Fragment fragment) {
        return null;
    }

    public static String coalesce(String value, String fallback) {
        // Only null falls back, so an empty value is returned rather than the fallback; both being
        // null gives null.
        if (value != null) {
            return value;
        }
        return fallback == null ? null : fallback;
    }

    public static String getExtraTag(View view) {
        return null;
    }
}
