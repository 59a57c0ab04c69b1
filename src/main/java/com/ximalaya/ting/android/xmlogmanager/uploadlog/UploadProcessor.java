/*
 * Defines the upload steps an implementer supplies: building request parameters from escaped text
 * and a URL, judging an upload record, and compressing a file.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import java.io.File;
import java.util.Map;

public interface UploadProcessor {

    Map<String, Object> buildParams(String escapedText, String serverUrl);

    boolean handleResponse(XlogUploader.UploadRecord uploadRecord);

    String zipFile(File input);

}
