/*
 * A single getter for the URL the page loads.
 */
package com.ximalaya.prerequest;

/**
 * A page whose loading starts the pre-requests named in its URL.
 */
public interface LoadingPage {
    String getLoadUrl();
}
