/*
 * Builds and saves reserve records that link one standard resume to a set of talent pools, then
 * refreshes that resume's talent-pool data and modify time. Subclasses choose the pools using the
 * rule configuration and business-unit numbers held in the protected fields, then call
 * saveReserveRecord, which gets the records from getReserveTalentPoolList. addTalentPoolDy merges
 * pool lists without repeating an id.
 */
package kd.tsc.tsirm.business.domain.talentpool.modal;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * @ClassName AbstractReserveService
 * @Description 抽象保留候选人服务
 */
public abstract class AbstractReserveService implements ReserveService {

    /**
     * Rule configuration that subclasses pass to the rule engine; nothing in this class sets it.
     */
    protected DynamicObject ruleConfigDy;

    /**
     * Business-unit numbers collected through addBuNumber; IReserveService runs the rules once per
     * entry, so a duplicate runs them twice.
     */
    protected List<String> buNumberList = new ArrayList<>(16);

    public void saveReserveRecord(final DynamicObject resume, final DynamicObject[] poolDys) {
        //保存候选人保留记录
        final List<DynamicObject> reserveDtList = getReserveTalentPoolList(resume, poolDys);
        SaveServiceHelper.saveOperate("save", "tsirm_reservere", reserveDtList.toArray(new DynamicObject[0]), OperateOption.create());
        //更新标准简历-人才库
        final List<Long> candidateIds = new ArrayList<>(1);
        // Only this one resume id is passed to both updates, and the second call gets its own copy
        // of the list.
        candidateIds.add(resume.getLong("id"));
        StandardResumeDataHelper.updateStdRsmTalentPool(candidateIds);
        StandardResumeDataHelper.updateModifyTime(new ArrayList<>(candidateIds));
    }

    /**
     * 候选人保留记录
     */
    public List<DynamicObject> getReserveTalentPoolList(final DynamicObject resume, final DynamicObject[] poolDys) {
        final int length = poolDys.length;
        final List<DynamicObject> reserveDtList = new ArrayList<>(length);
        final HRBaseServiceHelper helper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_reservere");
        // All ids are generated in one batch sized to the pool count, and reserveIdIndex hands
        // them out in order so that each record gets a distinct id.
        final long[] reserveIds = ORM.create().genLongIds("tsirm_reservere", length);
        int reserveIdIndex = 0;
        // Taken once, so every record in the batch has identical create, modify and reserve times.
        final Date nowTime = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (final DynamicObject talentPoolDt : poolDys) {
            final DynamicObject reserveRecordDt = helper.generateEmptyDynamicObject();
            reserveRecordDt.set("id", reserveIds[reserveIdIndex]);
            //创建人
            reserveRecordDt.set("creator", TSCRequestContext.getUserId());
            //创建时间
            reserveRecordDt.set("createtime", nowTime);
            //修改人
            reserveRecordDt.set("modifier", TSCRequestContext.getUserId());
            //修改时间
            reserveRecordDt.set("modifytime", nowTime);
            //保留操作人
            reserveRecordDt.set("reserveper", TSCRequestContext.getUserId());
            //保留时间
            reserveRecordDt.set("reservetime", nowTime);
            reserveRecordDt.set("talentpool", talentPoolDt);
            reserveRecordDt.set("stdrsm", resume);
            //合并
            reserveRecordDt.set("ismerge", "1");
            reserveDtList.add(reserveRecordDt);
            ++reserveIdIndex;
        }
        return reserveDtList;
    }

    public void addBuNumber(final String buNumber) {
        buNumberList.add(buNumber);
    }

    /**
     * 更新人才库列表
     * @param talentPoolResult 人才库结果列表
     * @param addTalentPoolList 待加入的人才库列表
     */
    public void addTalentPoolDy(List<DynamicObject> talentPoolResult, List<DynamicObject> addTalentPoolList) {
        for (DynamicObject addTalentPoolDy: addTalentPoolList){
            // Ids are compared by value and pools already present are skipped; e.g. result ids [1,
            // 2] plus additions [2, 3] give [1, 2, 3] in that order.
            Optional<DynamicObject> optional = talentPoolResult.stream().filter(dy -> dy.getLong("id") == addTalentPoolDy.getLong("id")).findFirst();
            if (!optional.isPresent()){
                talentPoolResult.add(addTalentPoolDy);
            }
        }
    }

}
