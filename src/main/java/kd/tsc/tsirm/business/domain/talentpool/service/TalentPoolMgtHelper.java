/*
 * Reads talent pools (tsirm_talentpool).
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class TalentPoolMgtHelper {

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpool");

    private TalentPoolMgtHelper() {
    }

    /**
     * The pools matching the filter (id, number, name); an empty array when none.
     */
    public static DynamicObject[] queryTalentPool(QFilter filter) {
        return TALENT_POOL_HELPER.query("id,number,name", new QFilter[]{filter});
    }
}
