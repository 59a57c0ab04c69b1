/*
 * index only moves forward, so one chain serves a single pass over the list.
 */
package com.ximalaya.prerequest;

import java.util.List;

/**
 * Runs the interceptors of one pre-request in order; each call of {@link #proceed()} moves to the
 * next one.
 */
public class InterceptorChain {
    final PreRequest request;
    private final List<RequestInterceptor> interceptors;
    private int index;

    public InterceptorChain(PreRequest request, List<RequestInterceptor> interceptors) {
        this.request = request;
        this.interceptors = interceptors;
    }

    /**
     * @return the answer of the next interceptor, or a -1 response when none is left
     */
    public PreResponse proceed() {
        if (index >= interceptors.size()) {
            return new PreResponse(-1, "no interceptor answered", request);
        }
        // The index is moved on before intercept runs, so an interceptor that calls proceed
        // reaches the next one. An interceptor that returns without calling proceed ends the chain
        // there.
        return interceptors.get(index++).intercept(this);
    }
}
