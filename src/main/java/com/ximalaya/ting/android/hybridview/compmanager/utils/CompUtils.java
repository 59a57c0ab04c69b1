/*
 * Turns component-list JSON, either org.json text or a Gson array, into Component objects. An
 * entry with a non-empty "files" value becomes a PresetComponent and any other entry a plain
 * Component. It also reads an Intent's data URI, with a Bundle as fallback, to find a registered
 * component and page through CompManager. It can also rebuild that URI as a string with the Bundle
 * entries added as query parameters.
 */
package com.ximalaya.ting.android.hybridview.compmanager.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.ximalaya.ting.android.hybridview.NoProguard;
import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.component.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompUtils implements NoProguard {
    private static final String TAG = "comp_utils";

    /**
     * Accepts {"data":{"comps":[...]}}, {"comps":[...]} or a bare [...]. Text that is not an
     * object is retried as an array, and if that also fails the JSONException reaches the caller.
     * Empty input, or an object with no "comps" array at the expected level, returns null rather
     * than an empty list.
     */
    public static List<Component> parseToComponentList(String compListJson) throws JSONException {
        if (TextUtils.isEmpty(compListJson)) {
            return null;
        }

        JSONArray array;
        try {
            JSONObject jsonObject = new JSONObject(compListJson);
            JSONObject jData = jsonObject.optJSONObject("data");
            if (jData != null) {
                array = jData.optJSONArray("comps");
            } else {
                array = jsonObject.optJSONArray("comps");
            }
        } catch (JSONException e) {
            //没有data.comps层组件
            array = new JSONArray(compListJson);
        }

        if (array == null) {
            return null;
        }

        List<Component> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad entry aborts the
            // whole list.
            JSONObject compJsonObject = array.getJSONObject(i);
            Component component = parseToComponent(compJsonObject, null);
            if (component != null) {
                list.add(component);
            }
        }

        return list;
    }

    /**
     * Takes the comps array directly, so no "data" wrapper is unwrapped here.
     */
    public static List<Component> parseToComponentList(JsonArray compListJson) throws JsonParseException {
        if (compListJson == null) {
            return null;
        }
        List<Component> list = new ArrayList<>();

        int size = compListJson.size();
        for (int i = 0; i < size; i++) {
            JsonObject compJson = compListJson.get(i).getAsJsonObject();
            Component component = parseToComponent(compJson, null);
            if (component != null) {
                list.add(component);
            }
        }

        return list;
    }

    public static Component parseToComponent(JSONObject jsonObject, String installCompPath) throws JSONException {
        // The "files" field alone decides the subclass; a missing or empty value yields a plain
        // Component.
        if (!TextUtils.isEmpty(jsonObject.optString("files"))) {
            return new PresetComponent(jsonObject, installCompPath);
        } else {
            return new Component(jsonObject, installCompPath);
        }
    }

    public static Component parseToComponent(JsonObject jsonObject, String installCompPath) throws JsonParseException {
        if (!TextUtils.isEmpty(JsonUtil.optString(jsonObject, "files"))) {
            return new PresetComponent(jsonObject, installCompPath);
        } else {
            return new Component(jsonObject, installCompPath);
        }
    }

    public static Pair<Component, CompPage> resolveComponent(Intent intent, Bundle args) {
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        try {
            String compId, pageName;
            String url = uri.getQueryParameter("url");
            // A "url" parameter means the component id comes from the "_fromComp" extra and no
            // page name is known.
            if (!TextUtils.isEmpty(url)) {
                compId = intent.getStringExtra("_fromComp");
                pageName = null;
            } else {
                compId = uri.getQueryParameter("compId");
                pageName = uri.getQueryParameter("compPage");
            }
            // pageName is always empty in the "url" case, so a non-null args Bundle then replaces
            // both values, including the compId taken from the extra.
            if (TextUtils.isEmpty(compId) || TextUtils.isEmpty(pageName)) {
                if (args != null) {
                    compId = args.getString("compId");
                    pageName = args.getString("compPage");
                }
            }

            Component component = CompManager.getInstance().queryComp(compId);
            CompPage compPage = null;
            if (component != null) {
                compPage = component.getPage(pageName);
            }
            // Either half of the pair can be null: the component if CompManager does not know
            // compId, the page if the component has no such page.
            return new Pair<>(component, compPage);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String converToScheme(Intent intent, Bundle args) {
        if (intent == null) {
            return null;
        }

        Uri uri = intent.getData();
        if (uri == null) {
            return null;
        }

        // A non-empty "url" parameter is returned unchanged and args are ignored.
        String url = uri.getQueryParameter("url");
        if (TextUtils.isEmpty(url)) {
            String uriStr = uri.toString();
            StringBuilder sb = new StringBuilder(uriStr);
            if (!uriStr.contains("?")) {
                sb.append("?");
            }
            if (args != null) {
                Set<String> set = args.keySet();
                for (String key : set) {
                    Object objVal = args.get(key);
                    sb.append("&").append(key).append("=").append(Uri.encode(objVal == null ? "" : objVal.toString()));
                }
            }
            url = sb.toString();
        }

        return url;
    }
}
