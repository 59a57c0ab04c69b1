// Stand-in for the Cocos-like engine's host activity (native runtime not rebuilt): holds the GL view in a frame, runs GL-thread tasks, starts no scene.
package org.vallefen.lib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

public abstract class VallefenActivity extends AppCompatActivity {

    private static VallefenActivity sContext;

    protected FrameLayout mFrameLayout;
    protected VallefenGLSurfaceView mGLSurfaceView;
    /** True once start() has handed the bundle to the engine. */
    protected boolean mInit;

    private HandlerThread mGLThread;
    private Handler mGLHandler;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        mGLThread = new HandlerThread("GLThread");
        mGLThread.start();
        mGLHandler = new Handler(mGLThread.getLooper());

        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mGLSurfaceView = onCreateView();
        mFrameLayout.addView(mGLSurfaceView);
        setContentView(mFrameLayout);
    }

    public abstract VallefenGLSurfaceView onCreateView();

    /** The engine starts running the bundle found in the search path; the stand-in only marks it started. */
    protected void start() {
        mInit = true;
    }

    public void runOnGLThread(Runnable runnable) {
        if (mGLHandler != null) {
            mGLHandler.post(runnable);
        }
    }

    @Override
    protected void onDestroy() {
        if (sContext == this) {
            sContext = null;
        }
        if (mGLThread != null) {
            mGLThread.quitSafely();
            mGLThread = null;
            mGLHandler = null;
        }
        super.onDestroy();
    }
}
