/*
 * Image helpers. compressImage shrinks and re-orients an image file in place on its own thread: it
 * picks a sample size from the image bounds, rotates using getExifRotation, then overwrites the
 * file through saveBitmap. saveBitmapHighQuality writes a Bitmap as PNG or JPEG at full quality.
 * compressToSize shrinks a bitmap until its PNG bytes fit a limit.
 */
package com.ximalaya.huibenguan.android.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class ImageUtils {

    /**
     * Both callbacks run on compressImage's worker thread, so UI work has to be posted back to the
     * main thread.
     */
    public interface CompressCallback {
        void onSuccess(Uri uri);

        void onFailure();
    }

    /**
     * A null uri returns silently with no callback. An absolute uri is turned into a File through
     * java.net.URI, so it needs the file scheme; any other uri string is used as a path as is.
     */
    public static void compressImage(Uri uri, CompressCallback callback) {
        if (uri == null) {
            return;
        }

        Thread thread = new Thread("compressImage") {
            @Override
            public void run() {
                boolean exceptionHappen = false;
                File orgFile;
                if (uri.isAbsolute()) {
                    orgFile = new File(URI.create(uri.toString()));
                } else {
                    orgFile = new File(uri.toString());
                }
                if (!orgFile.exists()) {

                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }


                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(orgFile.getAbsolutePath(), options);
                // The bounds-only decode fills outWidth and outHeight. If the file cannot be
                // parsed both are -1, giving 4, so sampling stays at 1 and the full decode below
                // returns null.
                int raw_size = options.outHeight * options.outWidth * 4;

                int sampleSize = 1;

                if (raw_size > 4800000) {
                    // Integer division turns the estimate into whole megapixels before the square
                    // root: 4000x3000 gives 48000000, then 12, then 3. BitmapFactory rounds this
                    // down to a power of two, so the image decodes at half size.
                    sampleSize = (int) Math.sqrt(raw_size / 4 / 1000 / 1000);
                }

                options.inSampleSize = sampleSize;
                options.inJustDecodeBounds = false;

                // destBitmap can be null if the file cannot be decoded; the original file is then
                // left untouched and a failure is reported.
                Bitmap destBitmap = BitmapFactory.decodeFile(orgFile.getAbsolutePath(), options);
                if (destBitmap == null) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                    return;
                }


                // The angle is read from the original file before it is overwritten, because a
                // Bitmap written by compress carries no EXIF data.
                int rotateAngle = getExifRotation(orgFile.getAbsolutePath());

                Bitmap rotatedBitmap = null;
                if (rotateAngle != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rotateAngle);
                    try {
                        rotatedBitmap = Bitmap.createBitmap(destBitmap, 0, 0, destBitmap.getWidth(), destBitmap.getHeight(), m, true);
                    } catch (OutOfMemoryError e) {
                        // fall back to the unrotated bitmap
                    }
                }

                try {
                    // Overwrites the original file at quality 70, as PNG only if the path contains
                    // .png and as JPEG otherwise. The callback receives the same uri.
                    saveBitmap(rotatedBitmap != null ? rotatedBitmap : destBitmap, orgFile.getAbsolutePath(), orgFile.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    exceptionHappen = true;
                } catch (IOException e) {
                    exceptionHappen = true;
                }
                if (!exceptionHappen) {
                    if (callback == null) return;
                    callback.onSuccess(uri);
                } else {
                    if (callback == null) return;
                    callback.onFailure();
                }
            }
        };

        thread.start();
    }

    /**
     * The stream opens before the null and empty checks, so the file at filePath is created or
     * truncated even when false is returned. fileName only chooses the format, and an exception
     * from close propagates.
     */
    public static boolean saveBitmap(Bitmap bitmap, String filePath, String fileName) throws IOException {
        OutputStream fOut = null;
        try {
            fOut = new BufferedOutputStream(new FileOutputStream(filePath), 4 * 1024);
            if (bitmap == null) {
                return false;
            }
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
            if (fileName.contains(".png")) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 70, fOut);
            }
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);

        } finally {
            if (fOut != null) {
                fOut.close();
            }
        }
    }


    /**
     * Creates any missing parent folders and an empty file when none exists; exceptions are only
     * printed.
     */
    public static void createFile(String filePath) {
        File file;
        try {
            file = new File(filePath);
            if (!file.exists()) {//如果文件不存在
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } else {
                file.deleteOnExit();//当虚拟机退出时，自动删除此文件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like saveBitmap, but writes at quality 100, takes the format from filePath itself, and
     * prints errors from close instead of throwing them.
     */
    public static boolean saveBitmapHighQuality(Bitmap bitmap, String filePath) throws Exception {
        OutputStream fOut = null;
        try {
            createFile(filePath);
            fOut = new BufferedOutputStream(new FileOutputStream(filePath), 4 * 1024);
            if (bitmap == null) {
                return false;
            }
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
            if (filePath.contains(".png")) {
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            }
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }




    /**
     * Starts from a PNG of the input. While that PNG is larger than sizeKb KiB, the image is
     * rescaled to a square, 200x200 first and 10 pixels smaller on each pass. The loop stops after
     * 90x90, so the result can still exceed the limit, and the aspect ratio is lost once scaling
     * starts.
     */
    public static byte[] compressToSize(Bitmap bitmap, int sizeKb) {
        final int size = sizeKb * 1024;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 200;
        int options2 = 200;
        Bitmap p = bitmap;
        while (baos.toByteArray().length > size && options > 80 && options2 > 80) {
            baos.reset();// 重置baos即清空baos
            int w = p.getWidth();
            int h = p.getHeight();
            Matrix m = new Matrix();
            m.postScale((float) options2 / w, (float) options / h);
            p = Bitmap.createBitmap(p, 0, 0, w, h, m, true);
            p.compress(Bitmap.CompressFormat.PNG, 100, baos);
            options -= 10;// 每次都减少10
            options2 -= 10;// 每次都减少10
        }
        return baos.toByteArray();
    }

    /**
     * Returns 90, 180 or 270 for the matching EXIF orientation. Normal, mirrored or transposed
     * values, a missing tag and an unreadable file all give 0.
     */
    public static int getExifRotation(final String imagePath) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }
}
