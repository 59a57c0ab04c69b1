package com.ximalaya.ting.android.upload.b;

/**
 * Holds no members.
 */
public final class UploadConstants {
}
