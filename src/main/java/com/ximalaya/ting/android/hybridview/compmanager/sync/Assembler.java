/*
 * Installs component packages into their per-version install directories and prunes old version
 * directories. Preset packages are joined from asset parts and checked by MD5. Full and delta
 * packages are unpacked from a downloaded archive; a delta is unpacked over a copy of the version
 * it depends on. Each path unpacks into a temporary directory, renames it onto the install
 * directory and then calls validate(). Any failure deletes the install directory, so a failed
 * install leaves no partial copy. The temporary directories are removed in every case. The three
 * install methods that take a Component are synchronized, so they do not run at the same time on
 * one Assembler.
 */
package com.ximalaya.ting.android.hybridview.compmanager.sync;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.compmanager.CompManager;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;
import com.ximalaya.ting.android.hybridview.utils.FileUtils;
import com.ximalaya.ting.android.hybridview.utils.MD5Tool;
import com.ximalaya.ting.android.hybridview.utils.ZIPUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

/**
 * 资源组装，包括，从assets读取预置文件及从下载系统获取到的资源压缩包
 * 在最后会做资源校验，如果校验失败，会删除该资源
 */
public class Assembler {
	private static final String TAG = "comp_assembler";
	private Context context;
	/**
	 * Scratch directory named tmp under the app's private files dir. The joined preset file and
	 * the non-debug assembly directories are created inside it.
	 */
	private File tmpPath;

	/**
	 * Used only by clearOldComponent to look up the active version. It may be null, in which case
	 * only the passed component's version is protected from deletion.
	 */
	private CompManager compManager;

	public Assembler(Context context, CompManager compManager) {
		super();
		this.context = context;
		this.tmpPath = new File(context.getFileStreamPath("tmp").getAbsolutePath());
		this.compManager = compManager;
	}

