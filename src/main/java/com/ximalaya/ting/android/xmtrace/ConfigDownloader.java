/*
 * Fetches tracing configuration from the network, caches it on disk and loads it back, falling
 * back to a bundled asset when no usable cached copy exists. enqueueDownload and enqueueUrlFetch
 * queue work onto one shared single-thread executor. There, DownloadRunnable sends each
 * DownloadTask down either the polling path or the app-config path, and both paths normally post
 * the task to the event handler as message 48 with errCode still 0 on success. checkVersions sends
 * a version request from an AsyncTask and posts message 49 with the outcome. Cached and bundled
 * bytes both go through decodeConfigBytes, and most failures are reported through
 * reportTraceConfig.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.OsInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.VersionInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo.VersionInfos;
import com.ximalaya.ting.android.xmtrace.traceexception.NoMoreLastConfigFileException;
import com.ximalaya.ting.android.xmtrace.traceexception.ServiceUnavailableException;
import com.ximalaya.ting.android.xmtrace.utils.AppUtils;
import com.ximalaya.ting.android.xmtrace.utils.HttpUtils;
import com.ximalaya.ting.android.xmtrace.utils.IoUtils;
import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;
import com.ximalaya.ting.android.xmtrace.utils.XorCipher;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 配置文件下载器
 *  
 */
public class ConfigDownloader {

	/**
	 * One core thread, one maximum thread and an unbounded LinkedBlockingQueue, so queued
	 * downloads and URL fetches run one at a time in submission order and are never rejected for
	 * lack of capacity.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0,TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>(),new ThreadFactory() {

		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "埋点配置文件下载线程");
			return thread;
		}
	});
	
	/**
	 * 下载对象
	 *  
	 */
	public static class DownloadTask{
		//错误码，0表示成功
		int errCode = 0;
		
		//错误信息
		String errMsg;
		
		//配置下载地址
		String url;

		//服务器返回的版本号对象
		VersionInfo versionInfo;
		
		//配置保存地址
		String savePath;
		
		//配置模型对象
		ConfigDataModel configModel;
		
		//是否为轮询过来的下载任务
		boolean isPolling;

		/**
		 * 下载线程构造
		 * 
		 * @param versionInfo  从服务器返回的版本对象
		 * @param url          从服务器返回的下载地址
		 * @param savePath     配置文件保存的路径
		 * @param isPolling    是否为轮询线程
		 */
		public DownloadTask(VersionInfo versionInfo, String url, String savePath, boolean isPolling) {
			// The task is both input and result: the worker later fills in errCode, errMsg and, on
			// the app-config path, configModel, then hands this same object to the event handler.
			this.versionInfo = versionInfo;
			this.url = url;
			this.isPolling = isPolling;
			this.savePath = savePath;
		}
		
	}
	
	
	/**
	 * 配置下载
	 * 
	 * @param task
	 */
	public static void enqueueDownload(DownloadTask task){
		// A null task is dropped here rather than queued, since DownloadRunnable dereferences the
		// task on the worker thread.
		if(task == null)
			return;
		executor.execute(new DownloadRunnable(task));
	}
	
	/**
	 * 通过链接直接下载
	 *  
	 * @param url
	 */
	public static void enqueueUrlFetch( String url ){
		executor.execute(new UrlConfigFetcher(url));
	}

	/**
	 * 是否下载过配置 
	 * 
	 * @return
	 */
	public static boolean hasDownloadedConfig(){
		// Only checks that the cache file named by the current config exists, so a present but
		// empty or undecodable file still counts as downloaded.
		File file = new File(TraceConfig.cacheDir, XMTraceApi.getInstance().getConfig().getCacheFileName());
		return file.exists();
	}
	
	/**
	 * 读取配置文件 
	 * 
	 * @return
	 */
	private static ConfigDataModel readConfigFromDownloadPath( TraceConfig myConfig ){
		ConfigDataModel conf = null;
		// When the cache file is missing, cBytes stays null and a report is sent only if
		// getCurrentCid() is above 0; decodeConfigBytes then returns null, so this method returns
		// null.
		File file=new File(TraceConfig.cacheDir,myConfig.getCacheFileName());
		byte[] cBytes = null;
		
		if(file.exists())
		{
			cBytes = IoUtils.readFileBytes(file);
			
		}
		else{
			//将异常上报
			if(myConfig.getCurrentCid() > 0){
				Map<String,Object> info = new HashMap<String, Object>();
				info.put("errMsg", "readConfigFromDownloadPath file not exists, path : " + file.getAbsolutePath());
				reportTraceConfig(myConfig, info );
			}
		}
		
		// 支持解密
		String str = decodeConfigBytes(myConfig, cBytes);
		
		if( str != null ){
			
			Gson gson = new Gson();
			// A JsonSyntaxException from Gson is not caught here; loadConfig catches it, reports
			// it and falls back to the asset.
			conf = gson.fromJson(str, ConfigDataModel.class);
		}
		
		return conf;
	}
	

