/*
 * Exposes static native entry points that Cocos script code calls for networking, account info,
 * login, payment, audio playback, recording, files, web pages, sharing, logging and loading
 * progress. Results go back to script through runJsCallbackSafety as a NativeResponse JSON string
 * addressed to a named callback, or are returned directly as a JSON string or int. Long-running
 * work (HTTP, file reads, sharing) runs on CocosBridge's executor, while UI work is posted through
 * runOnUiThread. Login, payment and record-permission flows keep their pending callback in static
 * fields until a listener or broadcast receiver delivers the outcome.
 */
package com.albera.xmdisney.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.c.a.recorder.RecordManager;
import com.albera.xmdisney.module.model.FileData;
import com.albera.xmdisney.module.model.FilePath;
import com.albera.xmdisney.module.model.HttpResponse;
import com.albera.xmdisney.module.model.NativeResponse;
import com.albera.xmdisney.module.model.UserInfo;
import com.albera.xmdisney.module.model.WebPageInfo;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.xmccmanager.XMCCLoadingInterface;
import com.ximalaya.ting.android.xmccmanager.XMCCManager;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.cocos.CocosBridge;
import com.ximalaya.ting.kid.baseutils.CancelableTask;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.service.listener.AccountListener;
import com.ximalaya.ting.kid.domain.service.AuthorizationService;
import com.ximalaya.ting.kid.domain.model.ResId;
import com.ximalaya.ting.kid.domain.model.account.Account;
import com.ximalaya.ting.kid.domain.model.payment.H5OrderInfo;
import com.ximalaya.ting.kid.permission.PermissionHelper;
import com.ximalaya.ting.kid.playerservice.Player;
import com.ximalaya.ting.kid.playerservice.PlayerServiceConnector;
import com.ximalaya.ting.kid.playerservice.callback.ErrorListener;
import com.ximalaya.ting.kid.playerservice.model.Barrier;
import com.ximalaya.ting.kid.playerservice.model.Media;
import com.ximalaya.ting.kid.playerservice.model.PlayerError;
import com.ximalaya.ting.kid.playerservice.model.UrlMedia;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.vallefen.javascript.AppActivity;

public class XMCocosBridgeActivity {

	private static final String TAG = "XMCocosBridgeActivity";

	/**
	 * The order and callback of the latest showNativePay call; a newer call overwrites both.
	 */
	private static H5OrderInfo sH5OrderInfo;
	private static String sPaymentCallback;
	private static String sLoginCallback;
	/**
	 * Set by requestAuthorizedForRecord and read by sRecordPermissionReceiver; it is not cleared
	 * after use.
	 */
	private static String sRecordPermissionCallback;

	// 兔子打开语音权限回调
	private static final BroadcastReceiver sRecordPermissionReceiver = new BroadcastReceiver() {
		// The granted action yields code 0 and any other registered action (the denied one) yields
		// code 1; the receiver then unregisters itself, so each requestAuthorizedForRecord call
		// delivers at most one result.
		@Override
		public void onReceive(Context context, Intent intent) {
			String permissionAction = intent.getAction();
			String tempRecordPermissionCallback = sRecordPermissionCallback;
			if (tempRecordPermissionCallback != null) {
				NativeResponse<Object> response;
				if (CocosBridge.getRecordGrantedAction().equalsIgnoreCase(permissionAction)) {
					response = new NativeResponse<>(0, "", null);
				} else {
					response = new NativeResponse<>(1, "", null);
				}
				runJsCallbackSafety(tempRecordPermissionCallback, response);
			}
			CocosBridge.context.unregisterReceiver(sRecordPermissionReceiver);
		}
	};

