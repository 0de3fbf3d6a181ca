/*
 * Loads application files (tsirm_appfile) by id for the resume save path; null when the file
 * does not exist.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mhelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class RsmAppFileHelper {

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private RsmAppFileHelper() {
    }

    public static DynamicObject queryOneById(long id, String fields) {
        return APP_FILE_HELPER.queryOne(fields, id);
    }

    public static DynamicObject queryOneById(long id) {
        return APP_FILE_HELPER.queryOne(id);
    }
}
