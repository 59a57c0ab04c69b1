/*
 * Around advice for an AspectJ join point whose target is an OkHttp RealConnection and whose first
 * argument is the SSLSocket being configured. Most calls proceed untouched. The exception is API
 * 22 and above, with GatewaySwitchManager.USE_TICKET on and no Conscrypt file-descriptor socket
 * class present. In that case it reads a per-host session file from the directory
 * SSLExtensionSocketFactory fills, and it may proceed with the third argument replaced by an empty
 * list. sContext must be assigned before that path runs.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Route;
import okhttp3.internal.connection.RealConnection;

import org.aspectj.lang.ProceedingJoinPoint;

public class SSLAspect {
    private static final String TAG = "SSLAspect";
    /**
     * Context used to locate the session cache directory. If it is null, building the cache path
     * throws and the outer catch falls back to an unchanged proceed.
     */
    public static Context sContext;
    /**
     * Set once the Conscrypt probe has run, whether or not the class was found, so the lookup is
     * not repeated. sNewVersionSSL holds the result and short-circuits later calls.
     */
    private static boolean sHasCheckSslIfOld;
    private static boolean sNewVersionSSL;

    public SSLAspect() {
    }

    public void configureTlsExtensions(ProceedingJoinPoint joinPoint) throws Throwable {
        if(Build.VERSION.SDK_INT < 22) {
            joinPoint.proceed(joinPoint.getArgs());
        } else if(!GatewaySwitchManager.USE_TICKET) {
            joinPoint.proceed(joinPoint.getArgs());
        } else if(sNewVersionSSL) {
            joinPoint.proceed(joinPoint.getArgs());
        } else {
            // The finally block marks the probe done even when the class is missing. An old-SSL
            // device is therefore detected once, and later calls go straight to the file check.
            if(!sHasCheckSslIfOld) {
                try {
                    Class.forName("com.android.org.conscrypt.ConscryptFileDescriptorSocket");
                    sNewVersionSSL = true;
                    Logger2.info("SSLAspect", "ssl version is new");
                } catch (ClassNotFoundException e) {
                    Logger2.info("SSLAspect", "ssl version is old");
                    e.printStackTrace();
                } finally {
                    sHasCheckSslIfOld = true;
                }
            }

            if(sNewVersionSSL) {
                joinPoint.proceed(joinPoint.getArgs());
            } else {
                boolean useCachedSession = true;

                try {
                    RealConnection connection = (RealConnection)joinPoint.getTarget();
                    Route route = connection.route();
                    Address address = route.address();
                    // Connections built with another socket factory are not backed by the
                    // persistent cache, so they proceed untouched and return early.
                    if(!(address.sslSocketFactory() instanceof SSLExtensionSocketFactory)) {
                        joinPoint.proceed(joinPoint.getArgs());
                        Logger2.info("SSLAspect", "sslSocketFactory not SSLExtensionSocketFactory " + address.url());
                        return;
                    }

                    File cacheDir;
                    // The directory name must match the one SSLExtensionSocketFactory builds:
                    // plain sslCache in the main process, and sslCache_ plus the process name
                    // elsewhere.
                    if(ProcessUtils.isMainProcess(sContext)) {
                        cacheDir = new File(sContext.getFilesDir(), "sslCache");
                    } else {
                        cacheDir = new File(sContext.getFilesDir(), "sslCache_" + ProcessUtils.getCachedProcessName(sContext));
                    }

                    Object[] args = joinPoint.getArgs();
                    SSLSocket socket = (SSLSocket)args[0];
                    if(cacheDir.exists()) {
                        // Entries are looked up by host and socket port; for example, host
                        // api.test on port 443 gives the file api.test.443.
                        File sessionFile = new File(cacheDir, route.address().url().host() + "." + socket.getPort());
                        Logger2.info("SSLAspect", "host = " + route.address().url().host() + " port = " + route.address().url().port() + " socket port" + socket.getPort());
                        // A missing file leaves useCachedSession at its initial true, so the
                        // argument is still replaced. Only an unreadable file, a missing directory
                        // or a failed length check clear the flag.
                        if(!sessionFile.exists()) {
                            Logger2.info("SSLAspect", sessionFile + " not exit");
                        } else if(sessionFile.canRead()) {
                            Logger2.info("SSLAspect", "sessionCache exit " + sessionFile.getAbsolutePath());
                            FileInputStream stream = new FileInputStream(sessionFile);
                            // The whole file is read, the first int is skipped and the second is
                            // compared with 13. A file under eight bytes throws
                            // BufferUnderflowException, which the outer catch turns into an
                            // unchanged proceed.
                            byte[] bytes = new byte[(int)sessionFile.length()];
                            (new DataInputStream(stream)).readFully(bytes);
                            ByteBuffer buffer = ByteBuffer.wrap(bytes);
                            buffer.getInt();
                            int sessionLength = buffer.getInt();
                            Logger2.info("SSLAspect", "session length = " + sessionLength);
                            useCachedSession = sessionLength == 13;
                        } else {
                            useCachedSession = false;
                            Logger2.info("SSLAspect", sessionFile + " can not read");
                        }
                    } else {
                        useCachedSession = false;
                    }

                    if(useCachedSession) {
                        // The third argument is swapped for an empty list before proceeding. An
                        // exception from this call is logged and swallowed, and the method returns
                        // without running the join point again.
                        args[2] = new ArrayList<>();

                        try {
                            joinPoint.proceed(args);
                        } catch (Exception e) {
                            Log.i("SSLAspect", "print configureTlsExtensions exception " + e);
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when the flag was cleared or an earlier step threw, so the join point
                // runs with its original arguments.
                joinPoint.proceed(joinPoint.getArgs());
            }
        }
    }
}
