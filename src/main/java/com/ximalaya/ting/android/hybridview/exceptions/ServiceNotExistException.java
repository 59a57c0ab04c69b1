/*
 * Checked exception that records the provider name for which no service was found.
 */
package com.ximalaya.ting.android.hybridview.exceptions;

public class ServiceNotExistException extends Exception {


    private String provider;

    public ServiceNotExistException(String provider) {
        super(String.format("no suitable service:%s", provider));
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

}
