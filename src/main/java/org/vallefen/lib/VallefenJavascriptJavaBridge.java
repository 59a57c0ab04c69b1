package org.vallefen.lib;

public class VallefenJavascriptJavaBridge {
    /**
     * Implemented in native code; the int result is returned to the caller unchanged.
     */
    public static native int evalString(String value);
}
