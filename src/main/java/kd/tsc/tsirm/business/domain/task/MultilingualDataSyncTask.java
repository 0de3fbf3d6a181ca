/*
 * A one-off migration job that repairs multilingual data for a fixed list of TSC entities. For
 * each entity it builds the list of multilingual field names and passes it with the entity name to
 * GLDataServiceHelper.repairData. The entities are repaired one after another in a fixed order.
 * After the last one, the job disables a specific job and schedule, so the migration stops
 * repeating.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;

/**
 * 本任务用于迁移TSC各实体多语言历史数据
 * 任务执行后应停用定时任务与调度计划
 *
 */
public class MultilingualDataSyncTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        // The first entity, tsirm_chedupruler, has name and description repaired.
        List<String> chedupRuleNeedFields =  new ArrayList<>();
        chedupRuleNeedFields.add("name");
        chedupRuleNeedFields.add("description");
        GLDataServiceHelper.repairData("tsirm_chedupruler",chedupRuleNeedFields);

        // 职位快照模板
        List<String> positionSnapTplNeedFields =  new ArrayList<>();
        positionSnapTplNeedFields.add("workaddress");
        positionSnapTplNeedFields.add("posqual");
        GLDataServiceHelper.repairData("tsirm_positionsnaptpl",positionSnapTplNeedFields);

        // 职位模板
        List<String> positionTplNeedFields =  new ArrayList<>();
        positionTplNeedFields.add("workaddress");
        positionTplNeedFields.add("posqual");
        GLDataServiceHelper.repairData("tsirm_positiontpl",positionTplNeedFields);

        // 职位主数据
        List<String> positionViewNeedFields =  new ArrayList<>();
        positionViewNeedFields.add("jobrespon");
        GLDataServiceHelper.repairData("tsirm_position_view",positionViewNeedFields);

        // 招聘需求
        List<String> advertTplNeedFields =  new ArrayList<>();
        // The recruitment requirement template has the longest field list. It covers the node and
        // auditor texts as well as the position and organisation descriptions.
        advertTplNeedFields.add("nownode");
        advertTplNeedFields.add("nownodeauditor");
        advertTplNeedFields.add("posrespon");
        advertTplNeedFields.add("posqual");
        advertTplNeedFields.add("fullname");
        advertTplNeedFields.add("reqorg");
        advertTplNeedFields.add("poshighlight");
        GLDataServiceHelper.repairData("tsirm_advertbilltpl",advertTplNeedFields);

        // 渠道明细
        List<String> advertChannelNeedFields =  new ArrayList<>();
        // The two channel entities, tsirm_advertchannelex and tsirm_advertdetailex, are repaired
        // by separate calls, each with reqorg as its only field.
        advertChannelNeedFields.add("reqorg");
        GLDataServiceHelper.repairData("tsirm_advertchannelex",advertChannelNeedFields);

        List<String> advertDetailNeedFields =  new ArrayList<>();
        advertDetailNeedFields.add("reqorg");
        GLDataServiceHelper.repairData("tsirm_advertdetailex",advertDetailNeedFields);

        // 招聘需求扩展
        List<String> advertTplExNeedFields =  new ArrayList<>();
        advertTplExNeedFields.add("fullname");
        advertTplExNeedFields.add("posrespon");
        advertTplExNeedFields.add("posqual");
        advertTplExNeedFields.add("poshighlight");
        GLDataServiceHelper.repairData("tsirm_adverttplex",advertTplExNeedFields);

        // 应聘单模型dc
        List<String> appFileNeedFields =  new ArrayList<>();
        // The application file model is repaired through tsirm_appfilemdl and its last exam name
        // and title fields.
        appFileNeedFields.add("lastexamwname");
        appFileNeedFields.add("lastexamatitle");
        GLDataServiceHelper.repairData("tsirm_appfilemdl",appFileNeedFields);

        // 素质测评结果
        List<String> examResultNeedFields =  new ArrayList<>();
        examResultNeedFields.add("name");
        GLDataServiceHelper.repairData("tsirm_examresult",examResultNeedFields);

        // 职位规则
        List<String> positionRuleNeedFields =  new ArrayList<>();
        positionRuleNeedFields.add("keyword");
        GLDataServiceHelper.repairData("tsirm_positionrule",positionRuleNeedFields);

        // 任务执行完毕后将其停用
        ScheduleManager scheduleManager = ServiceFactory.getService(ScheduleManager.class);
        // The job and schedule are named by fixed ids here, not looked up from this task's taskId.
        // They must match the ids under which this task is registered, or it keeps running and
        // something else is disabled.
        scheduleManager.disableJob("4E9DXMPUNEN/");
        // This line is reached only if every repairData call above returned normally. A failure in
        // any of them leaves the later entities unrepaired and the schedule still active.
        scheduleManager.disableSchedule("4E9EJ2JUV2C7");

    }


}
