/*
 * Forwards an engine exception to a static reporting method found by reflection, then shows an
 * error tip on the current activity; any failure, such as the class being absent, is only printed.
 */
package org.vallefen.javascript;

import java.lang.reflect.Method;

public class XMCCExceptionHelper {

    private static final String DEFAULT_EXCEPTION_CLASS_NAME = "org.vallefen.xmccengine.XMCCLogHelper";
    private static final String DEFAULT_EXCEPTION_METHOD_NAME = "handleSeExceptionCallback";


    public static void handleSeExceptionCallback(String name, String stack1, String stack2) {
        try {
            Class<?> clazz = Class.forName(DEFAULT_EXCEPTION_CLASS_NAME);
            Method method = clazz.getMethod(DEFAULT_EXCEPTION_METHOD_NAME, new Class[] {String.class, String.class, String.class});
            method.invoke(null, name, stack1, stack2);
            // Expects the context to be an AppActivity; otherwise the cast throws and the catch
            // absorbs it.
            AppActivity activity = (AppActivity) AppActivity.getContext();
            activity.showTips("应用运行出错啦！");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
