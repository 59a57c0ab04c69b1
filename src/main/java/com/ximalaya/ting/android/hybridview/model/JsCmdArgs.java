/*
 * Holds one JavaScript-to-native command: the target service and action, an optional version, a
 * callback key, JSON arguments and whether it runs synchronously. parse builds an instance from
 * the two strings a page passes in. A "callNative" command with a usable payload yields an
 * asynchronous command whose cmd, key and args come from that payload. Any other non-empty command
 * string is itself parsed as JSON and yields a synchronous command. A non-empty version is
 * prefixed to the service, so version "oxm" produces the "oxm_" names JS SDK providers are
 * registered under. Instances are Parcelable, but actionArgs is not written to the parcel.
 */
package com.ximalaya.ting.android.hybridview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.JsSdkLogger;
import com.ximalaya.ting.android.hybridview.exceptions.JsCallArgsException;

import org.json.JSONObject;

public class JsCmdArgs implements Parcelable {
    /**
     * Both flags default to true; only the no-argument constructor and the Parcel constructor
     * leave these defaults untouched.
     */
    public boolean isSync = true;
    public boolean isJsSdkArgs = true;

    public String service;
    public String action;

    public String version;

    /**
     * Raw call-argument string as received by parse; the synchronous path keeps only this string
     * and leaves actionArgs and callBackKey null.
     */
    public String originalCallArgs;

    /**
     * Identifies which JavaScript callback gets the response; only the asynchronous constructors
     * set it.
     */
    public String callBackKey;
    public JSONObject actionArgs;

    private static final String TAG = "JsCmdArgs";

    private static final String CALL_NATIVE = "callNative";

    public JsCmdArgs() {
    }

    /**
     * Builds an asynchronous JS SDK command from native code. A non-empty service without the
     * prefix gets it, so "common" becomes "oxm_common". A null or empty service leaves the field
     * null. version and originalCallArgs stay null.
     */
    public JsCmdArgs(String service, String action, String callBackKey, JSONObject actionArgs) {
        if (!TextUtils.isEmpty(service)) {
            if (!service.startsWith("oxm_")) {
                service = "oxm_" + service;
            }
            this.service = service;
        }
        this.action = action;
        this.callBackKey = callBackKey;
        this.actionArgs = actionArgs;
        this.isSync = false;
        this.isJsSdkArgs = true;
    }

    public JsCmdArgs(String originalCallArgs, boolean isSync, String service, String action, String version) {
        this.originalCallArgs = originalCallArgs;
        this.isSync = isSync;
        this.action = action;
        this.version = version;
        // For example, version "oxm" and service "common" give "oxm_common". A null or empty
        // version keeps the service unchanged, and optString in parse gives "" for an absent
        // version.
        if (!TextUtils.isEmpty(version)) {
            //如果是分级service，此处service为level + "_" + service
            this.service = version + "_" + service;

        } else {
            this.service = service;
        }
        // True only when version is exactly "oxm"; any other non-empty version still prefixes the
        // service but marks the command as not JS SDK.
        this.isJsSdkArgs = TextUtils.equals(version, "oxm");
    }

    public JsCmdArgs(String originalCallArgs, boolean isSync, String service, String action, String version,
                     String callBackKey, JSONObject actionArgs) {
        this.originalCallArgs = originalCallArgs;
        this.isSync = isSync;
        this.action = action;
        this.version = version;
        this.callBackKey = callBackKey;
        this.actionArgs = actionArgs;

        this.service = service;
        // Same naming rule as the five-argument constructor, so the service assigned just above is
        // overwritten when a version is present.
        if (!TextUtils.isEmpty(version)) {
            //如果是分级service，此处service为level + "_" + service
            this.service = version + "_" + service;

        } else {
            this.service = service;
        }
        this.isJsSdkArgs = TextUtils.equals(version, "oxm");
    }