	/**
	 * 从asset目录中读取配置文件
	 * 
	 * @return
	 * @throws IOException 
	 */
	private static ConfigDataModel readConfigFromAssets( Context mContext, TraceConfig myConfig ) throws IOException{
		ConfigDataModel conf;

		// The asset must be named trace.cfg; if it is missing, open throws IOException, which
		// loadConfig reports and, in the test environment, turns into a toast.
		InputStream inputStream = mContext.getResources().getAssets().open("trace.cfg");
		
		byte[] cBytes = IoUtils.readStreamBytes(inputStream);
		
		// 支持解密
		String str = decodeConfigBytes(myConfig, cBytes);
		
		if( str != null ){
			
			Gson gson = new Gson();
			conf = gson.fromJson(str, ConfigDataModel.class);
		}else{
			conf = null;
		}

		return conf;
		
	}

	
	/**
	 * Returns null for null input or when any step throws. The bytes first go through
	 * XorCipher.xorBytes with TraceConfig.appKey, then are gunzipped if TraceUtil.isGzip matches,
	 * otherwise read as UTF-8; errors are printed and reported rather than rethrown.
	 */
	public static String decodeConfigBytes(TraceConfig myConfig, byte[] cBytes){
		if( cBytes == null )
			return null;
		
		String decStr = null;
		try {
			
			// 支持解密
			byte[] decBytes = XorCipher.xorBytes(cBytes, TraceConfig.appKey );
			
			if( TraceUtil.isGzip( decBytes ) ){
				decStr = TraceUtil.unGzip(decBytes, "UTF-8");
			}else{
				decStr = new String( decBytes, "UTF-8");
			}
			
			
		} catch (Throwable e) {
			e.printStackTrace();
			
			
			Map<String,Object> info = new HashMap<String, Object>();
			info.put("errMsg", "" + TraceUtil.safeMessage(e.getMessage()) );
			reportTraceConfig(myConfig, info );
		}
		

		return decStr;
		
	}
	
	/**
	 * 加载配置文件 
	 * 
	 * 1. 优先使用下载的配置文件
	 * 2. 如果没有下载过则使用asset目录中的trace.cfg
	 *  
	 * @param mContext
	 * @param myConfig
	 * @return
	 */
	public static ConfigDataModel loadConfig( TraceConfig myConfig, Context mContext ){
		// Returns the downloaded config when it parses to a non-null model. A null result or an
		// exception on the cache path falls through to the asset, so null comes back only when
		// both sources fail.
		ConfigDataModel conf = null;

		// 1. 优先使用下载的配置文件
		try
		{
			conf = readConfigFromDownloadPath(myConfig);
			
			if( conf != null )
				return conf;

		}
		catch(Exception e)
		{
			Map<String,Object> info = new HashMap<String, Object>();
			info.put("errMsg", "" + TraceUtil.safeMessage(e.getMessage()) );
			reportTraceConfig(myConfig, info );
		}

		//2. 如果没有下载过则使用asset目录中的trace.cfg
		try {
			conf = readConfigFromAssets(mContext, myConfig);
		} catch (Exception e) {
			Map<String,Object> info = new HashMap<String, Object>();
			info.put("errMsg", "" + TraceUtil.safeMessage(e.getMessage()) );
			reportTraceConfig(myConfig, info );
			
			if(XMTraceApi.getInstance().isTestEnv()) {
				AppUtils.showToast(XMTraceApi.getInstance().getContext(), "请检查asset目录是否有默认埋点配置文件trace.cfg");
			}
		}
		
		return conf;
		
	}
	
	

