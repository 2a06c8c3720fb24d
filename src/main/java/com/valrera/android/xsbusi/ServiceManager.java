package com.valrera.android.xsbusi;

import java.util.HashMap;
import java.util.Map;

/**
 * One instance of each service, made on first use with its no-argument constructor.
 */
public class ServiceManager {
    private static final Map<Class<?>, Object> services = new HashMap<>();

    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            services.put(clazz, service);
        }
        return clazz.cast(service);
    }
}
