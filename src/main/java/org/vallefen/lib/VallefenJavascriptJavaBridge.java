package org.vallefen.lib;

public class VallefenJavascriptJavaBridge {
    /**
     * Implemented by the engine's script side; the int result is returned to the caller unchanged.
     */
    public static int evalString(String value) {
        return VallefenScriptEngine.evalString(value);
    }
}