	/**
	 * 检查版本请求并下载
	 * 
	 * @param devfingerprint
	 * @param deviceId
	 * @param url
	 * @param oInfos
	 */
	public static void checkVersions( final String devfingerprint, final String deviceId, final String url, final List<OsInfo> oInfos ){

		// A null or empty list returns at once, so no message 49 is posted for it.
		if(oInfos == null || oInfos.size() == 0)
			return;
		
		new AsyncTask<List<OsInfo>, Integer, Boolean >(){
			
			@Override
			protected Boolean doInBackground(List<OsInfo>... params) {
				return requestVersions(params);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				handleResult(result);
			}

			// Builds a body such as {"version":fp,"deviceId":id,"requests":[...]}, where requests
			// is the whole OsInfo list serialized by Gson and reparsed into a JSON tree. On
			// success the handler receives true, the first OsInfo and the parsed VersionInfos. A
			// missing config, response data or handler, or a request exception, gives false.
			protected Boolean requestVersions(List<OsInfo>... params){
				TraceConfig myConfig = XMTraceApi.getInstance().getConfig();
				if( myConfig == null )
					return false;
				
				try {
					//请求的Json
					JsonObject json = new JsonObject();
					json.addProperty("version", devfingerprint);
					json.addProperty("deviceId", deviceId);
					
					JsonParser parser = new JsonParser();
					Gson gson = new Gson();
					json.add("requests", parser.parse( gson.toJson(params[0]) ) );
					

					//执行请求
					String response = HttpUtils.postForString(url, json.toString(), XMTraceApi.getInstance().getConfig().getCallback() );
					
					VersionInfos vInfos = gson.fromJson(response,VersionInfos.class);

					if(vInfos == null || vInfos.data == null)
						return false;
					
					Handler mHandler = XMTraceApi.getInstance().getEventHandler();
					if(mHandler == null)
						return false;
					// 49: 版本检查结果消息
					Message message = mHandler.obtainMessage(49, 
								new Object[]{true,oInfos.get(0),vInfos}
							);
					mHandler.sendMessage(message);
					return true;
					
				} catch ( IOException e ) {
					// Each failure kind gets a tag, io, un or ot, for reportCheckVersionError;
					// NoMoreLastConfigFileException just falls through to false with no report.
					reportCheckVersionError( e.getMessage(), "io" );
				} catch ( ServiceUnavailableException e ) {
					reportCheckVersionError( e.getMessage(), "un" );
				} catch ( NoMoreLastConfigFileException e ) {
					// 这种情况不处理
				} catch( Exception e ){
					reportCheckVersionError( e.getMessage(), "ot" );
				}
				
				return false;
			}

			// Runs on the UI thread after the background step. On false, a request made of a
			// single RN entry first reports its bundle and version with a null config and cid 0;
			// then message 49 is posted with false and null VersionInfos. True needs nothing here,
			// because the background step already posted.
			protected void handleResult(Boolean result){
				if( !result ){
					
					if( oInfos.size() == 1 && oInfos.get(0).type == ConfigInfo.TYPE_RN ){
						if(XMTraceApi.getInstance().getTraceCallback() != null){
							//为了触发RN的资源复制逻辑，需要触发诸如
							//first有变化，bundle有变化，
							OsInfo osInfo = oInfos.get(0);
							XMTraceApi.getInstance().getTraceCallback().report(osInfo.bundle, osInfo.version, null, 0);
						}
					}
					
					Handler mHandler = XMTraceApi.getInstance().getEventHandler();
					if(mHandler == null)
						return;
					// 49: 版本检查结果消息
					Message message = mHandler.obtainMessage(49, 
							new Object[]{false,oInfos.get(0),null }
						);
					mHandler.sendMessage(message);
				}
			}
		}.execute(oInfos);
		
	}
	
	private static void reportCheckVersionError( String errMsg, String errFlag ){
		Map<String,Object> info = new HashMap<String, Object>();
		info.put("tag", errFlag );
		info.put("msg", errMsg);
		// The report uses the keys tag and msg under the event download/checkV, and carries no
		// localCid because it bypasses reportTraceConfig.
		XMTraceApi.getInstance().getConfig().getCallback().traceEvent("download", "checkV", info );
	}


