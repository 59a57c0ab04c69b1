/*
 * Builds the account data that JS SDK actions return to a web page. When both the stored user info
 * and the session account are present, it answers with uid, token and nickname, and adds login
 * flags if asked. Otherwise it answers success with only isLogin false. Subclasses call
 * getAccountCallBackParams, and the result always goes back through the supplied callback.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.net.Uri;

import com.ximalaya.huibenguan.android.model.StoreManager;
import com.ximalaya.huibenguan.android.model.info.UserInfo;
import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.domain.model.account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsSdkAccountAction extends BaseAction {

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    /**
     * Set getLoginData to true to also get isLogin true and isNew in the logged-in payload; the
     * logged-out payload is the same either way.
     */
    protected void getAccountCallBackParams(IHybridContainer hybirdContainer, BaseJsSdkAction.AsyncCallback callback, boolean getLoginData) {
        try {
            Uri.parse(hybirdContainer.getWebViewLastLoadUrl()).getHost();
            UserInfo userInfo = (UserInfo) StoreManager.INSTANCE.userInfo().getValue();
            Account account = UserSession.getInstance().getAccount();
            // Both sources must be non-null to count as logged in; if either is missing, the page
            // gets a success response with isLogin false rather than a failure.
            if (userInfo != null && account != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", userInfo.getUid());
                jsonObject.put("token", account.getBasicInfo().token);
                jsonObject.put("nickName", userInfo.getNickname());
                if (getLoginData) {
                    jsonObject.put("isLogin", true);
                    jsonObject.put("isNew", userInfo.isNew());
                }
                callback.callback(NativeResponse.success(jsonObject));
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isLogin", false);
                callback.callback(NativeResponse.success(jsonObject));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A failed JSON put is reported to the page as failure code -1 instead of being
            // thrown.
            callback.callback(NativeResponse.fail(-1, "JSONException"));
        }
    }
}
