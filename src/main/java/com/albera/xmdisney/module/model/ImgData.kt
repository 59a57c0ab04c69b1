/*
 * Turns one local file path into an upload object.
 */
package com.albera.xmdisney.module.model

import com.ximalaya.ting.android.upload.common.UploadType
import com.ximalaya.ting.android.upload.model.ToUploadObject
import com.ximalaya.ting.android.upload.model.UploadItem

class ImgData(var path: String) : ToUploadObject() {

    init {
        // The item is registered at construction, so each instance carries this single item.
        addUploadItem(UploadItem(path, UploadType.header.getName(), "headUrl", "xxm"))
    }
}