	/**
	 * 轮询配置下载
	 *
	 * @param task
	 */
	private static void pollConfigDownload(DownloadTask task)
	{
		XMTraceApi mTraceApi = XMTraceApi.getInstance();
		// Returning here skips the finally block, so no message 48 is posted when the API, task or
		// config is missing; every later return still passes through finally.
		if (mTraceApi == null || task == null || mTraceApi.getConfig() == null)
			return;

		try
		{
			TraceLogger.logDebug("PollingThread", "download config file url: " + task.url);
			if (TextUtils.isEmpty(task.url)) {
				task.errCode = 20; // 下载地址为空
				return;
			}

			byte[] result = HttpUtils.fetchWithRetry(task.url, XMTraceApi.getInstance().getConfig().getCallback());
			if (result == null) {
				task.errCode = 25; // 其它错误
				return;
			}else if( result.length > 4*1024*1024 ){
				task.errCode = 28; // 文件过大
				task.errMsg = result.length + "";
				return;
			} else {

				// The raw response bytes are written to the cache path, while the decoded text
				// goes only to the trace callback and to RNConfigStore, keyed by bundle and bundle
				// version.
				saveConfigToFile(task.savePath, result);

				byte[] decResult = XorCipher.xorBytes(result, TraceConfig.appKey);

				String config = null;
				if(TraceUtil.isGzip( decResult )){
					config = TraceUtil.unGzip(decResult, "UTF-8");
				}else{
					config = new String( decResult, "UTF-8" );
				}

				//回调bundle版本号信息
				if (mTraceApi.getTraceCallback() != null){
					// On success the callback receives the decoded config with the server cid; on
					// failure the finally block calls the same callback with a null config.
					mTraceApi.getTraceCallback().report(task.versionInfo.getBundle(), task.versionInfo.bundleVersion, config, task.versionInfo.cid);
				}

				//保存配置内容
				if(config != null){
					RNConfigStore.getInstance().putConfigValue(task.versionInfo.getBundle(), task.versionInfo.bundleVersion, config);
				}
			}
		}
		catch(UnsupportedEncodingException e)
		{
			task.errCode = 27; // 字符集错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		catch(IOException e)
		{
			task.errCode = 21; // IO错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		catch(ServiceUnavailableException e)
		{
			task.errCode = 23; // 服务不可用
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		catch(NoMoreLastConfigFileException e)
		{
			task.errCode = 25;
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		catch(JsonSyntaxException e)
		{
			task.errCode = 22; // 配置解析错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		catch (Exception e)
		{
			task.errCode = 25;
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}
		finally{
			//通过EventHandler发送下载结果
			if(task.errCode != 0
					&& mTraceApi.getTraceCallback() != null){
				// Any nonzero errCode, including the empty-URL case that returned early, makes the
				// callback report the bundle and version with a null config.
				mTraceApi.getTraceCallback().report(task.versionInfo.getBundle(), task.versionInfo.bundleVersion, null, task.versionInfo.cid);
			}
			// 48: 下载结果消息
			if(mTraceApi.getEventHandler() != null)
				mTraceApi.getEventHandler().sendMessage(
						mTraceApi.getEventHandler().obtainMessage(48,
								task));
		}
	}


	
	/**
	 * 配置下载
	 * 
	 * @param task
	 */
	private static void downloadAppConfig(DownloadTask task)
	{
		XMTraceApi mTraceApi = XMTraceApi.getInstance();
		// Returning here skips finally, so no message 48 is posted for a null task or missing
		// config.
		if(task == null || mTraceApi.getConfig() == null)
			return;
		ConfigDataModel configModel = null;
		try
		{
			TraceLogger.logDebug("downLoadAppConfig","download config file url: " + task.url);
		
			if(TextUtils.isEmpty(task.url)) {
				task.errCode = 20; // 下载地址为空
				return;
			}

			byte[] result = HttpUtils.fetchWithRetry(task.url,XMTraceApi.getInstance().getConfig().getCallback());
			if(result == null) {
				task.errCode = 25; // 其它错误
				return;
			}

			saveConfigToFile(task.savePath, result);
			
			byte[] decResult = XorCipher.xorBytes(result, TraceConfig.appKey);
			// On this path the 4194304-byte limit is applied to the XorCipher output; for example,
			// a length of 4194305 sets errCode 28 and errMsg "4194305".
			if( decResult.length > 4*1024*1024 ){
				task.errCode = 28; // 文件过大
				task.errMsg = decResult.length + "";
				return;
			}
			
			String str = null;
			
			if( TraceUtil.isGzip( decResult ) ){
				str = TraceUtil.unGzip(decResult, "UTF-8");
			}else{
				str = new String( decResult, "UTF-8" );
			}

			
			// A null result from unGzip is reported as code 24, while Gson returning null, as it
			// does for empty text, gives code 26.
			if(str == null) {
				task.errCode = 24; // 配置内容为空
				return;
			}
			
			Gson gson = new Gson();
			configModel = gson.fromJson(str,ConfigDataModel.class);
			if(configModel == null) {
				task.errCode = 26; // 配置模型为空
				return;
			}
		
		}catch(UnsupportedEncodingException e){
			task.errCode = 27; // 字符集错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}catch(IOException e){
			task.errCode = 21; // IO错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}catch(ServiceUnavailableException e){
			task.errCode = 23; // 服务不可用
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}catch(NoMoreLastConfigFileException e){
			task.errCode = 25;
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}catch(JsonSyntaxException e){
			task.errCode = 22; // 配置解析错误
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}catch(Exception e){
			task.errCode = 25;
			task.errMsg = TraceUtil.safeMessage(e.getMessage());
		}finally{
			// configModel is copied onto the task in every outcome that reaches finally, so it
			// stays null unless parsing succeeded; the handler reads the result from the task
			// itself.
			task.configModel = configModel;
			//通过EventHandler发送下载结果
			// 48: 下载结果消息
			if(mTraceApi.getEventHandler() != null)
				mTraceApi.getEventHandler().sendMessage(
						mTraceApi.getEventHandler().obtainMessage(48,
								task));
		}

	}
	
	/**
	 * 通过链接下载配置
	 * 
	 * @param url
	 */
	static class UrlConfigFetcher implements Runnable{
		public String url;

		public UrlConfigFetcher(String url) {
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// Reads the fetched bytes directly as UTF-8 JSON and posts the model as message 2.
				// Any exception, including one from a missing config, is swallowed, so nothing is
				// posted.
				byte[] cBytes = HttpUtils.fetchWithRetry(url,XMTraceApi.getInstance().getConfig().getCallback());
				if( cBytes == null )
					return;
				
				String str = new String(cBytes, "UTF-8");
				
				Gson gson = new Gson();
				ConfigDataModel conf = gson.fromJson(str, ConfigDataModel.class);
				if( conf == null )
					return;
				
				if(XMTraceApi.getInstance().getEventHandler() == null)
					return;
				// 2: 更新配置消息
				XMTraceApi.getInstance().getEventHandler().sendMessage(
						XMTraceApi.getInstance().getEventHandler().obtainMessage(2,
								conf));
				
			}catch(Exception e){
				// 下载失败时忽略
			}
		}
		
	}
	
	
	/**
	 * 下载线程
	 * 
	 */
	static class DownloadRunnable implements Runnable{

		DownloadTask task;
		
		DownloadRunnable(DownloadTask task){
			this.task = task;
		}
		
		@Override
		public void run() {
			// isPolling picks the path: polling tasks feed the trace callback and RNConfigStore,
			// while the others build a ConfigDataModel stored on the task.
			if(task.isPolling)
				pollConfigDownload(task);
			else 
				downloadAppConfig(task);
		}
		
	}
	
	
	
	/**
	 * 报告埋点配置
	 * 
	 * @param conf
	 * @param info
	 */
	public static boolean reportTraceConfig(TraceConfig conf, Map<String,Object> info ){
		// Returns false and sends nothing when the config, info map or callback is null. Otherwise
		// it adds localCid to the caller's map in place before sending under download/traceConfig.
		if( conf == null || info == null || conf.getCallback() == null )
			return false;

		info.put("localCid", conf.getCurrentCid() );
		conf.getCallback().traceEvent("download", "traceConfig", info);

		return true;
	}
	
	private static void saveConfigToFile(String path, byte[] body){

		// Deleting first means a failed write leaves no file rather than an older copy. On an
		// exception the partial file is deleted again and the failure is reported, but nothing is
		// thrown to the caller.
		deleteConfigFile(path);
		FileOutputStream fOutputStream = null;
		try {
			File file=new File(TraceConfig.cacheDir,path);
			fOutputStream=new FileOutputStream(file);
			fOutputStream.write(body);
		} catch (Exception e) {
			TraceUtil.logException(e);
			deleteConfigFile(path);
			
			Map<String,Object> info = new HashMap<String, Object>();
			info.put("result", "saveToFile config exception path : " + path);
			info.put("errMsg", "" + TraceUtil.safeMessage(e.getMessage()) );
			reportTraceConfig(XMTraceApi.getInstance().getConfig(), info );
		} finally {
			if( fOutputStream != null ){
				try {
					fOutputStream.close();
					fOutputStream = null;
				} catch (IOException e) {
					TraceUtil.logException(e);
				}
			}
		}
		
		
	}

	private static boolean deleteConfigFile(String path){

		boolean result = false;
		// Returns true only when the file existed and File.delete succeeded; a missing file gives
		// false.
		File file=new File(TraceConfig.cacheDir,path);
		if( file.exists() ){
			result = file.delete();
		}


		return result;
	}

}
