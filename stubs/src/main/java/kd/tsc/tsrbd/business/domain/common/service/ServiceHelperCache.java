/*
 * Stand-in for the sibling recruitment-base app's helper cache: one HRBaseServiceHelper per
 * entity, made on first use and shared afterwards.
 */
package kd.tsc.tsrbd.business.domain.common.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public final class ServiceHelperCache {

    private static final Map<String, HRBaseServiceHelper> HELPERS = new ConcurrentHashMap<>();

    private ServiceHelperCache() {
    }

    public static HRBaseServiceHelper getHrBaseServiceHelper(String entity) {
        return HELPERS.computeIfAbsent(entity, HRBaseServiceHelper::new);
    }
}
