// Stand-in for the engine's GL surface view: a plain GLSurfaceView with no renderer.
package org.vallefen.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class VallefenGLSurfaceView extends GLSurfaceView {

    public VallefenGLSurfaceView(Context context) {
        super(context);
    }
}
