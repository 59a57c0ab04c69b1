/*
 * Extracts, builds and inspects zip archives on the local file system. unZip streams each entry
 * into a target directory and skips entries whose canonical path falls outside it. zip walks a
 * file or directory tree recursively through zipFiles, naming entries relative to a chosen root.
 * upZip opens one named entry for reading, and getFileList returns entry names as relative File
 * objects without extracting anything.
 */
package com.ximalaya.ting.android.hybridview.utils;

import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip解压缩工具
 *
 */
public class ZIPUtils {

	public static void unZip(String zipFile, String targetPath) throws IOException {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
		// The canonical root carries a trailing separator, so a sibling such as /data/out2 fails a
		// prefix test against /data/out.
		String targetRoot = new File(targetPath).getCanonicalPath() + File.separator;

		ZipEntry zipEntry = null;
		String szName = "";

		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			// ZipEntry.isDirectory is true when the name ends with a slash, so the next line
			// strips it, turning "img/" into "img".
			if (zipEntry.isDirectory()) {
				// get the folder name of the widget
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(targetPath + File.separator + szName);
				// 跳过指向目标目录之外的条目
				if (!(folder.getCanonicalPath() + File.separator).startsWith(targetRoot)) {
					continue;
				}
				// A regular file already sitting at the directory's path is deleted so that mkdirs
				// can create the folder there.
				if (folder.exists() && !folder.isDirectory()) {
					folder.delete();
				}
				folder.mkdirs();
			} else {

				File file = new File(targetPath + File.separator + szName);
				// 跳过指向目标目录之外的条目
				if (!file.getCanonicalPath().startsWith(targetRoot)) {
					continue;
				}
				// Parent folders are created here because an archive need not list directory
				// entries before the files inside them.
				file.getParentFile().mkdirs();
				if (file.exists()) {
					FileUtils.deleteFile(file);
				}
				file.createNewFile();
				// get the output stream of the file

				FileOutputStream out = new FileOutputStream(file);
				// inZip.read returns -1 at the end of the current entry, not the end of the
				// archive, so this loop copies exactly one entry.
				int len;
				byte[] buffer = new byte[1024];
				// read (len) bytes into buffer
				while ((len = inZip.read(buffer)) != -1) {
					// write (len) byte from buffer at the position 0
					out.write(buffer, 0, len);
					out.flush();
				}
				out.close();
			}
		}
		inZip.close();
	}

	/**
	 * 递归压缩文件夹
	 * 
	 * @param srcPathName
	 *            : 要压缩的文件或目录路径
	 * @param destfilePath
	 *            : 生成的zip文件路径
	 * @throws Exception
	 */
	public static void zip(String srcPathName, String destfilePath) throws Exception {
		// Defaults to keeping the source's own name as the top level of every entry path.
		zip(srcPathName, destfilePath, true);
	}

	public static void zip(String srcPathName, String destfilePath, boolean packagePath) throws Exception {
		ZipOutputStream zipOutputSteam = new ZipOutputStream(new FileOutputStream(destfilePath));
		try {
			File file = new File(srcPathName);
			// With packagePath, names are relative to the source's parent, so zipping /a/res gives
			// "res/x.png"; otherwise a directory's contents go in at the root as "x.png". A single
			// file is always named by itself.
			if (packagePath || file.isFile()) {
				zipFiles(file.getParent() + "/", file.getName(), zipOutputSteam);
			} else {
				String[] files = file.list();

				// Without packagePath, an empty or unlistable directory produces an archive with
				// no entries.
				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						zipFiles(file.getAbsolutePath() + "/", files[i], zipOutputSteam);
					}
				}
			}
			zipOutputSteam.finish();
		} finally {
			zipOutputSteam.close();
		}
	}

	/**
	 * Reads the path srcRelRootPath + fileRelRootPath and stores it under fileRelRootPath,
	 * recursing into directories; an empty directory becomes a single entry ending in "/" so it is
	 * recreated on extraction.
	 */
	private static void zipFiles(String srcRelRootPath, String fileRelRootPath, ZipOutputStream zipOutputSteam)
			throws Exception {
		if (zipOutputSteam == null)
			return;
		File file = new File(srcRelRootPath + fileRelRootPath);
		if (file.isFile()) {
			ZipEntry zipEntry = new ZipEntry(fileRelRootPath);// 获取zip文件中子文件的相对路径
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				zipOutputSteam.putNextEntry(zipEntry);
				StreamUtils.copyStream(inputStream, zipOutputSteam);
				zipOutputSteam.closeEntry();

			} finally {
				StreamUtils.closeQuietly(inputStream);
			}
		} else {
			String fileList[] = file.list();
			if (fileList == null || fileList.length <= 0) {
				zipOutputSteam.putNextEntry(new ZipEntry(fileRelRootPath + "/"));// 没有子文件和压缩

				zipOutputSteam.closeEntry();
				return;
			}

			for (int i = 0; i < fileList.length; i++) {
				zipFiles(srcRelRootPath, fileRelRootPath + "/" + fileList[i], zipOutputSteam);// 递归压缩文件
			}
		}

	}

	/**
	 * Looks up entryFile by its exact stored name, such as "dir/a.txt", and returns a stream over
	 * that entry's uncompressed bytes.
	 */
	public static InputStream upZip(String zipFile, String entryFile) throws Exception {
		ZipFile zFileFile = new ZipFile(zipFile);

		return zFileFile.getInputStream(zFileFile.getEntry(entryFile));
	}

	/**
	 * 返回zip包中的文件列表（是文件名不是文件路径的列表）
	 * 
	 * @param zipFilePath
	 * @return
	 * @throws Exception
	 */
	public static List<File> getFileList(String zipFilePath, boolean includeDirectory, boolean includeFile)
			throws Exception {
		List<File> list = new ArrayList<File>();
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFilePath));
		ZipEntry zipEntry = null;
		String szName = "";

		// Only headers are used; getNextEntry skips each entry's data, and directory names lose
		// their trailing slash as in unZip.
		while ((zipEntry = inZip.getNextEntry()) != null) {
			szName = zipEntry.getName();

			if (zipEntry.isDirectory()) {
				// get the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(szName);
				if (includeDirectory) {
					list.add(folder);
				}
			} else {

				File file = new File(szName);
				if (includeFile) {
					list.add(file);
				}
			}
		}

		inZip.close();
		return list;
	}
}
