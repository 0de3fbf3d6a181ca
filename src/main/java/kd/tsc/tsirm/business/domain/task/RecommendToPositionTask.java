/*
 * A background task that recommends candidates to positions. It reports progress 0 with a
 * "processing" message, then reads candidateIdList and positionIdList from the task parameters as
 * JSON arrays. Both lists go to TalentListFunService.saveAppFile. When that call returns, the task
 * reports 100% and hands back the resulting TalentPoolFallMessage, serialised as JSON under
 * "data", through feedbackCustomdata.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentListFunService;

/**
 * 人才推荐到职位
 *
 */
public class RecommendToPositionTask extends AbstractTask {


    private static final Log LOG = LogFactory.getLog(RecommendToPositionTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        // Progress is reported before the parameters are checked, so a caller sees activity even
        // when the task ends without doing any work.
        feedbackProgress(0, ResManager.loadKDString("操作正在处理中，请稍候。", "RecommendToPositionTask_0", "tsc-tsirm-business", new Object[0]),null);
        Object candidateIdListObj = param.get("candidateIdList");
        Object positionIdListObj = param.get("positionIdList");

        // Both parameters must be present. If either is missing, only a log line is written, and
        // progress stays at 0 with no custom data returned.
        if (candidateIdListObj != null && positionIdListObj != null) {
            List<Long> candidateIds = SerializationUtils.fromJsonString(candidateIdListObj.toString(), ArrayList.class);
            List<Long> positionIds = SerializationUtils.fromJsonString(positionIdListObj.toString(), ArrayList.class);
            TalentPoolFallMessage talentPoolFallMessage = TalentListFunService.saveAppFile(candidateIds, positionIds);
            // Progress jumps straight from 0 to 100 because saveAppFile runs as a single call with
            // no intermediate reports.
            feedbackProgress(100);
            Map<String, Object> result = new HashMap<>(1);
            // The result map has exactly one entry. A caller reads it by the "data" key and must
            // deserialise it back into a TalentPoolFallMessage.
            result.put("data", SerializationUtils.toJsonString(talentPoolFallMessage));
            feedbackCustomdata(result);
        } else {
            LOG.info("param  is null");
        }
    }
}