	/**
	 * 从preset中组装coms
	 */
	public File assemblePresetComponent(PresetComponent comp) {
		// Returns the install directory only when joining, MD5 check, unzip, rename and validate
		// all succeed. Every other outcome returns null after cleanup, and a null comp throws
		// instead.
		if (comp == null)
			throw new IllegalArgumentException();
		long start = System.nanoTime();

		String[] presetFiles = comp.getPresetFiles();
		// With no preset parts there is nothing to assemble, so it returns before any directory is
		// touched.
		if (presetFiles == null || presetFiles.length <= 0) {
			Log.i(TAG, "assemble cost " + (System.nanoTime() - start) / 1000000f + " ms");
			return null;
		}
		String id = comp.getID();
		String version = comp.getVersion();
		Random r = new Random(System.currentTimeMillis());
		// nextInt(61440) gives 0..61439, and adding 4096 gives 4096..65535. The suffix is
		// therefore always four hex digits, from "1000" to "ffff", which keeps names unique per
		// attempt.
		int nextInt = r.nextInt(4096 * 15) + 4096;
		String hexString = Integer.toHexString(nextInt);

		File bigfile = new File(tmpPath, id + "." + hexString);
		File componentDir = getComponentDir(comp);
		File tempFile = getComponentAssembleTempDir(id, version);
		// 清空临时目录
		FileUtils.deleteFile(tempFile);
		tempFile.mkdirs();
		// 旧目录存在，清空，否则，创建父目录
		if (componentDir.exists()) {
			FileUtils.deleteFile(componentDir);
		} else {
			File parentFile = componentDir.getParentFile();
			if (parentFile != null) {
				parentFile.mkdirs();
			}
		}

		AssetManager am = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			am = context.getAssets();
			os = new FileOutputStream(bigfile);
			byte[] buffer = new byte[4096];
			// Parts are appended to one stream in array order. The MD5 and unzip steps see only
			// the joined bytes, so the order of getPresetFiles decides whether the check passes.
			for (String pf : presetFiles) {
				is = am.open(pf);
				StreamUtils.copyStream(is, os, buffer);
				os.flush();
				StreamUtils.closeQuietly(is);
			}
		} catch (IOException e) {
			// A failed read removes everything created so far.
			FileUtils.deleteFile(bigfile);
			FileUtils.deleteFile(componentDir);
			FileUtils.deleteFile(tempFile);
			Log.e(TAG, "read big file to temp dir failed", e);
		} finally {
			StreamUtils.closeQuietly(os);
			StreamUtils.closeQuietly(is);
		}
		try {
			FileUtils.deleteFile(tempFile);
			tempFile.mkdirs();
			// The MD5 of the whole joined file must equal comp.getMD5(). On a mismatch the file is
			// discarded before any unzip, and the finally block still runs.
			if (!comp.getMD5().equals(MD5Tool.md5(bigfile))) {
				FileUtils.deleteFile(bigfile);
				return null;
			}
			ZIPUtils.unZip(bigfile.getAbsolutePath(), tempFile.getAbsolutePath());
			// Unzipping into a temporary directory and renaming it means the install directory
			// only appears once the whole archive has been extracted.
			if (tempFile.renameTo(componentDir)) {
				Log.i(TAG, "unzip and rename preset comp package: " + id + "(" + version + ") success");
				if (comp.validate()) {
					Log.i(TAG, "validate comp package: " + id + "(" + version + ") success");
					return componentDir;
				} else {
					Log.w(TAG, "unzip and rename succeed, but validate: " + id + "(" + version + ") failed");
					FileUtils.deleteFile(componentDir);
				}
			} else {
				Log.w(TAG, "unzip succeed, but rename comp package: " + id + "(" + version + ") failed");
				FileUtils.deleteFile(componentDir);
			}
		} catch (Exception e) {
			FileUtils.deleteFile(componentDir);
			Log.e(TAG, "unzip failed", e);
		} finally {
			// This runs on every path, including the early return after an MD5 mismatch, so both
			// the joined file and the temporary directory are always removed.
			Log.i(TAG, "delete temp file: " + tempFile.getAbsolutePath());
			FileUtils.deleteFile(tempFile);
			Log.i(TAG, "delete temp file: " + bigfile.getAbsolutePath());
			FileUtils.deleteFile(bigfile);
		}

