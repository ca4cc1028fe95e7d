package com.alibaba.gov.android.servicebus.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the gov mobile framework's service bus: a registry of services by name.
 */
public class ServiceManager {

    private static final ServiceManager INSTANCE = new ServiceManager();

    private final Map<String, Object> mServices = new ConcurrentHashMap<>();

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public void registerService(String name, Object service) {
        mServices.put(name, service);
    }

    public void unRegisterService(String name) {
        mServices.remove(name);
    }

    public Object getService(String name) {
        return mServices.get(name);
    }
}
