// Stand-in for the Xiaomi MiPush SDK (not served): assemble-push settings.
package com.xiaomi.mipush.sdk;

public class Constants {
    /** Delays in ms before each retry of a failed vendor-push registration. */
    public static final int[] ASSEMBLE_PUSH_RETRY_DELAY = {2000, 4000, 8000};
}
