/*
 * Static accessor that hands upload code the Context stored in UploadManager, reading that field
 * afresh on every call.
 */
package com.ximalaya.ting.android.upload.e;

import android.content.Context;

import com.ximalaya.ting.android.upload.UploadManager;

/**
 * The context the upload manager was created with.
 */
public final class ContextHolder {

    public static Context getContext() {
        return UploadManager.context;
    }
}
