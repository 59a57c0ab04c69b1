// Stand-in for the engine's device helper: tells whether the device's primary ABI is x86.
package org.vallefen.lib;

import android.os.Build;

public class Utils {

    public static boolean isX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 && abis[0] != null && abis[0].startsWith("x86");
    }
}
