/*
 * Activity through which the WeChat SDK delivers requests and responses. onCreate and onNewIntent
 * hand the intent to the SDK, which calls back onReq or onResp on this handler. Each callback
 * turns the event into WxShareCallbackRegistry dispatches keyed by a transaction string and then
 * finishes the activity. Responses are routed by key: keys "0" and "1" also send a broadcast, keys
 * "5" and "6" pass the SendAuth code, and any business-webview response goes to key "7". Incoming
 * messages may instead open an in-app deep link.
 */
package com.ximalaya.ting.android.baselibrary.wxsharelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.ximalaya.ting.android.baselibrary.WxConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessWebview;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class XMWXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private IWXAPI api;
	private Context appContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before handleIntent here, and onNewIntent relies on it already existing.
		api = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
		api.handleIntent(getIntent(), this);
		appContext = getApplicationContext();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the intent now being handled by this reused instance.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		if (req instanceof ShowMessageFromWX.Req) {
			ShowMessageFromWX.Req req1 = ((ShowMessageFromWX.Req) req);
			if (null != req1.message) {
				// This exact messageExt is treated as a payment result for key "7"; any other text
				// is parsed as JSON for a link to open.
				if ("from=weixin_papay".equals(req1.message.messageExt)) {
					WxShareCallbackRegistry.getInstance().dispatchResult("7", true, req1.message.messageExt, 0);
				} else {
					openMiniProgramUrl(req1.message.messageExt);
				}
			}
		}
		// Runs for every request type, after the message handling above.
		WxShareCallbackRegistry.getInstance().dispatchReq(req);
		// finishAffinity (API 16+) also finishes the activities below this one that share its
		// affinity; older versions finish only this one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			finishAffinity();
		} else {
			finish();
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		String key = resp.transaction;
		// Only ERR_OK counts as success; the result is errStr on failure and an empty string or
		// the auth code on success.
		boolean success = resp.errCode == BaseResp.ErrCode.ERR_OK;

		if (resp instanceof WXOpenBusinessWebview.Resp) {
			WxShareCallbackRegistry.getInstance().dispatchResult("7",
				success, success ? "" : resp.errStr, resp.errCode);
		} else {
			// Switching on a String needs a non-null transaction; a null one throws
			// NullPointerException here.
			switch (key) {
				case "0":
				case "1":
					broadcastShareResult(resp, success);
					WxShareCallbackRegistry.getInstance().dispatchResult(key, success,
						success ? "" : resp.errStr, resp.errCode);
					break;
				case "2":
					WxShareCallbackRegistry.getInstance().dispatchResult(key, success,
						success ? "" : resp.errStr, resp.errCode);
					break;
				case "5":
					// The cast assumes responses for this key are SendAuth.Resp; on success the
					// auth code becomes the result.
					WxShareCallbackRegistry.getInstance().dispatchResult(key, success,
						success ? ((SendAuth.Resp) resp).code : resp.errStr, resp.errCode);
					break;
				case "6":
					WxShareCallbackRegistry.getInstance().dispatchResult(key, success,
						success ? ((SendAuth.Resp) resp).code : resp.errStr, resp.errCode);
					break;
				case "7":
					WxShareCallbackRegistry.getInstance().dispatchResult(key, success,
						success ? "" : resp.errStr, resp.errCode);
					break;
				default:
					// Unknown keys get no result, but their listener is still removed.
					WxShareCallbackRegistry.getInstance().unregister(key);
					break;
			}
		}

		// dispatchResult or unregister above has already removed the listener under this
		// transaction, so this reaches a listener only when the key used above differs, as in the
		// business-webview branch.
		WxShareCallbackRegistry.getInstance().dispatchResp(resp);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			finishAffinity();
		} else {
			finish();
		}
	}

	private void openMiniProgramUrl(String messageExt) {
		// Null or empty text is ignored; malformed JSON is printed and dropped.
		if (TextUtils.isEmpty(messageExt)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(messageExt);
			// A missing fromUrl gives an empty string, which parses to a Uri with no scheme and so
			// is never launched.
			String fromUrl = jsonObject.optString("fromUrl", "");
			Uri uri = Uri.parse(fromUrl).normalizeScheme();
			if (uri.getFragment() == null) {
				uri = uri.buildUpon().fragment("from_mini_program_ting_kid").build();
			}
			// Only the itingkid scheme is launched, compared without regard to case.
			if ("itingkid".equalsIgnoreCase(uri.getScheme())) {
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a broadcast with success, result (empty on success, else errStr) and code extras, the
	 * same values handed to the registry.
	 */
	private void broadcastShareResult(BaseResp resp, boolean success) {
		Intent intent = new Intent("com.ximalaya.ting.kid.cocos.share");
		Bundle bundle = new Bundle();
		bundle.putBoolean("success", success);
		bundle.putString("result", success ? "" : resp.errStr);
		bundle.putInt("code", resp.errCode);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}
	
	
}
