/*
 * Holds fixed Chinese failure messages for each hot update step: requesting the config, an empty
 * or unparsable config, downloading, unzipping and copying files.
 */
package com.ximalaya.ting.android.xmccmanager.hotupdate

class HotUpdateState {
    companion object {
        //请求失败
        const val REQUEST_FAILED = "请求配置失败"

        //请求配置为空
        const val REQUEST_CONFIG_EMPTY = "请求配置为空"

        //配置解析失败
        const val REQUEST_CONFIG_ERROR = "配置解析失败"

        //下载文件失败
        const val DOWNLOAD_FAILED = "下载文件失败"

        //解压失败
        const val UNZIP_FAILED = "解压失败"

        //复制文件失败
        const val COPY_FILE_FAILED = "复制文件失败"
    }


}
