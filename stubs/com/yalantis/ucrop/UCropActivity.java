// Stand-in for uCrop's UCropActivity: crops the input image to the requested aspect ratio at once, no editing UI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri input = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            }
            if (source == null) throw new IllegalArgumentException("Cannot decode " + input);
            Bitmap cropped = crop(source,
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f),
                    request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0),
                    request.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                // Always JPEG at quality 90, which are uCrop's defaults, and any requested format
                // or quality is ignored here.
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Only the output URI is returned here, while uCrop also puts the crop's aspect ratio,
            // size and offsets in the result.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
        }
        finish();
    }

    /** The largest centred area of the ratio x:y (the whole image without a ratio), scaled down to the max size. */
    static Bitmap crop(Bitmap source, float ratioX, float ratioY, int maxX, int maxY) {
        int width = source.getWidth();
        int height = source.getHeight();
        if (ratioX > 0 && ratioY > 0) {
            if (width * ratioY > height * ratioX) {
                width = Math.round(height * ratioX / ratioY);
            } else {
                height = Math.round(width * ratioY / ratioX);
            }
        }
        Bitmap area = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        float scale = 1f;
        if (maxX > 0 && width > maxX) scale = Math.min(scale, (float) maxX / width);
        if (maxY > 0 && height > maxY) scale = Math.min(scale, (float) maxY / height);
        return scale < 1f ? Bitmap.createScaledBitmap(area, Math.round(width * scale), Math.round(height * scale), true) : area;
    }
}
