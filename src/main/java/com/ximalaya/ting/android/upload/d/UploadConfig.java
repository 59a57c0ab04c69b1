/*
 * Holds upload settings built from UploadConfig.Builder, with the constructor copying builder
 * values and filling in defaults. When no store is given it uses the shared FileRecordStore, and
 * when no namer is given it uses a generator that joins the key with the reversed file path. A
 * non-null OkHttpClient is wrapped in a new UploadClient, otherwise httpClient stays null, and a
 * missing uploadBase becomes a DefaultUpload. Size, retry, timeout, thread, store and namer fields
 * are final, while the client, callbacks, host and flags remain public and can be reassigned after
 * build.
 */
package com.ximalaya.ting.android.upload.d;

import com.ximalaya.ting.android.upload.a.ApiType;
import com.ximalaya.ting.android.upload.b.TokenProvider;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.upload.b.UploadConstants;
import com.ximalaya.ting.android.upload.callback.ResultCallback;
import com.ximalaya.ting.android.upload.common.DefaultUpload;
import com.ximalaya.ting.android.upload.common.UploadBase;
import com.ximalaya.ting.android.upload.d.a.FileRecordStore;

import java.io.File;

import okhttp3.OkHttpClient;

public final class UploadConfig {

	public final int threadCount;
	public final UploadConstants keyProvider;
	public UploadClient httpClient;
	public UploadClient.HeaderInjector signer;
	public TokenProvider listener;
	public ResultCallback connectionFactory;
	public ApiType apiType;
	public String uploadHost;
	public boolean secureEnabled;
	public UploadBase uploadBase;

	public boolean resumeEnabled;
	public int blockSize;
	public int multipartThreshold;
	/**
	 * Uploads without a resume record go through the multipart task.
	 */
	public boolean dubEnabled;
	public int maxChunkSize;
	public final int retryCount;
	public final int timeoutSeconds;
	public final RecordStore recordStore;
	public final FileNameGenerator fileNameGenerator;
	public final int partSize;

	private UploadConfig(Builder builder) {
		this.resumeEnabled = builder.resumeEnabled;
		this.blockSize = builder.blockSize;
		this.multipartThreshold = builder.multipartThreshold;
		this.maxChunkSize = builder.maxChunkSize;
		this.partSize = builder.partSize;
		this.retryCount = builder.retryCount;
		this.timeoutSeconds = builder.timeoutSeconds;
		this.recordStore = builder.recordStore != null ? builder.recordStore : FileRecordStore.getInstance();
		this.fileNameGenerator = withDefaultNamer(builder.fileNameGenerator);
		this.threadCount = builder.threadCount;
		this.keyProvider = builder.keyProvider;
		if (builder.httpClient != null){
			httpClient = new UploadClient(builder.httpClient);
		}
		this.signer = builder.signer;
		listener = builder.listener;
		apiType = builder.apiType;
		uploadHost = builder.uploadHost;
		if (builder.uploadBase == null){
			uploadBase = new DefaultUpload();
		}else {
			uploadBase = builder.uploadBase;
		}
		secureEnabled = builder.secureEnabled;
		connectionFactory = builder.connectionFactory;
	}

	/**
	 * Keeps a caller's generator; otherwise a record is named key + "_._" + the absolute path
	 * reversed, e.g. key "k" and /a/b.mp3 give "k_._3pm.b/a/", so one key on different files
	 * yields different names.
	 */
	private FileNameGenerator withDefaultNamer(FileNameGenerator fileNameGenerator) {
		return fileNameGenerator != null ? fileNameGenerator : new FileNameGenerator() {

			@Override
			public String generate(String key, File file) {
				return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
			}
		};
	}

	/**
	 * 生成配置对象
	 */
	public static class Builder{

		private UploadConstants keyProvider;
		private int threadCount = 2;
		private OkHttpClient httpClient;
		private UploadClient.HeaderInjector signer;
		private TokenProvider listener;
		private ResultCallback connectionFactory;
		private ApiType apiType;
		private String uploadHost;
		private UploadBase uploadBase;
		private boolean secureEnabled;

		/**
		 * Left null so the constructor substitutes the shared FileRecordStore and the
		 * reversed-path namer.
		 */
		private  RecordStore recordStore = null;
		private  FileNameGenerator fileNameGenerator = null;
		private boolean resumeEnabled = false;
		/**
		 * Builder defaults are 1 MiB blocks (1024*1024 = 1,048,576 bytes), a 2 MiB multipart
		 * threshold, 4 MiB chunk and part sizes, 10 retries, a 60-second timeout and 2 threads; a
		 * config built without changing them gets exactly these.
		 */
		private int blockSize = 1024*1024;
		private int multipartThreshold = 2*1024*1024;
		private int maxChunkSize = 4*1024*1024;
		private int partSize = 4*1024*1024;
		private int retryCount = 10;
		private int timeoutSeconds = 60;


		public UploadConfig build(){
			return new UploadConfig(this);
		}
	}
}
