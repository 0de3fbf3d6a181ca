/*
 * Stand-in for the host platform's service locator: gives the stand-in implementation of a
 * platform service interface.
 */
package kd.bos.service;

import java.util.Collections;
import java.util.Map;

import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.StoreScheduleManager;

public final class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES =
            Collections.singletonMap(ScheduleManager.class, new StoreScheduleManager());

    private ServiceFactory() {
    }

    public static <T> T getService(Class<T> type) {
        Object service = SERVICES.get(type);
        if (service == null) {
            throw new IllegalArgumentException("no service " + type.getName());
        }
        return type.cast(service);
    }
}
