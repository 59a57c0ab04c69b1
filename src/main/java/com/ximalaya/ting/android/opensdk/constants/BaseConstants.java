/*
 * The field is public, static and not final, so any code may change it.
 */
package com.ximalaya.ting.android.opensdk.constants;

/** The server environment the app talks to, set at start-up. */
public class BaseConstants {
    public static int environmentId = 1;
}
