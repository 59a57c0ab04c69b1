/*
 * Each implementation returns a PreResponse, either its own or the one chain.proceed() yields.
 */
package com.ximalaya.prerequest;

/**
 * One step of a pre-request: answers it, or hands it on with {@link InterceptorChain#proceed()}.
 */
public interface RequestInterceptor {
    PreResponse intercept(InterceptorChain chain);
}
