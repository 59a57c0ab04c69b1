/*
 * Serves a resource from the app's bundled assets, using the proxy's key as the asset path.
 */
package com.ximalaya.ting.android.hybridview.resource;

import android.content.res.AssetManager;

import com.ximalaya.ting.android.hybridview.HybridEnv;

import java.io.IOException;
import java.io.InputStream;

public class AssetResourceInputStream extends ResourceInputStreamProxy{

    public AssetResourceInputStream(String path){
        super(path, 1);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        AssetManager assetManager = HybridEnv.getAppContext().getAssets();
        // Each call opens a new stream for the caller to close; a missing asset raises
        // IOException.
        return assetManager.open(key);
    }
}
