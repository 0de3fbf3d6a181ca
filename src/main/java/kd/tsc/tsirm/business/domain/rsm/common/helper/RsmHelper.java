/*
 * Reads the employment and education records of an applicant resume for the AI prompts: the rows
 * of the sub-pages tsirm_srrsmposorgrel and tsirm_srrsmeduexp whose rsm is the resume id.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;

public class RsmHelper {

    private RsmHelper() {
    }

    public static DynamicObject[] getPosorgrelByRsmId(Object rsmId) {
        return RsmCommonService.getRsmList(Long.parseLong(rsmId.toString()), "tsirm_srrsmposorgrel")
                .toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] queryEducationByRsmId(Object rsmId) {
        return RsmCommonService.getRsmList(Long.parseLong(rsmId.toString()), "tsirm_srrsmeduexp")
                .toArray(new DynamicObject[0]);
    }
}
