/*
 * Base for request handlers typed by a raw response T1 and a parsed body T2. Package code fills
 * the fields with the request's url, status, headers, response, body and error. notify methods
 * forward to optional onX hooks that do nothing by default. deliver methods forward to the
 * abstract handleSuccess, handleResult and handleError that subclasses must implement.
 */
package com.ximalaya.ting.httpclient;

import java.util.Map;

public abstract class AbstractHttpHandler<T1, T2> {

    /**
     * Integer.MIN_VALUE means no status has been set, so isSuccess stays false until one is.
     */
    protected int statusCode = Integer.MIN_VALUE;

    protected Map<String, String> headers;

    protected T1 response;

    protected T2 body;

    protected Exception error;

    protected String url;

    protected boolean isCanceled;

    protected HttpRequest callback;

    protected void setCallback(final HttpRequest callback) {
        this.callback = callback;
    }

    public int getStatusCode() {
        return statusCode;
    }

    protected void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    void setUrl(final String url) {
        this.url = url;
    }

    void setHeaders(final Map<String, String> headers) {
        this.headers = headers;
    }

    void setResponse(final T1 response) {
        this.response = response;
    }

    void setBody(final T2 body) {
        this.body = body;
    }

    void setError(final Exception error) {
        this.error = error;
    }

    protected void notifyStart() {
        this.onStart();
    }

    protected void notifyFinish() {
        this.onFinish();
    }

    protected void notifySuccess(final int statusCode, final T1 response) {
        this.onSuccess(statusCode, response);
    }

    protected void deliverSuccess(final int statusCode, final T1 response) {
        this.handleSuccess(statusCode, response);
    }

    protected void deliverResult(final int statusCode, final T2 body) {
        this.handleResult(statusCode, body);
    }

    protected void deliverError(final Exception e) {
        this.handleError(e);
    }

    protected void notifyCancel() {
        this.onCancel();
    }

    /**
     * Accepts 200 through 299; example: 204 gives true, 304 gives false.
     */
    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    abstract protected void handleSuccess(final int statusCode, final T1 response);

    abstract protected void handleError(final Exception e);

    abstract protected void handleResult(final int statusCode, final T2 body);

    protected void onStart() {

    }

    protected void onSuccess(final int statusCode, final T1 success) {

    }

    protected void onFinish() {

    }

    protected void onCancel() {

    }

}