	// 兔子播放语音回调
	private static void audioCallback(final String playPath, String playState) {
		// Sent to the fixed script callback "audioPlayStateChange" rather than a caller-supplied
		// one, so every player state change reaches the same script handler.
		Map<String, String> map = new HashMap<>();
		map.put("playState", playState);
		map.put("playPath", playPath);
		NativeResponse<Map> response = new NativeResponse<>(0, "", map);
		runJsCallbackSafety("audioPlayStateChange", response);
	}

	/**
	 * Maps player states to the playState codes sent to script: idle 0, loading 1, playing 2,
	 * paused 3, stopped 4, complete 5, error 6.
	 */
	private static final ErrorListener listener = new ErrorListener() {
		@Override
		public void onIdle(Media media) {
			audioCallback(getPlayPath(media), "0");
		}

		@Override
		public void onLoadingDataSources(Media media) {
			audioCallback(getPlayPath(media), "1");
		}

		@Override
		public void onPlayingMedia(Media media) {
			audioCallback(getPlayPath(media), "2");
		}

		@Override
		public void onPaused(Media media, Barrier barrier) {
			audioCallback(getPlayPath(media), "3");
		}

		@Override
		public void onStopped(Media media) {
			audioCallback(getPlayPath(media), "4");
		}

		@Override
		public void onComplete(Media media) {
			audioCallback(getPlayPath(media), "5");
		}

		@Override
		public void onError(Media media, PlayerError error) {
			audioCallback(getPlayPath(media), "6");
		}
	};

	private static final AccountListener sAccountListener = new AccountListener() {
		// The callback is cleared before it runs, so only the first account change after a login
		// call answers it.
		@Override
		public void onAccountChanged() {
			String callback = sLoginCallback;
			sLoginCallback = null;
			if (callback != null) {
				runJsCallbackSafety(callback, new NativeResponse<>(0, "", null));
			}
		}

		@Override
		public void onAccountStateChanged() {

		}
	};

	private static final AuthorizationService.OnAuthorizationChangedListener sOnAuthorizationChangedListener = new AuthorizationService.OnAuthorizationChangedListener() {
		// Answers the payment callback only when the changed resource id equals the stored order's
		// contentId, whatever the value of isAuthorized.
		@Override
		public void onResourceAuthorizationChanged(ResId resourceId, boolean isAuthorized) {
			String paymentCallback = sPaymentCallback;
			H5OrderInfo orderInfo = sH5OrderInfo;
			if (paymentCallback == null || orderInfo == null) {
				return;
			}
			if (orderInfo.contentId == resourceId.getId()) {
				runJsCallbackSafety(paymentCallback, new NativeResponse<>(0, "", null));
			}
		}

		@Override
		public void onVipAuthorizationChanged(Account account) {

		}
	};

	public static final Gson GSON = new Gson();

	// 退出
	public static void exit() {
		XMCCManager.getInstance().exit(CocosBridge.context);
	}

