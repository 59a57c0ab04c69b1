// Stand-in for the engine's script side (the JS engine is not rebuilt): hands a script's call to the named static Java method and keeps what Java evaluates back.
package org.vallefen.lib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class VallefenScriptEngine {

    private static final List<String> sEvaluated = new ArrayList<>();

    /**
     * What a script's reflection call does: className may use '/' or '.', numbers arrive as
     * doubles the way a script passes them, and the method's return value goes back to the script.
     */
    public static Object callStaticMethod(String className, String methodName, Object... args) throws Exception {
        Class<?> clazz = Class.forName(className.replace('/', '.'));
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(methodName) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterTypes().length != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] converted = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                converted[i] = convert(args[i], types[i]);
            }
            return method.invoke(null, converted);
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Object arg, Class<?> type) {
        if (arg instanceof Number) {
            Number number = (Number) arg;
            if (type == int.class || type == Integer.class) return number.intValue();
            if (type == float.class || type == Float.class) return number.floatValue();
            if (type == long.class || type == Long.class) return number.longValue();
            if (type == double.class || type == Double.class) return number.doubleValue();
        }
        return arg;
    }

    /** Java to script: the script text the engine would run. */
    public static synchronized int evalString(String script) {
        sEvaluated.add(script);
        return 1;
    }

    public static synchronized List<String> evaluatedScripts() {
        return new ArrayList<>(sEvaluated);
    }
}
