/*
 * Keeps one service object per class key in a static, thread-safe map that any code can register
 * into, fetch from or clear. A service must be registered before get is called for its key, or get
 * throws ServiceNotFoundException.
 */
package com.selnobex.seagatemedia.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Service Locator simple implementation.
 */
public final class ServiceLocator {

    private static Map<Class, Object> instances = new ConcurrentHashMap<>();


    /**
     * Registering again under the same key replaces the earlier service. ConcurrentHashMap rejects
     * null, so a null service throws NullPointerException.
     */
    public static <E, T extends E> void register(Class<E> sType, T service) {
        instances.put(sType, service);
    }


    @SuppressWarnings("unchecked")
    public static <T> T get(Class<? super T> sType) {
        T instance = (T) instances.get(sType);

        if (instance == null) {
            throw new ServiceNotFoundException("Could not get an implementation for: " + sType);
        }

        return instance;
    }


    @SuppressWarnings("unchecked")
    public static <E, T extends E> T remove(Class<E> sType) {
        // Returns the removed service, or null if nothing was registered under the key.
        return (T) instances.remove(sType);
    }


    public static boolean isRegistered(Class sType) {
        return instances.containsKey(sType);
    }


    public final static class ServiceNotFoundException extends RuntimeException {

        public ServiceNotFoundException(String detailMsg) {
            super(detailMsg);
        }

    }

}
