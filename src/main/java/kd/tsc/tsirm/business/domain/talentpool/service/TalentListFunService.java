/*
 * Recommends candidates from the talent list to positions. For every candidate (standard resume
 * id) and position it creates an application file (tsirm_appfile) in progress on the candidate's
 * latest applicant resume. A pair fails, with its reason, when the candidate has no applicant
 * resume or already has an application file for that position.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.talentpool.entity.TalentPoolFallMessage;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;

public class TalentListFunService {

    private static final String TSC_TSIRM_BUSINESS = "tsc-tsirm-business";

    private static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private TalentListFunService() {
    }

    /**
     * The ids may come from JSON as Integer or Long, so each is read as a Number.
     */
    public static TalentPoolFallMessage saveAppFile(List<Long> candidateIds, List<Long> positionIds) {
        TalentPoolFallMessage message = new TalentPoolFallMessage();
        for (Object candidate : (List<?>) candidateIds) {
            long candidateId = ((Number) candidate).longValue();
            // Sorted by delivery apply time, newest first, so the first one is the latest resume.
            DynamicObject[] rsms = ResumeBoHelper.getRsmByStdRsmIds(Collections.singletonList(candidateId));
            for (Object position : (List<?>) positionIds) {
                long positionId = ((Number) position).longValue();
                String failReason = rsms.length == 0 ? noResume(candidateId) : existingFile(rsms, positionId);
                if (failReason != null) {
                    message.setFailCount(message.getFailCount() + 1);
                    message.getFailMessages().add(failReason);
                    continue;
                }
                DynamicObject appFile = APP_FILE_HELPER.generateEmptyDynamicObject();
                appFile.set("appres", rsms[0].getLong("id"));
                appFile.set("position", positionId);
                appFile.set("filestatus", AppFileStatusEnum.IN_PROCESS.getValue());
                APP_FILE_HELPER.saveOne(appFile);
                message.setSuccessCount(message.getSuccessCount() + 1);
            }
        }
        return message;
    }

    private static String noResume(long candidateId) {
        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").queryOne(candidateId);
        String name = stdRsm == null ? String.valueOf(candidateId) : stdRsm.getString("fullname");
        return ResManager.loadKDString("候选人“{0}”没有简历。", "TalentListFunService_0", TSC_TSIRM_BUSINESS, name);
    }

    /**
     * The fail reason when one of the candidate's resumes already has a file for the position,
     * otherwise null.
     */
    private static String existingFile(DynamicObject[] rsms, long positionId) {
        List<Object> rsmIds = Arrays.stream(rsms).map(DynamicObject::getPkValue).collect(Collectors.toList());
        QFilter filter = new QFilter("appres", "in", rsmIds).and("position", "=", positionId);
        if (APP_FILE_HELPER.queryOne("id", filter) == null) {
            return null;
        }
        DynamicObject position = new HRBaseServiceHelper("tsirm_position").queryOne(positionId);
        return ResManager.loadKDString("候选人“{0}”已应聘职位“{1}”。", "TalentListFunService_1", TSC_TSIRM_BUSINESS,
                rsms[0].getString("fullname"), position == null ? String.valueOf(positionId) : position.getString("name"));
    }
}
