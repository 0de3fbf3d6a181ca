/*
 * Gives the sub-page records of an applicant resume to the AI prompt builder. Each sub-page
 * tsirm_srrsmX listed by ResumeMetadataService for tsirm_srrsm (type "3") holds the same kind of
 * record as the employee CV entity tsirm_empcvX (work experience, projects, skills, languages,
 * rewards and punishments), so its rows are returned under that tsirm_empcvX name, which is the
 * name InterviewAiService.appendOtherAttachment formats. Sub-pages with no such counterpart come
 * under their mapped name too and are passed over by the prompt builder.
 */
package kd.tsc.tsirm.business.domain.rsm.sr.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;

public class RsmService {

    private static final String RSM_PAGE_PREFIX = "tsirm_srrsm";

    private static final String CV_PAGE_PREFIX = "tsirm_empcv";

    private RsmService() {
    }

    public static Map<String, DynamicObjectCollection> getRsmAttach(long rsmId) {
        Map<String, DynamicObjectCollection> result = new HashMap<>();
        for (String page : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            String key = page.startsWith(RSM_PAGE_PREFIX) ? CV_PAGE_PREFIX + page.substring(RSM_PAGE_PREFIX.length()) : page;
            result.put(key, RsmCommonService.getRsmList(rsmId, page));
        }
        return result;
    }
}
