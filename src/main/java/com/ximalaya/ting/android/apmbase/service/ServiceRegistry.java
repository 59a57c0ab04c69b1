/*
 * Registry that hands out Cacheable services per service class and component id. create looks up a
 * factory keyed by the service class, and the factory returns a cached instance for the id or
 * builds one reflectively from the class mapped to that id. It uses a Context constructor when a
 * context is given and a no-arg constructor otherwise. Built instances sit in a WeakHashMap keyed
 * by id, so the garbage collector may drop an entry and a later call then builds a new instance.
 */
package com.ximalaya.ting.android.apmbase.service;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistry {

    private static ServiceRegistry instance;
    /**
     * Maps a service class to the factory that builds its implementations; create returns null for
     * a class with no entry.
     */
    private Map<Class<?>, ServiceFactory<?>> factories = new ConcurrentHashMap<>();

    private ServiceRegistry() {
    }

    /**
     * The first check skips locking once the registry exists; the second check inside the lock
     * stops two threads that both saw null from each creating one.
     */
    public static ServiceRegistry getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (ServiceRegistry.class) {
            if (null == instance) {
                instance = new ServiceRegistry();
            }
        }
        return instance;
    }

    /**
     * Per-service-type factory: instances caches built services by component id, and classes maps
     * each id to the implementation class to instantiate.
     */
    private static class ServiceFactory<T extends Cacheable> {
        Map<String, T> instances = new WeakHashMap<>();
        /**
         * Created lazily on first lookup; looking up an id with no mapping yields null.
         */
        Map<String, Class<? extends T>> classes;

        public T getCached(String componentId) {
            return instances.get(componentId);
        }

        /**
         * Without a context it goes straight to createDefault. With a context, a cached instance
         * wins; otherwise it invokes the mapped class's (Context) constructor and caches the
         * result. A missing mapping, a missing constructor or a constructor exception is printed
         * and falls back to createDefault, which may itself return null.
         */
        public T getOrCreate(Context context, String id) {
            if (null == context) {
                return createDefault(id);
            }
            T service = getCached(id);
            if (null != service) {
                return service;
            }
            if (null == classes) {
                classes = new ConcurrentHashMap<>();
            }
            Class<? extends T> clazz = classes.get(id);

            try {
                // When assertions are off, a null clazz instead fails on the next line with a
                // NullPointerException, and the catch turns that into the createDefault fallback.
                assert null != clazz;
                Constructor<? extends T> ctr = clazz.getDeclaredConstructor(Context.class);
                service = ctr.newInstance(context);
                instances.put(id, service);
                return service;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Example: a class with only a no-arg constructor throws NoSuchMethodException above
            // and is built here instead.
            return createDefault(id);
        }

        /**
         * Same cache-then-reflect steps as getOrCreate but with the no-arg constructor; returns
         * null when the id has no mapping or construction fails.
         */
        public T createDefault(String componentId) {
            T service = getCached(componentId);
            if (null != service) {
                return service;
            }
            if (null == classes) {
                classes = new ConcurrentHashMap<>();
            }
            Class<? extends T> clazz = classes.get(componentId);

            try {
                assert null != clazz;
                Constructor<? extends T> ctr = clazz.getDeclaredConstructor();
                service = ctr.newInstance();
                instances.put(componentId, service);
                return service;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns null when serviceClass has no factory; the unchecked cast assumes factories pairs
     * each class only with a factory of that same type.
     */
    public <T extends Cacheable> T create(Class<T> serviceClass, String componentId, Context context) {
        ServiceFactory<T> factory = (ServiceFactory<T>) factories.get(serviceClass);
        if (null == factory) {
            return null;
        }
        return factory.getOrCreate(context, componentId);
    }
}
