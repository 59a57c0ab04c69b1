/*
 * Hooks OkHttp client building and interceptor-chain calls to add network monitoring. A single
 * instance is created during static initialization. getInstance throws NoAspectBoundException,
 * with any stored initialization error as its cause, when that creation failed. The builder hooks
 * take an OkHttpClient.Builder from the join point and attach a NetworkMonitorInterceptor, and one
 * of them also attaches the NetworkPerformanceListener factory. The chain hooks cast the join
 * point's target to RealInterceptorChain and act only when that chain's event listener is a
 * NetworkPerformanceListener, using it as a per-call store for retry counts and requests.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProtocolException;
import java.util.Iterator;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.internal.http.RealInterceptorChain;

import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

public class NetworkMonitorAspect {
    private static final String TAG = "c";

    public static NetworkMonitorAspect INSTANCE;

    /**
     * Holds whatever static initialization threw, so getInstance can report it as the cause.
     */
    private static Throwable initError;

    static {
        // Catching Throwable lets class loading finish even if creation fails; INSTANCE then stays
        // null.
        try {
            ajc$postClinit();
        } catch (Throwable aspectBindThrowable) {
            initError = aspectBindThrowable;
        }
    }

    private static void ajc$postClinit() {
        INSTANCE = new NetworkMonitorAspect();
    }

    public static NetworkMonitorAspect getInstance() {
        NetworkMonitorAspect instance = INSTANCE;
        if (instance == null) {
            throw new NoAspectBoundException("com.ximalaya.ting.android.xmnetmonitor.core.NetworkMonitorAspect", initError);
        }
        return instance;
    }


    public void addMonitorInterceptor(JoinPoint joinPoint) {
        // Uses the join point's target, so the hook must be bound where the target is a Builder;
        // anything else throws ClassCastException.
        OkHttpClient.Builder builder = (OkHttpClient.Builder) joinPoint.getTarget();
        builder.addInterceptor(new NetworkMonitorInterceptor());
        // Sets the listener factory, replacing any factory set earlier on this builder.
        builder.eventListenerFactory(NetworkPerformanceListener.FACTORY);
    }

    // Keeps exactly one monitor interceptor, placed at the end of the list
    public void replaceInterceptor(JoinPoint joinPoint) {
        try {
            // Takes the executing object (getThis) rather than the target; any exception in this
            // method is caught and only printed.
            OkHttpClient.Builder builder = (OkHttpClient.Builder) joinPoint.getThis();

            // Removing through the iterator lets existing monitor interceptors be dropped while
            // the list is being walked.
            Iterator<Interceptor> iterator = builder.interceptors().iterator();
            while (iterator.hasNext()) {
                Interceptor interceptor = iterator.next();
                if (interceptor instanceof NetworkMonitorInterceptor) {
                    iterator.remove();
                }
            }

            // Adding after the purge means repeated hooks leave one monitor interceptor, and it
            // sits last in the list.
            builder.interceptors().add(new NetworkMonitorInterceptor());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Counts retries on the listener and aborts once the limit is reached or the file is missing
    public void handleRetry(JoinPoint joinPoint, Throwable throwable) throws IOException {
        RealInterceptorChain chain = (RealInterceptorChain) joinPoint.getTarget();
        EventListener eventListener = chain.eventListener();
        if (eventListener != null && (eventListener instanceof NetworkPerformanceListener)) {
            NetworkPerformanceListener networkManager = (NetworkPerformanceListener) eventListener;
            // eventState acts as the retry counter. If it is 19, this call raises it to 20 and
            // records the error; the next call throws. A FileNotFoundException throws at any
            // count, and the original error survives only as message text.
            if (networkManager.eventState == 20 || throwable instanceof FileNotFoundException) {
                throw new ProtocolException("retryCount reach MAX_RETRY_COUNT 20 or exception is FileNotFoundException  : " + throwable.getMessage());
            }
            // The counter is raised before the exception is recorded.
            networkManager.eventState += 1;
            networkManager.recordRetryException(throwable);
        }
    }

    public void notifyRequest(JoinPoint joinPoint) {
        RealInterceptorChain chain = (RealInterceptorChain) joinPoint.getTarget();
        EventListener eventListener = chain.eventListener();
        if (eventListener != null && (eventListener instanceof NetworkPerformanceListener)) {
            NetworkPerformanceListener networkManager = (NetworkPerformanceListener) eventListener;
            networkManager.recordRequest(chain.request());
        }
    }
}
