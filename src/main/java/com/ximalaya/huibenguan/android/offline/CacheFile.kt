/*
 * Holds the name, MIME type, module, version and hash of one cached file.
 */
package com.ximalaya.huibenguan.android.offline

data class CacheFile(val fileName: String, val mimeType: String, val moduleName: String, val version: String, val hash: String)
