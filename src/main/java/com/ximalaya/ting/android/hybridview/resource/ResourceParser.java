/*
 * Helpers for intercepting web-view resource loads. They recognise the virtual ya.js URL under a
 * component's install directory, pick a MIME type from a URL's suffix, and build responses.
 */
package com.ximalaya.ting.android.hybridview.resource;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.io.InputStream;

public class ResourceParser {
    private final static String TAG = "ResourceParser";

    /**
     * Filled with the install directory, e.g. /data/comp gives /data/comp/virtual/ya.js.
     */
    public final static String PATH_FORMAT_YA = "%1$s/virtual/ya.js";

    public static boolean isReadYa(Component comp, String url){
        if(comp ==null || TextUtils.isEmpty(url)){
            return false;
        }

        if(url.startsWith("file://")){
            String path = url.substring(7);
            return path.equals(String.format(PATH_FORMAT_YA, comp.getInstallDir()));
        }else{
            return false;
        }
    }

    public static WebResourceResponse getWebResourceResponse(Component comp, WebResourceRequest request) {
        if(request!=null){
            // Delegates with the URL as a string; the string overload returns null for every
            // input.
            return getWebResourceResponse(comp, request.getUrl().toString());
        }else{
            return null;
        }
    }

    public static WebResourceResponse getWebResourceResponse(Component comp, String url){
        return null;
    }

    /**
     * Matches by suffix only, so a.js?v=1 falls through to text/html, the default for anything
     * unmatched.
     */
    public static String parseMimeType(String url){
        if(url.endsWith(".png")){
            return "image/png";
        }else if(url.endsWith(".jpg")){
            return "image/jpeg";
        }else if(url.endsWith(".css")){
            return "text/css";
        }else if(url.endsWith(".js")){
            return "application/x-javascript";
        }else if(url.endsWith(".woff")){
            return "application/font-woff";
        }else if(url.endsWith(".ttf")){
            return "application/x-font-ttf";
        }
        return "text/html";
    }

    private static WebResourceResponse parseResponse(String url, InputStream is){
        String mimeType = parseMimeType(url);
        // The constructor with status code and reason is used from Lollipop on; older versions get
        // the three-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new WebResourceResponse(mimeType, "UTF-8", 200, "OK", null, is);
        }else{
            return new WebResourceResponse(mimeType, "UTF_8", is);
        }
    }

}
