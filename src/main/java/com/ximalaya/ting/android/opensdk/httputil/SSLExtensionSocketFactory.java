/*
 * SSLSocketFactory that wraps a TLS context backed by a file-based SSLSessionCache, so client
 * sessions can be stored on disk and reused. The constructor builds the context, picks a
 * per-process cache directory and publishes it to SslCacheManager. It then attaches the cache
 * through install and takes the context's socket factory as the delegate. Every createSocket
 * overload delegates and then passes the socket to setTlsV12Only. The context and cache are
 * static, so the latest construction replaces them for all instances and for closePersistentCache.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.net.SSLSessionCache;
import android.os.Build;

import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SSLExtensionSocketFactory extends SSLSocketFactory {
    private static final String TAG = "SSLExtensionSocketFactory";
    /**
     * Set on every constructor path: the cached context's factory on success, or the platform
     * default if any step throws.
     */
    private SSLSocketFactory mDelegate;
    private static SSLSessionCache sslSessionCache;
    private static SSLContext mSslContext;
    /**
     * Protocol list applied to sockets on API 16 through 21.
     */
    private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

    SSLExtensionSocketFactory(Context context, X509TrustManager trustManager) {
        try {
            mSslContext = SSLContext.getInstance("TLS");
            mSslContext.init(null, new TrustManager[]{trustManager}, null);

            // Uses the same naming SSLAspect uses to find session files, so the two must change
            // together.
            File cacheDir;
            try {
                if(ProcessUtils.isMainProcess(context)) {
                    cacheDir = new File(context.getFilesDir(), "sslCache");
                } else {
                    cacheDir = new File(context.getFilesDir(), "sslCache_" + ProcessUtils.getCachedProcessName(context));
                }

                sslSessionCache = new SSLSessionCache(cacheDir);
                SslCacheManager.sSslCacheFile = cacheDir;
            } catch (IOException e) {
                Logger2.info("SSLExtensionSocketFactory", "create ssl cache fail " + e);
                sslSessionCache = new SSLSessionCache(context);
            }

            install(sslSessionCache, mSslContext);
            this.mDelegate = mSslContext.getSocketFactory();
            Logger2.info("SSLExtensionSocketFactory", "create SSLExtensionSocketFactory success");
        } catch (Exception e) {
            Logger2.info("SSLExtensionSocketFactory", "create SSLExtensionSocketFactory fail " + e);
            // This fallback factory has no persistent cache attached and uses the platform's trust
            // settings rather than the given trust manager.
            this.mDelegate = (SSLSocketFactory)SSLSocketFactory.getDefault();
        }

    }

    static void closePersistentCache() {
        // Does nothing until a constructor has set both statics.
        if(sslSessionCache != null && mSslContext != null) {
            try {
                // Installing a null cache detaches the persistent cache from the context
                Class cacheClass = sslSessionCache.getClass();
                cacheClass.getMethod("install", new Class[]{SSLSessionCache.class, SSLContext.class}).invoke(sslSessionCache, null, mSslContext);
                Logger2.info("SSLExtensionSocketFactory", "closePersistentCache success");
            } catch (Exception e) {
                Logger2.info("SSLExtensionSocketFactory", "closePersistentCache fail " + e);
                e.printStackTrace();
            }

        }
    }

    public String[] getDefaultCipherSuites() {
        return this.mDelegate.getDefaultCipherSuites();
    }

    public String[] getSupportedCipherSuites() {
        return this.mDelegate.getSupportedCipherSuites();
    }

    /**
     * The layered overload wraps an already connected socket; autoClose goes straight to the
     * delegate.
     */
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        Socket created = this.mDelegate.createSocket(socket, host, port, autoClose);
        this.setTlsV12Only(created);
        return created;
    }

    public Socket createSocket(String host, int port) throws IOException {
        Socket created = this.mDelegate.createSocket(host, port);
        this.setTlsV12Only(created);
        return created;
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = this.mDelegate.createSocket(host, port, localAddress, localPort);
        this.setTlsV12Only(created);
        return created;
    }

    public Socket createSocket(InetAddress address, int port) throws IOException {
        Socket created = this.mDelegate.createSocket(address, port);
        this.setTlsV12Only(created);
        return created;
    }

    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket created = this.mDelegate.createSocket(address, port, localAddress, localPort);
        this.setTlsV12Only(created);
        return created;
    }

    /**
     * install is found by reflection on the cache's class and called with the cache itself. The
     * limits of 100 sessions and a timeout of 86400 seconds (one day) are set only after that call
     * succeeds. Any failure is logged and leaves the context's defaults.
     */
    private static void install(SSLSessionCache cache, SSLContext context) {
        Class cacheClass = cache.getClass();

        try {
            Method installMethod = cacheClass.getMethod("install", new Class[]{SSLSessionCache.class, SSLContext.class});
            installMethod.invoke(cache, cache, context);
            context.getClientSessionContext().setSessionCacheSize(100);
            context.getClientSessionContext().setSessionTimeout(86400);
        } catch (Exception e) {
            Logger2.info("SSLExtensionSocketFactory", " install exception " + e);
        }
    }

    private void setTlsV12Only(Socket socket) {
        // JELLY_BEAN up to, but not including, LOLLIPOP_MR1 covers API 16 to 21, where only
        // TLSv1.2 is enabled. Null or non-SSL sockets and other API levels pass through unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if(socket != null && socket instanceof SSLSocket) {
                String[] protocols = TLS_V12_ONLY;
                ((SSLSocket)socket).setEnabledProtocols(protocols);
            }
        }
    }
}
