/*
 * Answers a "sign" call with a digest of args.data, chosen by args.type. The type is upper-cased,
 * so "md5" and "MD5" both select the MD5 digest of the data's UTF-8 bytes. The result always goes
 * back as a success response.
 */
package com.ximalaya.ting.android.hybridview.provider.impl.crypto;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.utils.MD5Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class SignAction extends BaseAction{

    public static final String KEY_MD5 = "MD5";
    public static final String KEY_SHA = "SHA";

    @Override
    public void doAction(IHybridContainer container, JSONObject args, final BaseJsSdkAction.AsyncCallback callback, Component comp, String wvUrl) {
        super.doAction(container, args, callback,comp,wvUrl);

        cryptoSign(args, callback);
    }

    void cryptoSign(JSONObject args, final BaseJsSdkAction.AsyncCallback callback) {

        // Both start as null, so a missing field, which makes getString throw, falls through to an
        // empty result instead of ending the call.
        String type = null, data = null;
        try {
            type = args.getString("type").toUpperCase();

            data = args.getString("data");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If "type" was missing, the catch above leaves type null and it is treated as an unknown type.
        switch (type == null ? "" : type) {
            case KEY_MD5:
                // Example: type "md5" with no data leaves data null, and the call returns "" as a
                // success, not as a failure.
                type = data == null ? "" : doMD5Sign(data);
                break;

            // Any type other than MD5 also yields an empty string, still reported as a success.
            default:
                type = "";break;
        }

        // type is reused to hold the digest, so result is the signature text or "".
        String result = type;
        callback.callback(NativeResponse.success(result));
    }


    /**
     * md5
     */
    private String doMD5Sign(String data) {
        return MD5Tool.md5(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
