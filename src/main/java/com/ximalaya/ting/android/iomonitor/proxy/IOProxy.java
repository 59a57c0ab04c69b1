/*
 * Swaps the static os object of libcore.io.Libcore for a dynamic proxy, so that every call made
 * through that object passes through one InvocationHandler. start() saves the original object in
 * obj and installs the proxy. The proxy implements every interface collected from the class chain
 * of the original object. When the application is not debuggable, each call goes straight to the
 * saved original. Otherwise the call is handed to the Visitor together with a callback that
 * performs the real call. stop() writes the saved object back, and does so only if start() got far
 * enough to set obj.
 */
package com.ximalaya.ting.android.iomonitor.proxy;

import android.app.Application;

import androidx.annotation.Keep;

import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.iomonitor.IoMonitor;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.AppUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kotlin.jvm.functions.Function0;

@Keep
public class IOProxy implements IoMonitor {
    // Libcore类中原有的os对象
    private Object obj = null;
    // 上下文
    private final Application application;
    /**
     * Built once from the reporter and shared by every intercepted call; it receives the method
     * name, parameter types, arguments and a callback that runs the real call.
     */
    private final Visitor visitor;

    public IOProxy(MonitorReporter reporter, Application application) {
        AppMethodBeat.i(24034);
        this.application = application;
        visitor = new Visitor(reporter);
        AppMethodBeat.o(24034);
    }

    @Override
    public void start() {
        AppMethodBeat.i(24035);
        try {
            // 用动态代理替换 Libcore.os，拦截其上的IO调用
            Class<?> iostchecger = Class.forName("libcore.io.Libcore");
            // os is a public static field, so get(null) and set(null, ...) read and write it
            // without an instance.
            Field field = iostchecger.getField("os");
            obj = field.get(null);
            // The proxy must expose the same interfaces as the original object, or code that uses
            // Libcore.os through those interfaces would fail when it casts the proxy.
            Class[] filesystemInterfaces = getAllInterface(obj);
            ClassLoader loader = iostchecger.getClassLoader();
            field.set(null, Proxy.newProxyInstance(
                    loader,
                    filesystemInterfaces,

                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            AppMethodBeat.i(24104);
                            try {
                                // Checked on every call rather than once at start, so
                                // non-debuggable builds pay only for this check and a reflective
                                // invoke.
                                if (!AppUtils.isDebuggable(application)) {
                                    // 不进行IO监控，直接调用原方法
                                    Object result = method.invoke(obj, args);
                                    AppMethodBeat.o(24104);
                                    return result;
                                }
                                // The callback returns a thrown exception as its value instead of
                                // throwing it, so the visitor always gets a result back and the
                                // exception is rethrown only after it returns.
                                Object accept = visitor.accept(true, method.getName(), method.getParameterTypes(), args, new Function0<Object>() {
                                    @Override
                                    public Object invoke() {
                                        AppMethodBeat.i(24026);
                                        Object _invoke;
                                        try {
                                            _invoke = method.invoke(obj, args);
                                        } catch (Exception e) {
                                            AppMethodBeat.o(24026);
                                            return e;
                                        }
                                        AppMethodBeat.o(24026);
                                        return _invoke;

                                    }
                                });
                                // The Throwable is wrapped so the catch block below can unwrap it:
                                // a failure inside method.invoke arrives here as an
                                // InvocationTargetException, becomes the cause of this Exception,
                                // and is then stripped down to the target exception.
                                if (accept instanceof Throwable) {
                                    Throwable throwable = (Throwable) accept;
                                    Exception exception = new Exception(throwable);
                                    AppMethodBeat.o(24104);
                                    throw exception;
                                } else if ((accept instanceof ResultMarker)) {
                                    // FdUtils.getNullResult() is a marker standing for a real null
                                    // result, and it is mapped back to null for the caller; any
                                    // other ResultMarker is returned as is.
                                    if (accept == FdUtils.getNullResult()) {
                                        AppMethodBeat.o(24104);
                                        return null;
                                    }
                                }
                                AppMethodBeat.o(24104);
                                return accept;
                            } catch (Exception e) {
                                // Two shapes reach here: an Exception wrapping an
                                // InvocationTargetException from the debug path, or an
                                // InvocationTargetException thrown directly by method.invoke in
                                // the non-debug path, whose cause is already the target. In both
                                // cases the caller sees the error the real os method threw.
                                Throwable cause = e.getCause();
                                if (cause != null) {
                                    if (cause instanceof InvocationTargetException) {
                                        Throwable targetException = ((InvocationTargetException) cause).getTargetException();
                                        AppMethodBeat.o(24104);
                                        throw targetException;
                                    }
                                    AppMethodBeat.o(24104);
                                    throw cause;
                                } else {
                                    AppMethodBeat.o(24104);
                                    throw e;
                                }
                            }
                        }
                    }));

        } catch (Exception e) {

        }
        AppMethodBeat.o(24035);
    }

    @Override
    public void stop() {
        AppMethodBeat.i(24036);
        try {
            // obj stays null if start() never ran or failed before reading the field; in that case
            // Libcore.os is left as it is.
            if (null != obj) {
                Class<?> iostchecger = Class.forName("libcore.io.Libcore");
                Field field = iostchecger.getField("os");
                field.set(null, obj);
            }
        } catch (Exception e) {

        }
        AppMethodBeat.o(24036);
    }




    /**
     * Walks from the runtime class up through each superclass and gathers the interfaces each
     * class declares directly; interfaces that those interfaces extend are not added separately.
     */
    private Class<?>[] getAllInterface(Object filesystem) {
        AppMethodBeat.i(24037);
        // A null object yields an empty interface array.
        if (filesystem == null) {
            Class[] objects = new Class[0];
            AppMethodBeat.o(24037);
            return objects;
        }
        Class<?> superclass = filesystem.getClass();

        List<Class<?>> superclassList = new LinkedList<Class<?>>();
        superclassList.add(superclass);
        while ((superclass = superclass.getSuperclass()) != null) {
            superclassList.add(superclass);
        }

        List<Class<?>> allInterface = new LinkedList<Class<?>>();

        for (Class clazz : superclassList) {
            Class<?>[] interfaces = clazz.getInterfaces();
            allInterface.addAll(Arrays.asList(interfaces));
        }

        Class[] results = new Class[allInterface.size()];
        for (int i = 0; i < allInterface.size(); i++)
            results[i] = allInterface.get(i);

        AppMethodBeat.o(24037);
        return results;
    }

}
