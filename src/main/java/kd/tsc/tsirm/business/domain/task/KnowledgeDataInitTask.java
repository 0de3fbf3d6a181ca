/*
 * A one-time initialisation job for AI knowledge data. It runs only if person-to-position or
 * position-to-person matching is switched on. It loads the person-type and position-type knowledge
 * schema configs and registers each set through ExtKnowledgeAiService.addSchema. It then saves
 * both sets in one call and runs KnowledgeService.batchInitKnowledgeData. Finally it disables its
 * own job and schedule, so after one complete run it does not fire again.
 */
package kd.tsc.tsirm.business.domain.task;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.api.ScheduleManager;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.tsc.tsirm.business.application.external.ExtKnowledgeAiService;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeService;
import kd.tsc.tsirm.business.domain.knowledge.KnowledgeSchemaHelper;

/***
 * 知识初始化定时任务
 *
 */
public class KnowledgeDataInitTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(KnowledgeDataInitTask.class);


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        LOG.info("start to execute KnowledgeDataInitTask");
        boolean personMatchPosition = AiConfigHelper.getInstance().getIfOpen("personmatch");
        boolean positionMatchPerson = AiConfigHelper.getInstance().getIfOpen("positionmatch");
        // The job stops only when both switches are off; either one being on is enough to proceed.
        if(!personMatchPosition && !positionMatchPerson){
            LOG.info("start to execute KnowledgeDataInitTask failed by  " +
                    " personMatchPosition and positionMatchPerson close" );
            return;
        }
        // This start time feeds the elapsed-time log at the end of the method.
        long start = System.currentTimeMillis();
        DynamicObject[] personKnowledgeConfigs= KnowledgeSchemaHelper.getInstance().queryByType(
                KnowledgeSchemaHelper.getInstance().getPersonType());
        DynamicObject[] positionKnowledgeConfigs= KnowledgeSchemaHelper.getInstance().queryByType(
                KnowledgeSchemaHelper.getInstance().getPositionType());
        ExtKnowledgeAiService.getInstance().addSchema(personKnowledgeConfigs);
        ExtKnowledgeAiService.getInstance().addSchema(positionKnowledgeConfigs);
        // Lists.newArrayList copies the array into a growable ArrayList. This is what lets the
        // position configs be appended, so one save call persists both types.
        List<DynamicObject> personConfigList = Lists.newArrayList(personKnowledgeConfigs);
        personConfigList.addAll(Arrays.asList(positionKnowledgeConfigs));
        // Saving comes after addSchema, so the objects are stored as they stand after
        // registration.
        KnowledgeSchemaHelper.getInstance().save(personConfigList.toArray(new DynamicObject[0]));
        KnowledgeService.getInstance().batchInitKnowledgeData();
        ScheduleManager service = ServiceFactory.getService(ScheduleManager.class);
        // taskId is inherited from AbstractTask and identifies this running task. Looking it up
        // finds the job and schedule that launched it.
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // Disabling comes last, so an exception in any earlier step leaves the job and schedule
        // enabled for another attempt.
        service.disableJob(taskInfo.getJobId());
        service.disableSchedule(taskInfo.getScheduleId());
        LOG.info(" execute KnowledgeDataInitTask cost {}",(System.currentTimeMillis()-start));
    }
}
