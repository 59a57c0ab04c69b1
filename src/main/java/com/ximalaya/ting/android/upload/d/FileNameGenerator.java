/*
 * Contract for naming an upload record from its key and the file it belongs to.
 */
package com.ximalaya.ting.android.upload.d;

import java.io.File;

public interface FileNameGenerator {
	
	/**
	 * 根据key和文件生成上传记录的名称
	 */
    String generate(String key, File file);
}
