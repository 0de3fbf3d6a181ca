/*
 * Position lookups and the field lists used when a position is copied: getJobField names the job
 * fields, copied only when the source position has a job organization, and getNeedCopyFields the
 * requirement, recruiting and salary fields that are always copied.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionHelper {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private PositionHelper() {
    }

    /**
     * 按主键查询职位，不存在时返回 null
     */
    public static DynamicObject queryOne(Object pk) {
        return POSITION_HELPER.queryOne(pk);
    }

    /**
     * 职位族、职等范围
     */
    public static List<String> getJobField() {
        return Arrays.asList("jobclass", "lowjobgrade", "highjobgrade");
    }

    /**
     * 复制职位时需要带出的字段
     */
    public static List<String> getNeedCopyFields() {
        return Arrays.asList("createorg", "posrespon", "anoposrequirement", "education", "isedulimit",
                "workexpdown", "workexpup", "isworkexplimit", "agedown", "ageup", "isagelimit",
                "recruitnum", "isrecnumlimit", "salarydown", "salaryup", "issalarynego");
    }
}
