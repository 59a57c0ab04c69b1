/*
 * Single-step preparation hook whose prepare() may throw any Throwable.
 */
package com.ximalaya.ting.kid.playerservice.source;

public interface Preparable {

    void prepare() throws Throwable;
}
