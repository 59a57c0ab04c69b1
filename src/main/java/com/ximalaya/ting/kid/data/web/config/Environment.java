/*
 * Declares three values, in ordinal order ONLINE, TEST, UAT.
 */
package com.ximalaya.ting.kid.data.web.config;

/**
 * The server environment the app talks to.
 */
public enum Environment {
    ONLINE, TEST, UAT
}