		float cost = (System.nanoTime() - start) / 1000000f;
		Log.i(TAG, "assemble cost " + cost + " ms");
		return null;
	}

	/**
	 * 组装更新包
	 */
	public boolean assembleComponent(File file, Component component) throws Exception {
		// Error code 101 means the file is null and 102 means the component is null, matching the
		// checks in the two methods called below.
		if (file == null)
			throw new AssemblerException(101);
		if (component == null)
			throw new AssemblerException(102);
		// A delta package needs the base version on disk, so it takes a separate path from a full
		// package.
		if (component.isDeltaUpdate()) {
			return assembleDeltaUpdateComp(file, component);
		} else {
			return assembleNormalComp(file, component);
		}
	}

	/**
	 * 组装正常升级包
	 */
	public synchronized boolean assembleNormalComp(File file, Component component) throws AssemblerException,
			IOException {
		if (file == null) {
			throw new AssemblerException(101);
		}
		if (component == null) {
			throw new AssemblerException(102);
		}
		String id = component.getID();
		String version = component.getVersion();
		File componentDir = getComponentDir(component);
		// 旧目录存在，清空，否则，创建父目录
		if (componentDir.exists()) {
			FileUtils.deleteFile(componentDir);
		} else {
			File parentFile = componentDir.getParentFile();
			if (parentFile != null) {
				parentFile.mkdirs();
			}
		}

		File assembleTempDir = null;
		// Debug components unpack under CompManager's debug install dir rather than under tmpPath.
		if (component instanceof DebugComponent) {
			assembleTempDir = getDebugComponentAssembleTempDir(id, version);
		} else {
			assembleTempDir = getComponentAssembleTempDir(id, version);
		}
		// 清空临时目录
		FileUtils.deleteFile(assembleTempDir);
		assembleTempDir.mkdirs();

		boolean result = false;
		try {
			FileUtils.deleteFile(assembleTempDir);
			assembleTempDir.mkdirs();

			try {
				// Unzip IOExceptions are rethrown as code 107, so callers can tell an extraction
				// failure apart from other I/O errors.
				ZIPUtils.unZip(file.getAbsolutePath(), assembleTempDir.getAbsolutePath());
			} catch (IOException e) {
				throw new AssemblerException(107, e.getMessage());
			}
			Log.i(TAG, "unzip comp package: " + component.getID() + "(" + component.getVersion() + ") success");
			if (assembleTempDir.renameTo(componentDir)) {
				Log.i(TAG, "rename from " + assembleTempDir.getAbsolutePath() + " --> "
						+ componentDir.getAbsolutePath() + " succeed");
				// Success is reported only after validate() passes on the renamed directory; a
				// failed validation throws code 106.
				result = component.validate();
				if (!result) {
					throw new AssemblerException(106);
				}
			} else {
				// 拷贝失败的话，需要删除旧版本，这时候，直接抛异常
				throw new AssemblerException(111, "rename "
						+ assembleTempDir.getAbsolutePath() + " --> " + componentDir.getAbsolutePath() + " failed");
			}
		} finally {
			// The temporary directory is always removed. The install directory is removed unless
			// validation passed, which also covers the 107 and 111 exceptions.
			FileUtils.deleteFile(assembleTempDir);
			if (!result) {
				FileUtils.deleteFile(componentDir);
			}
		}
		return result;
	}

	/**
	 * 组装差分包
	 */
	public synchronized boolean assembleDeltaUpdateComp(File zipFile, Component comp) throws IllegalStateException,
			AssemblerException, IOException {
		if (zipFile == null)
			throw new AssemblerException(101);
		if (comp == null)
			throw new AssemblerException(102);
		// A non-delta component or an empty dependency version throws IllegalArgumentException.
		// This also guarantees that baseVersionDir below is not null.
		if (!comp.isDeltaUpdate() || TextUtils.isEmpty(comp.getDepversion()))
			throw new IllegalArgumentException();
		File baseVersionDir = getComponentBaseVersionDir(comp);
		String id = comp.getID();
		String version = comp.getVersion();
		File assembleTempDir = getComponentAssembleTempDir(id, version);
		FileUtils.deleteFile(assembleTempDir);
		assembleTempDir.mkdirs();
		File componentDir = getComponentDir(comp);
		// 旧目录存在，清空，否则，创建父目录
		if (componentDir.exists()) {
			FileUtils.deleteFile(componentDir);
		} else {
			File parentFile = componentDir.getParentFile();
			if (parentFile != null) {
				parentFile.mkdirs();
			}
		}
		// 拷贝基础目录到临时工作环境
		boolean result = false;
		try {
			// The base version is copied into the temporary directory and the delta archive is
			// unpacked into that same directory, so the result holds both the base files and the
			// delta entries.
			result = FileUtils.copyFiles(baseVersionDir, assembleTempDir);
			// If copyFiles returns false, nothing is thrown: result stays false, the finally block
			// deletes the install directory and the method returns false.
			if (result) {
				try {
					ZIPUtils.unZip(zipFile.getAbsolutePath(), assembleTempDir.getAbsolutePath());
				} catch (IOException e) {
					throw new AssemblerException(107, e.getMessage());
				}
				Log.i(TAG, "unzip delta comp package: " + id + "(" + version + ") success");
				if (assembleTempDir.renameTo(componentDir)) {
					Log.i(TAG, "rename " + assembleTempDir.getAbsolutePath() + " --> " + componentDir.getAbsolutePath()
							+ " succeed");
					result = comp.validate();
					if (!result) {
						throw new AssemblerException(106, "config.json miss");
					}
				} else {
					throw new AssemblerException(111, "rename "
							+ assembleTempDir.getAbsolutePath() + " --> " + componentDir.getAbsolutePath() + " failed");
				}
			}
		} catch (IOException e) {
			// Only IOExceptions from the copy or the rename path reach this handler. Unzip errors
			// were already turned into code 107, and an AssemblerException is not an IOException.
			throw new AssemblerException(105, "delta update:copy failed");
		} finally {
			FileUtils.deleteFile(assembleTempDir);
			if (!result) {
				FileUtils.deleteFile(componentDir);
			}
		}
		return result;
	}

	/**
	 * 清除旧版本
	 */
	public synchronized void clearOldComponent(Component component) {
		if (component == null)
			return;
		File compDir = getComponentRootDir(component);
		File[] versions = compDir.listFiles();
		// With two or fewer version directories there is nothing to prune.
		if (versions == null || versions.length <= 2)
			return;
		// 降序排序
		Arrays.sort(versions, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				if (rhs == null || lhs == null)
					return 0;
				// Versions are sorted in descending order of their name strings, character by
				// character. For example, "1.3.0", "1.2.0" and "1.10.0" sort in that order,
				// because '3' > '2' > '1' at the third character.
				return rhs.getName().compareTo(lhs.getName());
			}
		});
		Component compinfo = null;
		if (compManager != null) {
			compinfo = compManager.queryActiveComp(component.getID());
		}
		// 最新的两个版本不删除
		for (int i = 2; i < versions.length; i++) {
			File file = versions[i];
			// 不是当前版本&&不是已经下载的成功的最新版本
			if (!TextUtils.isEmpty(component.getVersion()) && component.getVersion().equals(file.getName())) {
				continue;
			}
			if (compinfo != null && !TextUtils.isEmpty(compinfo.getVersion())
					&& compinfo.getVersion().equals(file.getName())) {
				continue;
			}
			Log.d(TAG, " clear old version " + file.getName());
			FileUtils.deleteFile(file);
		}
	}

	/**
	 * 获取组合件临时目录
	 */
	public File getComponentAssembleTempDir(String id, String compVersion) {
		Random r = new Random(System.currentTimeMillis());
		// This uses the same four-hex-digit suffix scheme as assemblePresetComponent.
		int nextInt = r.nextInt(4096 * 15) + 4096;
		String hexString = Integer.toHexString(nextInt);
		return new File(tmpPath, id + "." + compVersion + "." + hexString);
	}

	/**
	 * 获取组合件调试临时目录
	 */
	public File getDebugComponentAssembleTempDir(String id, String compVersion) {
		Random r = new Random(System.currentTimeMillis());
		int nextInt = r.nextInt(4096 * 15) + 4096;
		String hexString = Integer.toHexString(nextInt);
		// The directory is resolved through the CompManager singleton, not through the compManager
		// field.
		return new File(CompManager.getInstance().getDebugInstallDir(), id + "." + compVersion + "." + hexString);
	}

	/**
	 * 获取组合件的根目录,一般用于删除旧版本
	 */
	public File getComponentRootDir(Component comp) {
		File componentDir = null;
		if (comp == null) {
			return null;
		}
		// This is the parent of all per-version directories, which clearOldComponent lists.
		componentDir = new File(comp.getInstallRootDir());
		return componentDir;
	}

	/**
	 * 获取组合件目录
	 */
	public File getComponentDir(Component comp) {
		File componentDir = null;
		if (comp == null) {
			return null;
		}
		componentDir = new File(comp.getInstallDir());
		return componentDir;
	}

	/**
	 * 获取组合件基础版本目录
	 */
	public File getComponentBaseVersionDir(Component comp) {
		File baseVersionDir = null;
		if (comp == null) {
			return null;
		}
		if (!TextUtils.isEmpty(comp.getDepversion())) {
			// The base directory is the install root plus the dependency version. It is null when
			// there is no dependency version.
			baseVersionDir = new File(comp.getInstallRootDir() + File.separator + comp.getDepversion());
		}
		return baseVersionDir;
	}
}