	/**
	 * 对外提供网络请求的接口
	 * @param urlString -- 接口地址
	 * @param method -- 请求方法: 0->get请求, 其他->post请求
	 * @param param -- post方式下传递的参数
	 * @param headers -- 自定义头
	 * @param callback 回调
	 */
	public static void requestWithUrl(final String urlString, final int method, final String param, final String headers, final String callback) {
		// Runs on the executor because call.execute() blocks. method 0 sends GET with no body; any
		// other value sends POST with param as a JSON body.
		CocosBridge.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					final boolean isGet = method == 0;
					String methodName = isGet ? "GET" : "POST";
					Request.Builder requestBuilder = new Request.Builder()
							.method(methodName, isGet ? null : RequestBody.create(MediaType.parse("application/json"), param))
							.url(urlString);
					if (!TextUtils.isEmpty(headers)) {
						// Headers.of replaces every header on the builder with the parsed map; a
						// headers string that is not a JSON object of string values throws and is
						// reported through the catch below.
						requestBuilder.headers(Headers.of(toMap(headers)));
					}
					Call call = WebClient.getInstance().getHttpClient().newCall(requestBuilder.build());
					Response response = call.execute();
					// The raw body is Base64-encoded without line breaks so binary responses fit
					// in the JSON string passed to script, alongside the HTTP status code.
					byte[] bytes  = response.body().bytes();
					String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
					NativeResponse<HttpResponse> nativeResponse = new NativeResponse<>(0, "", new HttpResponse(response.code(), base64));
					runJsCallbackSafety(callback, nativeResponse);
				} catch (Throwable t) {
					// Any failure, including a null body or bad headers, is returned as code -1
					// with the exception text as message.
					NativeResponse nativeResponse = new NativeResponse<>(-1, t.toString(),null);;
					runJsCallbackSafety(callback, nativeResponse);
				}
			}
		});
	}

	/**
	 * Turns a JSON object string into a header map; for example '{"Accept":"text/plain"}' gives
	 * Accept -> text/plain. Values must be primitives, since getAsString throws on arrays and
	 * objects.
	 */
	private static Map<String, String> toMap(String headers) {
		Map<String, String> result = new HashMap<String, String>();
		JsonParser parser = new JsonParser();
		JsonObject object = parser.parse(headers).getAsJsonObject();
		Set<Map.Entry<String, JsonElement>> entrySet = object.entrySet();
		Iterator<Map.Entry<String, JsonElement>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, JsonElement> entry = iterator.next();
			result.put(entry.getKey(), entry.getValue().getAsString());
		}
		return result;
	}

	// 获取用户信息, 对外接口
	public static String getUserInfo() {
		UserInfo userInfo;
		Account account = CocosBridge.serviceManager.getAccountService().getCurrentAccount();
		// With no logged-in account a default UserInfo is returned, so the call still succeeds
		// with code 0.
		if (account == null) {
			userInfo = new UserInfo();
		} else {
			userInfo = new UserInfo(account.getId(), account.getBasicInfo().token);
		}
		NativeResponse<UserInfo> response = new NativeResponse<>(0, "", userInfo);
		return response.toJsonString();
	}

	public static void login(String callback) {
		// The callback is stored before the login broadcast so sAccountListener can answer it once
		// the account changes; the Cocos activity is finished first when the context is an
		// Activity.
		sLoginCallback = callback;
		Context context = AppActivity.getContext();
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
		Intent actionLogin = new Intent("com.albera.xmdisney.action.login");
		CocosBridge.context.sendBroadcast(actionLogin);
		CocosBridge.serviceManager.getAccountService().addAccountListener(sAccountListener);
	}

	public static void initAudioPlayer() {
		PlayerServiceConnector.getInstance().connect(player -> player.tryCommand(listener));
	}

	private static String getPlayPath(Media media) {
		// Assumes every media played here is a UrlMedia, which holds for sources set by playTrack
		// from a URL string.
		return ((UrlMedia) media).getUrl();
	}

	private static void startActivity(Intent intent) {
		try {
			// Launch failures are only printed, so callers such as showNativePay continue and
			// store their state even if no activity started.
			AppActivity.getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 检测是否有语音权限
	public static int isAuthorizedForRecord() {
		// Returns 0 when RECORD_AUDIO is granted and 1 when it is not.
		if (!PermissionHelper.hasPermissions(CocosBridge.context, "android.permission.RECORD_AUDIO")) {
			return 1;
		}
		return 0;
	}

	// 申请语音权限
	public static void requestAuthorizedForRecord(String callback) {
		// The callback is stored and the receiver registered after the permission activity is
		// started; the result arrives as a granted or denied broadcast.
		sRecordPermissionCallback = callback;
		Intent intent = new Intent(CocosBridge.context, RequestPermissionActivity.class);
		startActivity(intent);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(CocosBridge.getRecordDeniedAction());
		intentFilter.addAction(CocosBridge.getRecordGrantedAction());
		CocosBridge.context.registerReceiver(sRecordPermissionReceiver, intentFilter);
	}

	// 是否正在录音
	public static int isRecording() {
		// Returns 0 while recording and 1 otherwise.
		if (!RecordManager.getInstance(CocosBridge.context).isRecording()) {
			return 1;
		} else {
			return 0;
		}
	}

	// 开始录音
	public static String startRecord() {
		// A recorder left needing a reset is reset before a new recording starts.
		if (RecordManager.getInstance(CocosBridge.context).needsReset()) {
			RecordManager.getInstance(CocosBridge.context).reset();
		}
		RecordManager.getInstance(CocosBridge.context).startRecord();
		// The response code is the isRecording() value, so 0 means recording did start and 1 means
		// it did not.
		NativeResponse<String> response = new NativeResponse<>(isRecording(),
				"", "");
		return response.toJsonString();
	}

	// 结束录音
	public static void stopRecord(String callback) {
		// Path and size are read after stopping and before any reset, and are sent with code 0 and
		// the fixed message.
		RecordManager.getInstance(CocosBridge.context).stopRecord();
		String recordPath = RecordManager.getInstance(CocosBridge.context).getRecordFilePath();
		long size = RecordManager.getInstance(CocosBridge.context).getRecordFileSize();
		Map<String, Object> map = new HashMap<>();
		map.put("filePath", recordPath);
		map.put("fileSize", size);
		if (RecordManager.getInstance(CocosBridge.context).needsReset()) {
			RecordManager.getInstance(CocosBridge.context).reset();
		}
		runJsCallbackSafety(callback, new NativeResponse<>(0, "申请成功", map));
	}

	public static void playTrack(final String url) {
		PlayerServiceConnector.getInstance().connect(player -> player.setSource(url));
	}

	public static void stopPlay() {
		PlayerServiceConnector.getInstance().connect(Player::stop);
	}

	// 拉起支付
	public static void showNativePay(String param, String callback) {
		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(CocosBridge.context, CocosBridge.context.getPackageName() + ".CheckoutActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle = new Bundle();
			// param arrives URL-encoded and is decoded before being parsed as the H5OrderInfo
			// passed to the checkout screen.
			H5OrderInfo orderInfo = GSON.fromJson(URLDecoder.decode(param), H5OrderInfo.class);
			bundle.putSerializable("order_info", orderInfo);
			intent.putExtras(bundle);
			startActivity(intent);
			sH5OrderInfo = orderInfo;
			sPaymentCallback = callback;
			// Parse errors are swallowed, so script gets no callback for a malformed order.
			AuthorizationService.getInstance().addOnAuthorizationChangedListener(sOnAuthorizationChangedListener);
		} catch (Exception e) {

		}
	}

	// 设置屏幕方向
	public static void setOrientation(int orientation) {
		XMCCManager.setOrientation(CocosBridge.context, orientation);
	}

	/**
	 * @param path 绝对路径
	 */
	public static void dataWithFilePath(final String path, final String callback) {
		CocosBridge.getExecutor().submit(new Runnable() {
			@Override
			public void run() {
				try {
					// Read on the executor; any failure, such as a missing file, is reported with
					// code 1 and no data.
					byte[] bytes = readFile(path);
					String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
					NativeResponse<FileData> nativeResponse = new NativeResponse<>(0, "", new FileData(base64));
					runJsCallbackSafety(callback, nativeResponse);
				} catch (Exception e) {
					NativeResponse nativeResponse = new NativeResponse<>(1, "", null);
					runJsCallbackSafety(callback, nativeResponse);
				}

			}
		});
	}

	// 获取cpu使用率
	private static final double oldIdle = 0D;
	private static final double oldCpu = 0D;
	public static int usedCPU() {
		double usage = CpuUtils.getCpuUsage();
		// The cast truncates toward zero, so 37.9 percent is reported as 37.
		return (int) (usage);
	}

	public static int usedMemory() {
		int result;

		android.os.Debug.MemoryInfo memoryInfo = new android.os.Debug.MemoryInfo();
		android.os.Debug.getMemoryInfo(memoryInfo);
		// The total PSS from Debug.MemoryInfo is multiplied by 1000; for example 150000 becomes
		// 150000000.
		result = memoryInfo.getTotalPss() * 1000;

		return result;
	}

	// 显示WebView
	public static void showWebView(String pageInfo) {
		try {
			// The page URL is URL-decoded before being handed to the web screen, while the title
			// and orientation are passed unchanged.
			WebPageInfo webPageInfo = GSON.fromJson(pageInfo, WebPageInfo.class);
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(CocosBridge.context, CocosBridge.context.getPackageName() + ".WebActivity"));
			intent.putExtra("arg.title", webPageInfo.title);
			intent.putExtra("arg.uri", URLDecoder.decode(webPageInfo.url));
			intent.putExtra("arg.screen_orientation", webPageInfo.screenOrientation);
			startActivity(intent);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void showPhotoLibrary(String callback) {
		// Without a callback there is nowhere to send the result, so no picker is opened.
		if (TextUtils.isEmpty(callback)) {
			return;
		}
		Intent intent = new Intent(CocosBridge.context, PickImageActivity.class);
		intent.putExtra("Key.callback", callback);
		startActivity(intent);
	}

	public static void onImagePickSuccess(String originFile, String callback) {
		try {
			// The picked path is URL-encoded as UTF-8 before being returned; success is code 0, an
			// encoding failure or upload error is -2 and a cancel is -1.
			String filePath = URLEncoder.encode(originFile, "UTF-8");
			runJsCallbackSafety(callback, new NativeResponse<>(0, "", new FilePath(filePath)));
		} catch (Exception e) {
			runJsCallbackSafety(callback, new NativeResponse<>(-2, "", null));
		}
	}

	public static void onImageUploadError(String callback) {
		runJsCallbackSafety(callback, new NativeResponse<>(-2, "", null));
	}

	public static void onImagePickCancel(String callback) {
		runJsCallbackSafety(callback, new NativeResponse<>(-1, "", null));
	}

	public static String getVersion() {
		return CocosBridge.webServiceEnv.getAppInfo().getVersion();
	}

	public static String toExternalWeb(String uri) {
		Uri webUri = Uri.parse(uri);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// FLAG_ACTIVITY_NEW_TASK lets the viewer start from a context that is not an Activity;
		// launch failures are ignored and the return value is always empty.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(webUri);
		try {
			CocosBridge.context.startActivity(intent);
		} catch (Exception ex) {
		}
		return "";
	}

	public static int currentNetEnvironment() {
		return CocosBridge.getEnvType();
	}

	public static void xmLog(String content) {
		Log.d(TAG, "-----xmlog 111 " + content);
		try {
			// Expects a JSON object whose "props" member is logged; if parsing fails or props is
			// missing, the catch logs the URL-decoded raw content instead, when it is not empty.
			JsonObject jsonObject = JsonParser.parseString(content).getAsJsonObject();
			JsonElement props = jsonObject.get("props");
			XmLogger.log(XmLogger.Builder.buildLog("QMEnglish", "QMEnglish")
					.put("props", props.toString()));
			Log.d(TAG, "-----xmlog a " + jsonObject);
			Log.d(TAG, "-----xmlog b " + props);
		} catch (Exception e) {
			Log.d(TAG, "-----xmlog c " + e.toString());
			if (!TextUtils.isEmpty(content)) {
				try {
					XmLogger.log(URLDecoder.decode(content, "utf-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	public static void shareKids(String model, String callback) {
		Logger2.info("Cocos", "shareKids model=" + model);
		Logger2.info("Cocos", "shareKids callback=" + callback);
		Activity activity = null;
		try {
			if (!(AppActivity.getContext() instanceof Activity)) {
				runJsCallbackSafety(callback, new NativeResponse<>(-1, "activity is null.", null));
				return;
			}
			activity = (Activity) AppActivity.getContext();
			// The share task is loaded by name through reflection and built with the Activity and
			// callback, then run on the executor with model as its argument; it is expected to
			// report its own result.
			CancelableTask<String, ?, ?> task = (CancelableTask<String, ?, ?>) Class.forName("com.ximalaya.huibenguan.android.share.CocosShareTask")
					.getConstructor(Activity.class, String.class)
					.newInstance(activity, callback);
			task.executeOnExecutor(CocosBridge.getExecutor(), model);
		} catch (Exception e) {
			// A failure message is only sent when the Activity was obtained, because the text
			// comes from its resources.
			if (activity != null) {
				runJsCallbackSafety(callback, new NativeResponse<>(-1, activity.getString(com.ximalaya.ting.kid.app.R.string.share_failed), null));
			}
			e.printStackTrace();
		}
	}

	public static String isQMSWApp() {
		return "1";
	}

	/**
	 * Every script callback passes through here, so an exception while delivering a result is
	 * printed and never reaches the caller.
	 */
	private static void runJsCallbackSafety(String callback, NativeResponse nativeResponse) {
		try {
			XMCCManager.runJSCallback(CocosBridge.context, callback, nativeResponse.toJsonString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 精确的除法运算。由scale参数指定精度，以后的数字直接舍去。
	 *
	 * @param v1    被除数
	 * @param v2    除数
	 * @param scale 表示需要精确到小数点以后几位。
	 * @return 两个参数的商
	 */
	private static double div(double v1, double v2, int scale) {
		// Using Double.toString keeps the decimal form of each value; the quotient is cut off at
		// scale digits, so div(10, 3, 2) gives 3.33, and division by zero returns 0.
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		try {
			return b1.divide(b2, scale, BigDecimal.ROUND_DOWN).doubleValue();
		} catch (Exception e) {
			return 0D;
		}
	}

	/**
	 * 读取本地文件
	 */
	private static byte[] readFile(String filePath) throws Exception {
		BufferedInputStream bif = null;
		try {
			bif = new BufferedInputStream(new FileInputStream(filePath));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Copies in 8192-byte chunks until read returns -1; the stream is closed in finally
			// even when reading throws.
			byte[] temp = new byte[8192];
			int size = 0;
			while ((size = bif.read(temp)) != -1) {
				baos.write(temp, 0, size);
			}
			return baos.toByteArray();
		} finally {
			if (bif != null) {
				try {
					bif.close();
				} catch (Exception ignored) {
				}
			}
		}
	}

	public static void xmcocosProgress(final float progress) {

		// The loading view is looked up on the calling thread, while setProgress runs on the UI
		// thread; a missing view is skipped.
		final XMCCLoadingInterface loadingInterface = getLoadingView();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadingInterface != null) {
					loadingInterface.setProgress(progress);
				}
			}
		});
	}

	public static View obtainLoadingView() {
		return null;
	}

	public static XMCCLoadingInterface getLoadingView() {

		final AppActivity activity = (AppActivity) AppActivity.getContext();
		if (activity == null) {
			return null;
		}
		Field field;
		try {
			// Reads AppActivity's private mLoadingView field through reflection; any reflection
			// error or an unset field yields null.
			field = AppActivity.class.getDeclaredField("mLoadingView");
			if (field == null) {
				return null;
			}
			field.setAccessible(true);
			Object loadingObject = field.get(activity);
			if (loadingObject == null) {
				return null;
			}
			return (XMCCLoadingInterface) loadingObject; // field.get（activity）为该字段的值
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void runOnUiThread(final Runnable runnable) {

		final AppActivity activity = (AppActivity) AppActivity.getContext();
		// Without a current activity the runnable is dropped rather than run.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				runnable.run();
			}
		});
	}
}
