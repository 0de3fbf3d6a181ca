/*
 * Small helpers of the resume save path: the shared data helper of an entity, and the id held by
 * a reference field.
 */
package kd.tsc.tsirm.business.domain.rsm.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

public class ResumeUtilsHelper {

    private ResumeUtilsHelper() {
    }

    public static HRBaseServiceHelper getServiceHelper(String entity) {
        return ServiceHelperCache.getHrBaseServiceHelper(entity);
    }

    /**
     * The id of the reference field, whether it holds a row or a bare id; 0 when it is empty.
     */
    public static long getId(DynamicObject row, String field) {
        return HistoryEntityUtils.getDynamicObjectFieldId(row, field);
    }
}
