/*
 * Constants only: a log tag, an image name, and 8 MiB and 50 MiB size caps.
 */
package com.talreto.common.android.lib.util

object UtilDiskLruCache {
    private const val TAG = "UtilDiskLru"
    private const val CACHE_MAX_SIZE = 8 * 1024 * 1024L
    private const val CACHE_MAX_SIZE_L = 40 * 5 * 256 * 1024L
    private const val NAME = "image"

}
