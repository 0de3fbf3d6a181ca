/*
 * Stores application files (tsirm_appfile) for the resume save path.
 */
package kd.tsc.tsirm.business.domain.rsm.common.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class AppFileMService {

    /**
     * Bound to tsirm_appfile, the same entity RsmAppFileHelper reads, so a row saved here can be
     * read back there by id.
     */
    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private AppFileMService() {
    }

    /**
     * Passes the row unchanged to the helper's saveOne; no field is set or checked here.
     */
    public static void saveOne(DynamicObject appFile) {
        APP_FILE_HELPER.saveOne(appFile);
    }
}