    /**
     * Every malformed input ends in JsCallArgsException, after a warning that logs both raw
     * strings.
     */
    public static JsCmdArgs parse(String commandString, String callArgsString) throws JsCallArgsException {
        String service;
        String action;
        String version;
        String callBackKey;

        JSONObject jsonObject = null;
        // Expected payload shape is
        // {"cmd":{"service","action","version"?},"key":...,"args":{...}}. A missing cmd, service,
        // action, key or args makes the getter throw, which is wrapped below.
        if (!TextUtils.isEmpty(callArgsString) && CALL_NATIVE.equals(commandString)
                && isMatchArgs(callArgsString)) {
            try {
                jsonObject = new JSONObject(callArgsString);

                JSONObject jsonObjCmd = jsonObject.getJSONObject("cmd");
                service = jsonObjCmd.getString("service");
                action = jsonObjCmd.getString("action");
                version = jsonObjCmd.optString("version");
                callBackKey = jsonObject.getString("key");
                JSONObject actionArgs = jsonObject.getJSONObject("args");
                return new JsCmdArgs(callArgsString, false, service, action, version, callBackKey, actionArgs);
            } catch (Exception e) {
                JsSdkLogger.w(TAG, "jsPromoteMessage: " + commandString + ",callArgs:" + callArgsString, e);
                throw new JsCallArgsException(e);
            }
        } else if (!TextUtils.isEmpty(callArgsString) && !TextUtils.isEmpty(commandString)) {

            // Here commandString must itself be a JSON object with service and action, and
            // callArgsString is kept unparsed. A "callNative" command whose payload is "{}" or
            // "undefined" also lands here, and fails because "callNative" is not a JSON object.
            try {
                jsonObject = new JSONObject(commandString);
                service = jsonObject.getString("service");
                action = jsonObject.getString("action");
                version = jsonObject.optString("version");
                return new JsCmdArgs(callArgsString, true, service, action, version);
            } catch (Exception e) {
                JsSdkLogger.w(TAG, "jsPromoteMessage: " + commandString + ",callArgs:" + callArgsString, e);
                throw new JsCallArgsException(e);
            }


        } else {
            // Reached when either string is null or empty; the exception wraps an empty Exception.
            JsSdkLogger.w(TAG, "jsPromoteMessage: " + commandString + ",callArgs:" + callArgsString);
            throw new JsCallArgsException(new Exception());
        }
    }

    /**
     * Rejects null, empty, "{}" and "undefined". Anything else passes, even text that is not JSON;
     * the JSON parser deals with that.
     */
    public static boolean isMatchArgs(String str) {
        if (TextUtils.isEmpty(str) || str.equals("{}") || str.equals("undefined")) {
            return false;
        }
        return true;
    }

    /**
     * callBackKey and actionArgs are left out of this text.
     */
    @Override
    public String toString() {
        return "JsCmdArgs{" +
                "originalCallArgs=" + originalCallArgs +
                ", isSync=" + isSync +
                ", isJsSdkArgs=" + isJsSdkArgs +
                ", service='" + service + '\'' +
                ", action='" + action + '\'' +
                ", version='" + version + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor. actionArgs is not
     * written, so a command read back from a parcel has null arguments.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(this.isSync ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isJsSdkArgs ? (byte) 1 : (byte) 0);
        dest.writeString(this.service);
        dest.writeString(this.action);
        dest.writeString(this.version);
        dest.writeString(this.originalCallArgs);
        dest.writeString(this.callBackKey);
    }

    protected JsCmdArgs(Parcel in) {
        this.isSync = in.readByte() != 0;
        this.isJsSdkArgs = in.readByte() != 0;
        this.service = in.readString();
        this.action = in.readString();
        this.version = in.readString();
        this.originalCallArgs = in.readString();
        this.callBackKey = in.readString();
    }

    public static final Parcelable.Creator<JsCmdArgs> CREATOR = new Parcelable.Creator<JsCmdArgs>() {
        @Override
        public JsCmdArgs createFromParcel(Parcel source) {
            return new JsCmdArgs(source);
        }

        @Override
        public JsCmdArgs[] newArray(int size) {
            return new JsCmdArgs[size];
        }
    };
}
