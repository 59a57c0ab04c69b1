/*
 * Callback given the full pending file list before each upload batch.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.io.File;
import java.util.List;

public interface UploadFileListener {
    void onBeforeUpload(List<File> list);
}
