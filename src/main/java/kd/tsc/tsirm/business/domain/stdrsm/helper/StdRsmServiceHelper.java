/*
 * Reads a standard resume (tsirm_stdrsm) and the employee CV (tsirm_empcv) that belongs to it.
 * The CV is the one whose empid is the resume's empid; a resume without an employee (empid 0)
 * has no CV.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class StdRsmServiceHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper CV_HELPER = new HRBaseServiceHelper("tsirm_empcv");

    private StdRsmServiceHelper() {
    }

    /**
     * The whole standard resume row, or null.
     */
    public static DynamicObject getStdRsmDy(Long stdRsmId) {
        return STD_RSM_HELPER.queryOne(stdRsmId);
    }

    /**
     * The employee CV of the standard resume (id, employeenum, photo), or null.
     */
    public static DynamicObject getCVDy(long stdRsmId) {
        DynamicObject stdRsm = STD_RSM_HELPER.queryOne(stdRsmId);
        if (stdRsm == null || stdRsm.getLong("empid") == 0) {
            return null;
        }
        return CV_HELPER.queryOne("id,employeenum,photo", new QFilter("empid", "=", stdRsm.getLong("empid")));
    }
}
