/*
 * Persists resumable-upload records as JSON files, each named by the 40-character SHA-1 hex of its
 * key inside a directory chosen once when the singleton is created. save writes the Gson form of a
 * record, load reads and parses it back, and delete removes the file. Each call is a silent no-op,
 * with load returning null, when the directory could not be made usable. I/O and parse errors are
 * printed and swallowed rather than thrown.
 */
package com.ximalaya.ting.android.upload.d.a;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.upload.UploadManager;
import com.ximalaya.ting.android.upload.d.RecordStore;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.security.MessageDigest;

/**
 * 管理断点续传文件记录的实现，内部有2天缓存，超过2天的删除
 */
public final class FileRecordStore implements RecordStore {
	private static final String RECORD_DIR =   "ting" + File.separator + "upload_record" + File.separator;
	public String directory;
	private boolean available;

	/**
	 * Holder idiom: the instance, and with it the directory probe, is created on the first
	 * getInstance call, so UploadManager.context has to be set before then for the app-specific
	 * path to be used.
	 */
	private static final class InstanceHolder {
		public static final FileRecordStore instance = new FileRecordStore();
		
	}

	public static FileRecordStore getInstance() {
		return InstanceHolder.instance;
	}
	
	private FileRecordStore() {
		String rootPath = "";
		// On API 19+ with a context whose Documents directory resolves, records live in
		// app-specific external storage; otherwise they fall back to the external storage root.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && UploadManager.context != null && UploadManager.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) != null) {
			rootPath = UploadManager.context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
		} else {
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		directory = rootPath + RECORD_DIR;
		File dir = new File(directory);
		// available ends true only when the path already is a directory or mkdirs created it; a
		// plain file at that path disables the store.
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				available = false;
			} else {
				available = true;
			}
		} else {
			if (!dir.isDirectory()) {
				available = false;
			} else {
				available = true;
			}
		}
	}

	/**
	 * 获取文件名
	 */
	private static String sha1(String str) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			byte[] digest = sha.digest(str.getBytes());
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Adding 0x100 forces three hex digits so substring(1) keeps a zero-padded pair,
				// e.g. byte 0x0a gives "10a" and then "0a".
				hexString.append(Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1));
			}
			return hexString.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void save(String key, UploadFileRecord record) {
		if (!available) {
			return;
		}
		FileOutputStream sos = null;
		String uploadRecordString = null;
		try {
			uploadRecordString = new Gson().toJson(record);
			Logger2.info("cf_test", "uploadRecordString:"+uploadRecordString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A Gson failure leaves the string null, and then nothing is written.
		if (TextUtils.isEmpty(uploadRecordString))
			return;
		File file = new File(directory, sha1(key));
		try {
			sos = new FileOutputStream(file);
			byte[] buffer = uploadRecordString.getBytes();
			sos.write(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sos != null) {
			try {
				sos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public UploadFileRecord load(String key) {
		if (!available) {
			return null;
		}
		File file = new File(directory, sha1(key));
		FileInputStream sis = null;
		int length = 0;
		byte[] buffer = null;
		// A missing file reports lastModified 0, so it counts as expired: the delete is a no-op
		// and null is returned.
		boolean isExpired = isExpired(file);
		if(isExpired){ //已过过期时间，删除并返回空
			file.delete();
			return null;
		}
		try {
			buffer = new byte[(int) file.length()];
			sis = new FileInputStream(file);
			length = sis.read(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sis != null) {
			try {
				sis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (length == 0)
			return null;
		String uploadRecordString = new String(buffer);
		try {
			Type type = new TypeToken<UploadFileRecord>() {
			}.getType();
			UploadFileRecord uploadFileRecord = new Gson().fromJson(uploadRecordString, type);
			return uploadFileRecord;
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	
	/**
	 * 判断文件是否过期
	 */
	private boolean isExpired(File file){
		long lastModified = file.lastModified();
		// 48 hours is 172,800,000 ms, which fits in an int; a record last written at time T
		// becomes stale once now exceeds T + 172,800,000.
		if(lastModified + 1000*60*60*48 < System.currentTimeMillis()){
			return true;
		}
		return false;
	}

	@Override
	public void delete(String key) {
		if (!available)
			return;
		File file = new File(directory, sha1(key));
		file.delete();
	}
}
