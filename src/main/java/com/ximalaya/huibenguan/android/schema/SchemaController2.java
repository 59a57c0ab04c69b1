/*
 * Routes URL strings from web pages and external links to screens, mini programs, Cocos content or
 * other apps. handleScheme parses the string into a Uri and tries the cases in a fixed order. http
 * and https open in the H5 page. Other foreign schemes go to small dedicated handlers. Native
 * paths for this app's schemes come next, then the external-browser path, and last a lookup in the
 * static routes table. For a matched route, query parameters become Intent extras, typed through
 * the per-class specs in paramSpecs.
 */
package com.ximalaya.huibenguan.android.schema;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.talreto.common.android.lib.util.UtilLog;
import com.talreto.common.android.lib.util.UtilResource;
import com.talreto.common.android.lib.util.UtilToast;
import com.albera.xmdisney.module.XMCocosBridgeActivity;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.R;
import com.ximalaya.huibenguan.android.childrenlock.ChildrenLockDialogFragment;
import com.ximalaya.huibenguan.android.container.navigation.NavigationActivity;
import com.ximalaya.huibenguan.android.container.navigation.mine.UserInfoActivity;
import com.ximalaya.huibenguan.android.container.navigation.parentcenter.ParentCenterActivity;
import com.ximalaya.huibenguan.android.container.Navigator;
import com.ximalaya.ting.kid.cocos.CocosBridge;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SchemaController2 {

    /**
     * Maps a key made of host followed by path (for example host "open" and path "/book" give
     * "open/book") to the Activity class to start.
     */
    private static final Map<String, Class> routes = new HashMap<>();
    /**
     * Per Activity class, maps a query parameter name to the extra key and value type used when
     * building that class's Intent.
     */
    private static final Map<Class, Map<String, ExtraParam>> paramSpecs = new HashMap<>();

    public static boolean isItingKidUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            url = URLDecoder.decode(url, StandardCharsets.UTF_8.name());
            return url.toLowerCase().contains("itingkid");
        } catch (Exception e ) {
            return false;
        }
    }

    /**
     * 是否为 H5 页面加载完成事件 (itingkid scheme, /H5_Event, eventName=onLoad)
     */
    public static boolean isH5LoadEvent(Activity activity, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Uri uri = Uri.parse(action);
        String scheme = uri.getScheme();
        if (scheme != null) scheme = scheme.trim();
        return "itingkid".equalsIgnoreCase(scheme)
                && "/H5_Event".equalsIgnoreCase(uri.getPath())
                && "onLoad".equalsIgnoreCase(getDecodedQueryParam(uri, "eventName"));
    }

    /**
     * Returns true when the action is treated as handled, including an itingkid URI whose route
     * key has no entry. It returns false for empty input, unknown schemes and the qimiaohuiben
     * scheme, even though qimiaohuiben links are acted on.
     */
    public static boolean handleScheme(Activity activity, String action) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        Uri uri = Uri.parse(action);
        String scheme = uri.getScheme();
        // Uri.parse keeps surrounding spaces, so the scheme is trimmed before any comparison.
        if (scheme != null) scheme = scheme.trim();

        UtilLog.INSTANCE.d("SchemaController","-------jump scheme " +scheme +" action "+action+ " uri path "+ uri.getPath());

        //支持http和 https跳转
        if("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)){
            Navigator.navigateToH5(activity,action);
            return true;
        }

        // 1. 非本应用的scheme
        if (!"itingkid".equalsIgnoreCase(scheme) && !"qmswenglish".equalsIgnoreCase(scheme)) {
            if ("galtefen".equals(scheme)) {
                handleWechatScheme(activity,action);
                return true;
            }
            if("qimiaohuiben".equals(scheme)){
                handleWireless(activity,uri);
                return false;
            }

            return false;
        }
        String host = uri.getHost();
        String path = uri.getPath();
        isBlockedUri(uri);

        // Only home, child info, parent center, great_eng and cocos paths return true here;
        // H5_Page_Encode and wechat_mini_program act but return false, so processing continues
        // below.
        boolean isSpecialWeb= handleNativeUri(activity,uri);
        if(isSpecialWeb){
            return isSpecialWeb;
        }

        // 2. 外部web链接
        if (!TextUtils.isEmpty(path) && path.contains("system_web_browser")) {
            String developUrl = uri.getQueryParameter("url");
            XMCocosBridgeActivity.toExternalWeb(developUrl);
            return true;
        }

        // 3. 本应用跳转
        String key = host + path;

        Class clazz = routes.get(key);

        if (clazz != null) {
            Intent intent = new Intent(activity, clazz);
            applyClearTop(uri,intent);

            Set<String> names = uri.getQueryParameterNames();
            Map<String, ExtraParam> specs = paramSpecs.get(clazz);
            // Each query parameter is offered to putTypedExtra, which adds only names declared for
            // this class.
            for (String name : names) {
                putTypedExtra(intent, specs, name, uri.getQueryParameter(name));
            }



            intent.putExtra("","");
            activity.startActivity(intent);

        }
        return true;
    }


    /**
     * 处理 wireless 域名的跳转
     *  <data android:host="wireless" android:scheme="qimiaohuiben"/>
     */
    private static void handleWireless(Activity activity, Uri uri){

       // Acts only when the host is "wireless", ignoring case; the path is lowercased, so "/Cocos"
       // and "/cocos" both match.
       String host = uri.getHost();
       if(TextUtils.isEmpty(host)){
           return;
       }

       if(!"wireless".equalsIgnoreCase(host)){
           return;
       }

        String action = uri.getPath();
        if(!TextUtils.isEmpty(action)){
            action = action.toLowerCase();
        }

        switch (action){
            //登出
            case "/web_logout":
                // Clears the account and then closes the calling activity.
                MainApplication.Companion.getInstance().clearAccount(true);
                activity.finish();
                break;
            case "/cocos":
                CocosBridge.launch(activity,uri);
                break;
            case "/open_wechatmini":
                String miniprogramUri = getDecodedQueryParam(uri,"path");
                String userName = getDecodedQueryParam(uri,"userName");
                // With no path parameter, the default mini program is opened and any userName is
                // ignored.
                if(!TextUtils.isEmpty(miniprogramUri)){
                    Navigator.openMiniProgram(userName,miniprogramUri);
                }else{
                    Navigator.openMiniProgram();
                }
                break;

                default:
                    UtilLog.INSTANCE.d("SchemaController", "error jump -> " + uri.toString());
                    break;
        }
    }

    /**
     * 处理微信跳转
     *
     * @param action 跳转链接
     */
    private static void handleWechatScheme(Activity activity, String action) {
        Uri uri = Uri.parse(action);
        String host = uri.getHost();
        // Only the host "openWechat" (exact case) does anything; any other host is silently
        // accepted by handleScheme.
        if ("openWechat".equals(host)) {
            openWechat(activity);
        }
    }

    /**
     * 打开微信App
     */
    private static void openWechat(final Activity context) {
        try {
            // getLaunchIntentForPackage returns null when the app is not installed; getComponent
            // then throws, and the catch shows the not-installed toast.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            // A fresh MAIN/LAUNCHER intent in a new task is built so the existing app task is
            // brought forward rather than launching a second copy.
            Intent intent2 = new Intent(Intent.ACTION_MAIN);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.setComponent(launchIntent.getComponent());
            context.startActivity(intent2);
        } catch (Exception e) {
            String tip = UtilResource.INSTANCE.getString(R.string.no_install_wechat);
            UtilToast.INSTANCE.show(tip, 0);
            UtilLog.INSTANCE.d("SchemaController", "微信打开失败：" + e.getMessage());
            e.printStackTrace();
        }
    }


    private static void applyClearTop(Uri uri, Intent intent) {
        try {
            String clear_top = uri.getQueryParameter("clear_top");
            "1".equalsIgnoreCase(clear_top);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static boolean handleNativeUri(Activity activity, Uri uri) {
        String path = uri.getPath();
        if ("/H5_GO_HomePage".equalsIgnoreCase(path)) {
            openHome(activity);
            return true;
        }
        if ("/Native_Page".equalsIgnoreCase(path)) {
            String pageName = getDecodedQueryParam(uri, "page");
            if ("childInfo".equalsIgnoreCase(pageName)) {
                openChildInfo(activity);
                return true;
            }
            if ("parentsCenter".equalsIgnoreCase(pageName)) {
                // From a FragmentActivity, the children-lock dialog is shown first and the parent
                // center opens only through its callback; other activities open it directly.
                if (activity instanceof FragmentActivity) {

                    ChildrenLockDialogFragment dialogFragment = ChildrenLockDialogFragment.newInstance(() -> openParentCenterFromLock(activity), null);
                    FragmentActivity fragmentActivity = (FragmentActivity) activity;
                    dialogFragment.show(fragmentActivity.getSupportFragmentManager(),"childrenLock");
                } else {
                    openParentCenter(activity);
                }
                return true;
            }
        }else if("/great_eng".equalsIgnoreCase(path)) {
                CocosBridge.launch(activity,uri);
                return true;
            }
        else if("/cocos".equalsIgnoreCase(path)){
            CocosBridge.launch(activity,uri);
            return true;
        }else if ("/H5_Page_Encode".equalsIgnoreCase(path)) {
            String url = getDecodedQueryParam(uri, "url");
            // The url parameter must be non-empty, otherwise nothing happens and the method still
            // returns false.
            if (url != null && !TextUtils.isEmpty(url)) {
                Navigator.navigateToH5(activity, url);
            }
        }else if ("/wechat_mini_program".equalsIgnoreCase(path)) {
            String miniprogramUri = getDecodedQueryParam(uri, "path");
            String userName = getDecodedQueryParam(uri,"userName");
            UtilLog.INSTANCE.d("Schema","------Mini program uri "+ miniprogramUri + " userName" + userName);
            if (!TextUtils.isEmpty(miniprogramUri)) {
                Navigator.openMiniProgram(userName,miniprogramUri);
            } else {
                Navigator.openMiniProgram();
            }

        }

        return false;
    }

    private static void openParentCenterFromLock(Activity activity) {
        openParentCenter(activity);
    }


    /**
     * getQueryParameter already returns the decoded value; this helper only turns an empty value
     * into null, so callers test a single case.
     */
    private static String getDecodedQueryParam(Uri uri, String name) {
        String result = null;
        String value = uri.getQueryParameter(name);
        if (!TextUtils.isEmpty(value)) {
            result = value;
        }
        return result;
    }

    /**
     * A class with no spec map, or a name missing from it, adds no extra. Long and Integer values
     * that fail to parse (for example "abc" or a missing value) throw NumberFormatException, which
     * is caught, so that extra is dropped. Example: id=42 declared as Long adds 42L. For Boolean,
     * only "true" in any case gives true; anything else gives false. Any other type stores the raw
     * string.
     */
    private static void putTypedExtra(Intent intent, Map<String, ExtraParam> spec, String name, String value) {
        if (spec == null) {
            return;
        }
        try {
            ExtraParam param = spec.get(name);
            if (param == null) {
                return;
            }
            Class cls = param.valueType;
            String key = param.extraKey;
            if (cls == Long.class) {
                intent.putExtra(key, Long.parseLong(value));
            } else if (cls == Integer.class) {
                intent.putExtra(key, Integer.parseInt(value));
            } else if (cls == Boolean.class) {
                intent.putExtra(key, Boolean.parseBoolean(value));
            } else {
                intent.putExtra(key, value);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private static void openChildInfo(Activity activity) {
        Bundle bundle = new Bundle();
        // Flags the user info page as opened from the home page.
        bundle.putBoolean("from_home_page", true);
        UserInfoActivity.Companion.start(activity, bundle);
    }

    // 当前不拦截任何链接
    private static boolean isBlockedUri(Uri uri){
        return false;
    }

    private static void openParentCenter(Activity activity) {
        ParentCenterActivity.Launcher.start(activity);
    }

    /**
     * Starts the main navigation screen and then exits the Cocos bridge activity.
     */
    private static void openHome(Activity activity) {
        NavigationActivity.start(activity, null, null);
        XMCocosBridgeActivity.exit();
    }
    /**
     * One parameter spec: extraKey is the Intent extra name to write, and valueType selects how
     * the string value is parsed.
     */
    private static class ExtraParam {
        String extraKey;
        Class valueType;
    }

    private SchemaController2() {
        // prevent instantiating
    }
}
