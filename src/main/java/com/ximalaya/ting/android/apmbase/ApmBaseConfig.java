/*
 * Holds one static env value shared by every APM module.
 */
package com.ximalaya.ting.android.apmbase;

/**
 * Settings shared by the APM modules. env names the app the data comes from; for 8888 the
 * picture hosts of that app count as CDN traffic.
 */
public class ApmBaseConfig {
    public static int env;
}
