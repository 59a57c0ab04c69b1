/*
 * Two file helpers: one fetches a track's middle-size cover through the shared HTTP call on a pool
 * thread and decodes it, downsampled when a size is given, and one deletes a file tree depth
 * first.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** File helpers of the player. */
public class FileUtilBase {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface IBitmapCallBack {
        /** The bitmap, or null when it could not be had. */
        void onSuccess(Bitmap bitmap);
    }

    /**
     * Fetches a track's cover off the main thread and hands it back on the main thread, scaled
     * down to at most width by height when both are above 0.
     */
    public static void getBitmapByUrl(Context context, Track track, final int width, final int height,
                                      final IBitmapCallBack callBack) {
        final String url = track == null ? null : track.getCoverUrlMiddle();
        if (TextUtils.isEmpty(url)) {
            // Even with no url the callback is posted rather than called, so it always runs on the
            // main thread; callBack must not be null.
            MAIN.post(() -> callBack.onSuccess(null));
            return;
        }
        MyAsyncTask.execute(() -> {
            Bitmap bitmap = null;
            // try-with-resources closes the response whether or not decoding succeeds.
            try (Response response = BaseCall.getInstanse().doSync(new Request.Builder().url(url).build())) {
                ResponseBody body = response.body();
                if (response.isSuccessful() && body != null) {
                    byte[] bytes = body.bytes();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (width > 0 && height > 0) {
                        // A bounds-only pass reads the size without allocating pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                        int sample = 1;
                        // Doubles the sample while the halved image still covers the target:
                        // 800x600 for 200x150 tries 2 and 4, stops because 8 would give 100x75,
                        // and decodes at 200x150.
                        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                            sample *= 2;
                        }
                        // Fresh options so inJustDecodeBounds is off for the real decode.
                        options = new BitmapFactory.Options();
                        options.inSampleSize = sample;
                    }
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
            } catch (Exception e) {
                // Any network or decode failure becomes a null bitmap for the callback.
                bitmap = null;
            }
            final Bitmap result = bitmap;
            MAIN.post(() -> callBack.onSuccess(result));
        });
    }

    /** Deletes the file, or the folder with all it holds, downloads included. */
    public static void deleFileNoCheckDownloadFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first so each folder is empty when it is deleted; listFiles gives
                // null for a plain file, which ends the recursion.
                deleFileNoCheckDownloadFile(child);
            }
        }
        file.delete();
    }
}
