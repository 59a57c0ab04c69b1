/*
 * Opens the system content picker for images as soon as the activity is first created, copies the
 * chosen content into a new file in the app's cache folder and reports the outcome through static
 * methods of XMCocosBridgeActivity, always passing back the callback text from the starting
 * intent. A cancelled pick, a finished copy and a failed copy each go to a different bridge
 * method, and the activity finishes itself in all three cases.
 */
package com.albera.xmdisney.module;

import android.net.Uri;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Started by the engine's showPhotoLibrary: lets the user pick an image, copies it into the cache
 * and hands the file to the bridge, which answers the script's callback.
 */
public class PickImageActivity extends ComponentActivity {

    public static final String KEY_CALLBACK = "Key.callback";

    private String mCallback;

    /**
     * AndroidX requires the launcher to be registered before the activity is started, which a
     * field initializer guarantees.
     */
    private final ActivityResultLauncher<String> mPicker = registerForActivityResult(
            new ActivityResultContracts.GetContent(), this::onPicked);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = getIntent().getStringExtra(KEY_CALLBACK);
        // After re-creation the pending result still arrives through the same launcher, so
        // launching again would open a second picker.
        if (savedInstanceState == null) {
            mPicker.launch("image/*");
        }
    }

    private void onPicked(Uri uri) {
        if (uri == null) {
            XMCocosBridgeActivity.onImagePickCancel(mCallback);
        } else {
            // The name carries the current time to keep picks apart; the ".jpg" suffix is used
            // whatever type was picked.
            File file = new File(getCacheDir(), "cocos_pick_" + System.currentTimeMillis() + ".jpg");
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Reached only after the whole stream has been copied and before both streams are
                // closed.
                XMCocosBridgeActivity.onImagePickSuccess(file.getAbsolutePath(), mCallback);
            } catch (Exception e) {
                // Any exception while opening or copying ends here.
                XMCocosBridgeActivity.onImageUploadError(mCallback);
            }
        }
        // Runs in every branch, after the bridge has been told the outcome.
        finish();
    }
}
