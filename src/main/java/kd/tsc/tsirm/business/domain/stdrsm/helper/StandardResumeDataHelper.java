/*
 * Refreshes standard resumes (tsirm_stdrsm) after they were reserved into talent pools: the
 * resume's talentpool field is rebuilt from its reserve records (tsirm_reservere), one pool each,
 * and its modifier and modify time are stamped.
 */
package kd.tsc.tsirm.business.domain.stdrsm.helper;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class StandardResumeDataHelper {

    private static final HRBaseServiceHelper STD_RSM_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");

    private static final HRBaseServiceHelper RESERVE_HELPER = new HRBaseServiceHelper("tsirm_reservere");

    private StandardResumeDataHelper() {
    }

    /**
     * Sets each resume's talent pools to the distinct pools of its reserve records and saves it.
     */
    public static void updateStdRsmTalentPool(List<Long> stdRsmIds) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id,talentpool", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        for (DynamicObject stdRsm : stdRsms) {
            DynamicObject[] records = RESERVE_HELPER.query("id,talentpool",
                    new QFilter[]{new QFilter("stdrsm", "=", stdRsm.getLong("id"))});
            Set<Long> poolIds = new LinkedHashSet<>();
            for (DynamicObject record : records) {
                if (record.getLong("talentpool") != 0) {
                    poolIds.add(record.getLong("talentpool"));
                }
            }
            DynamicObjectCollection pools = stdRsm.getDynamicObjectCollection("talentpool");
            pools.clear();
            poolIds.forEach(poolId -> pools.addNew().set("fbasedataid", poolId));
        }
        STD_RSM_HELPER.save(stdRsms);
    }

    /**
     * Stamps the current user and time as the resumes' last modification and saves them.
     */
    public static void updateModifyTime(List<Long> stdRsmIds) {
        DynamicObject[] stdRsms = STD_RSM_HELPER.query("id,modifier,modifytime", new QFilter[]{new QFilter("id", "in", stdRsmIds)});
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject stdRsm : stdRsms) {
            stdRsm.set("modifier", TSCRequestContext.getUserId());
            stdRsm.set("modifytime", now);
        }
        STD_RSM_HELPER.save(stdRsms);
    }
}
