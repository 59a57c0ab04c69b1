/*
 * Process-wide registry that builds at most one instance per service interface, keyed by the
 * interface's class name. getService checks serviceInstances first. On a miss, it finds the
 * implementation registered in serviceClasses, creates it through its no-argument constructor,
 * calls init with the stored context and caches the result, so later calls get the same object.
 * Because the method is synchronized, two concurrent first requests cannot create two instances.
 */
package com.ximalaya.ting.android.routeservice;

import android.content.Context;

import androidx.collection.ArrayMap;

import com.ximalaya.ting.android.routeservice.base.IService;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 服务管理器
 */
public class ServiceManager {

    /**
     * 服务实例的  ArrayMap 实例
     */
    private ArrayMap<String, IService> serviceInstances;

    /**
     * 服务类映射的 ArrayMap 实例，键为接口的类名，值为实现类
     */
    private ArrayMap<String, Class<? extends IService>> serviceClasses;

    private Context context;

    private ServiceManager() {
        serviceClasses = new ArrayMap<>();
        serviceInstances = new ArrayMap<>();
    }

    /**
     *  获取 ServiceManager 的单例实例
     * @return ServiceManager 的单例实例
     */
    public static ServiceManager getInstance() {
        return ServiceManagerHolder.INSTANCE;
    }

    /**
     * The JVM creates INSTANCE once, when getInstance first loads this holder class, so no locking
     * is needed here.
     */
    private static class ServiceManagerHolder {
        private static final ServiceManager INSTANCE = new ServiceManager();
    }

    /**
     * 获取指定接口类的服务实例。
     * 如果服务实例不存在，则创建并初始化新实例。
     *
     * @param classes 服务接口的类对象
     * @param <T>     服务接口的类型
     * @return 服务实例，如果不存在则返回null
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<? extends T> classes) {
        if (classes == null || serviceInstances == null || serviceClasses == null) {
            return null;
        }
        IService serviceInstance = serviceInstances.get(classes.getName());
        if (null == serviceInstance) {
            Class<? extends IService> aClass = serviceClasses.get(classes.getName());
            if (null != aClass) {
                try {
                    Constructor<? extends IService> declaredConstructor = aClass.getDeclaredConstructor();
                    // Lets implementations whose no-argument constructor is private still be
                    // created.
                    declaredConstructor.setAccessible(true);
                    serviceInstance = declaredConstructor.newInstance();
                    // init runs before caching, so if it throws, the exception leaves getService
                    // and nothing is cached.
                    serviceInstance.init(context);
                    serviceInstances.put(classes.getName(), serviceInstance);
                } catch (InstantiationException e) {
                    // Reflection failures are only printed; the method then returns null, and the
                    // next call tries again.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cast to T is unchecked, so a mismatched type shows up as ClassCastException at the
        // caller's assignment.
        return serviceInstance == null ? null : (T) serviceInstance;
    }

}
