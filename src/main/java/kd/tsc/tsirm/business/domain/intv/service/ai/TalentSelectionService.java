/*
 * Ranks standard resumes against a position template and works out AI labels, highlights and
 * concerns for a resume and position. talentSelectByAI gets fit results and scores from
 * KnowledgeService, sorts the ids, then narrows that one list in place. ruleFilter and
 * stdRsmRuleFilter apply the position's intention, education, work-year and age limits, and
 * dataFilter then applies the current user's data permissions. The top entries are returned with
 * their scores. The GPT methods build prompt parameters through InterviewAiService, call
 * ExtGptService and map the JSON reply keys to fixed names; every failure path returns an empty
 * map instead of throwing.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.advert.service.stdposition.StdRsmPositionHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.CheckPermissionHelper;
import kd.tsc.tsirm.common.entity.LightConcernEntity;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;
import kd.tsc.tsrbd.business.application.external.auth.TSCBizDataPermService;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;

import org.apache.commons.lang3.ObjectUtils;

public class TalentSelectionService {
    private static final Log LOG = LogFactory.getLog(TalentSelectionService.class);
    /**
     * Single shared instance; the class keeps no per-call state, so one instance serves all
     * callers.
     */
    private static final TalentSelectionService TALENT_SELECTION_SERVICE = new TalentSelectionService();

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private TalentSelectionService() {
    }

    public static TalentSelectionService getInstance() {
        return TALENT_SELECTION_SERVICE;
    }

    /**
     * AI选才
     * @param positionId 职位id
     * @return List<Map<String, Object>>
     *
     */
    public List<Map<String, Object>> talentSelectByAI(Long positionId) {
        // Loads only the position fields the matching and rule checks read: requirement text, job
        // class, work addresses, education, and the age and work-experience bounds with their
        // limit flags.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_positiontpl");
        DynamicObject position = serviceHelper.queryOne("anoposrequirement,jobclass,workaddrs,"
                + "education,education.index,isedulimit,agedown,ageup,isagelimit,workexpdown,workexpup,isworkexplimit", new QFilter("id", "=", positionId));
        if (position == null) {
            LOG.error("TalentSelectionService.talentAISelect#query position error. positionId is {}", positionId);
            return new ArrayList<>(0);
        }

        KnowledgeService knowledgeService = KnowledgeService.getInstance();
        // An empty fit result means nothing matched the position, so the method stops before any
        // scoring or filtering work.
        Map<String, List<SearchTargetDataResult>> resultMap = knowledgeService.getFitResultMap(position, "tsirm_positiontpl");
        if (CollectionUtils.isEmpty(resultMap)) {
            LOG.info("TalentSelectionService.talentAISelect# match position result is empty. positionId is {}", positionId);
            return new ArrayList<>(0);
        }

        Map<Long, BigDecimal> mainScoreMap = knowledgeService.calculateDimensionScore(resultMap);
        // stdRsmIds is changed in place by ruleFilter (removeAll) and dataFilter (retainAll), so
        // the list sortByScore returns must be modifiable. Its score order is kept because both
        // filters only drop elements.
        List<Long> stdRsmIds = knowledgeService.sortByScore(mainScoreMap);
        ruleFilter(stdRsmIds, position);
        LOG.info("TalentSelectionService.talentAISelect# match  after rule filter  {} ", stdRsmIds);
        // The permission filter runs after the rule filter, so the permission query only covers
        // ids that passed the rules.
        dataFilter(stdRsmIds, "47150e89000000ac");
        LOG.info("TalentSelectionService.talentAISelect# match position result === {}. positionId === {}", stdRsmIds, positionId);

        int topK = DicConfigHelper.getInstance().getTopK();
        // The configured count is raised to at least 20. A value of 10 becomes 20, and 50 stays
        // 50. With 35 ids left and topK 20, the first 20 are returned; with 12 ids, all 12 are
        // returned.
        if (topK < 20) {
            topK = 20;
        }
        // subList is a view of stdRsmIds. It is read here and not changed, so the backing list
        // stays valid while the loop runs.
        List<Long> topStdRsmIds = stdRsmIds.subList(0, Math.min(stdRsmIds.size(), topK));
        List<Map<String, Object>> talentSelectResult = new ArrayList<>(stdRsmIds.size());
        for (Long stdRsmId : topStdRsmIds) {
            Map<String, Object> talentData = new HashMap<>(16);
            talentData.put("stdRsmId", stdRsmId);
            // The score comes from the unfiltered score map, so each returned id keeps the score
            // it was ranked by.
            talentData.put("score", mainScoreMap.get(stdRsmId));
            talentSelectResult.add(talentData);
        }
        LOG.info("TalentSelectionService.talentAISelect# talentSelectResult === {}. positionId === {}", talentSelectResult, positionId);
        return talentSelectResult;
    }

    /**
     * 基础规则过滤人才数据
     *
     * @param stdRsmIds
     * @param position
     */
    private void ruleFilter(List<Long> stdRsmIds, DynamicObject position) {
        // Only status B, current-version resumes that pass the label-relation status filter are
        // loaded and checked. Ids the query does not return are never added to the unfit set, so
        // they stay in the list.
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter idFilter = new QFilter("id", "in", stdRsmIds);
        QFilter statusFilter = new QFilter("status", "=", "B");
        QFilter versionFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter labrelStatusFilter = KnowledgeService.getInstance().labRelStatusFilter();
        DynamicObject[] stdRsmObjs = serviceHelper.query("id,sourcevid,mid,partwt,birthday,labrelstatuscls",
                new QFilter[]{idFilter, statusFilter, versionFilter, labrelStatusFilter});
        int length = stdRsmObjs.length;
        // Attachment data is fetched 500 resumes at a time. For example, 1,200 rows run as batches
        // 0–500, 500–1,000 and 1,000–1,200, and the last batch is shorter.
        int batchSize = 500;
        List<DynamicObject> stdRsmList = new ArrayList<>(Arrays.asList(stdRsmObjs));

        Set<String> stdEntryNumbers = new HashSet<>(10);
        // These entry numbers ask for intention rows and education rows. stdRsmRuleFilter also
        // reads the key tsirm_stdrsm from the returned map.
        stdEntryNumbers.add("tsirm_stdrsmintention");
        stdEntryNumbers.add("tsirm_stdeduexp");

        for (int i = 0; i < length; i += batchSize) {
            int endIndex = Math.min(i + batchSize, length);
            List<DynamicObject> subStdRsmList = stdRsmList.subList(i, endIndex);
            Map<String, Map<Long, List<DynamicObject>>> stdRsmAttachmentDataMap = InterviewAiService.getInstance().batchStdRsmAttachmentData(subStdRsmList, stdEntryNumbers);
            if (!CollectionUtils.isEmpty(stdRsmAttachmentDataMap)) {
                // Each batch removes its own unfit ids from the shared stdRsmIds list, so the list
                // shrinks as the batches run.
                stdRsmRuleFilter(stdRsmIds, stdRsmAttachmentDataMap, position);
            }
        }
    }

    /**
     * Collects unfit ids from four checks and removes them all from stdRsmIds at the end. Each
     * later check skips ids an earlier one already rejected, so a resume is logged for the first
     * rule it fails.
     */
    private void stdRsmRuleFilter(List<Long> stdRsmIds, Map<String, Map<Long, List<DynamicObject>>> stdRsmAttachmentDataMap, DynamicObject position) {
        List<Long> unFitStdRsmIds = new ArrayList<>(10);

        Map<Long, List<DynamicObject>> stdRsmIntentionMap = stdRsmAttachmentDataMap.get("tsirm_stdrsmintention");
        if (!CollectionUtils.isEmpty(stdRsmIntentionMap)) {
            DynamicObject jobClass = position.getDynamicObject("jobclass");
            DynamicObjectCollection workaddrsCollection = position.getDynamicObjectCollection("workaddrs");
            for (Map.Entry<Long, List<DynamicObject>> entry : stdRsmIntentionMap.entrySet()) {
                Long stdRsmId = entry.getKey();
                List<DynamicObject> stdRsmIntention = entry.getValue();
                // A resume with no intention rows is not rejected. It is rejected only when it has
                // intentions and none fits the position's job class and work addresses.
                if(!CollectionUtils.isEmpty(stdRsmIntention)) {
                    Optional<DynamicObject> isIntentionFitOptional = stdRsmIntention.stream().filter
                            (intention -> StdRsmPositionMatchService.getInstance().fitIntention(intention, jobClass, workaddrsCollection)).findFirst();
                    if (!isIntentionFitOptional.isPresent()) {
                        LOG.info("TalentSelectionService.talentAISelect#  fitIntention  need remove {}", stdRsmId);
                        unFitStdRsmIds.add(stdRsmId);
                    }
                }
            }
        }

        Map<Long, List<DynamicObject>> eduCollectionMap = stdRsmAttachmentDataMap.get("tsirm_stdeduexp");
        if (!CollectionUtils.isEmpty(eduCollectionMap)) {
            // The attachment rows give only ids. The full education rows are queried again with
            // all the fields eduFit may need.
            Set<Long> eduIds = eduCollectionMap.values().stream()
                    .flatMap(Collection::stream)
                    .mapToLong(eduItem -> eduItem.getLong("id"))
                    .boxed()
                    .collect(Collectors.toSet());
            HRBaseServiceHelper eduServiceHelper = new HRBaseServiceHelper("tsirm_stdeduexp");
            DynamicObject[] eduObjs = eduServiceHelper.query(
                    "id,education,education.index,startdate,endingdate,schoolname,othschname,specialtyname,education,educationform,ishighestedu",
                    new QFilter[]{new QFilter("id", "in", eduIds)});

            // Rows are keyed by id, so each resume's education list can be rebuilt from the
            // freshly queried rows.
            Map<Long, DynamicObject> eduMap = Arrays.stream(eduObjs).collect(Collectors.toMap(eduItem -> eduItem.getLong("id"), eduItem -> eduItem));
            DynamicObject education = position.getDynamicObject("education");
            boolean isEducationLimit = position.getBoolean("isedulimit");
            for (Map.Entry<Long, List<DynamicObject>> entry : eduCollectionMap.entrySet()) {
                Long stdRsmId = entry.getKey();
                if (unFitStdRsmIds.contains(stdRsmId)) {
                    continue;
                }
                List<DynamicObject> eduList = entry.getValue();

                DynamicObjectCollection eduCollection = new DynamicObjectCollection();
                for (DynamicObject edu : eduList) {
                    eduCollection.add(eduMap.get(edu.getLong("id")));
                }
                if (!StdRsmPositionMatchService.getInstance().eduFit(eduCollection, education, isEducationLimit)) {
                    LOG.info("TalentSelectionService.talentAISelect#  education  need remove {}", stdRsmId);
                    unFitStdRsmIds.add(stdRsmId);
                }
            }
        }

        // The work-year and age checks both read this key. If the map lacks it, neither check runs
        // and no resume is rejected by those limits.
        Map<Long, List<DynamicObject>> stdRsmMap = stdRsmAttachmentDataMap.get("tsirm_stdrsm");
        if(!CollectionUtils.isEmpty(stdRsmMap)) {
            int workExpDown = position.getInt("workexpdown");
            int workExpUp = position.getInt("workexpup");
            boolean isWorkExpLimit = position.getBoolean("isworkexplimit");
            for (Map.Entry<Long, List<DynamicObject>> entry : stdRsmMap.entrySet()) {
                Long stdRsmId = entry.getKey();
                if (unFitStdRsmIds.contains(stdRsmId)) {
                    continue;
                }
                List<DynamicObject> stdRsms = entry.getValue();
                // The first row that fails the work-year bounds marks the resume unfit, and break
                // stops checking that resume's other rows.
                for (DynamicObject stdRsm : stdRsms) {
                    Date partWt = stdRsm.getDate("partwt");
                    if (!StdRsmPositionMatchService.getInstance().workYearsFit(workExpDown, workExpUp, isWorkExpLimit, partWt)) {
                        LOG.info("TalentSelectionService.talentAISelect#  workYearsFit  need remove {}", stdRsmId);
                        unFitStdRsmIds.add(stdRsmId);
                        break;
                    }
                }
            }
        }

        // Runs after the work-year loop, so ids already rejected there are skipped and logged only
        // once.
        if(!CollectionUtils.isEmpty(stdRsmMap)) {
            int ageDown = position.getInt("agedown");
            int ageUp = position.getInt("ageup");
            boolean isAgeLimit = position.getBoolean("isagelimit");

            for (Map.Entry<Long, List<DynamicObject>> entry : stdRsmMap.entrySet()) {
                Long stdRsmId = entry.getKey();
                if (unFitStdRsmIds.contains(stdRsmId)) {
                    continue;
                }
                List<DynamicObject> stdRsms = entry.getValue();
                for (DynamicObject stdRsm : stdRsms) {
                    Date birthday = stdRsm.getDate("birthday");
                    if (!StdRsmPositionMatchService.getInstance().ageFit(ageDown, ageUp, isAgeLimit, birthday)) {
                        LOG.info("TalentSelectionService.talentAISelect#  ageFit  need remove {}", stdRsmId);
                        unFitStdRsmIds.add(stdRsmId);
                        break;
                    }
                }
            }
        }

        // removeAll removes every occurrence of each unfit id, including any duplicates in
        // stdRsmIds.
        stdRsmIds.removeAll(unFitStdRsmIds);
    }

    /**
     * 数据权限过滤
     *
     * @param stdRsmIds
     * @param permItem
     */
    public void dataFilter(List<Long> stdRsmIds, String permItem) {
        // Keeps only ids that appear both in the list and in rows matching the permission filter
        // for the given permission item. The caller's list is narrowed in place through retainAll.
        QFilter stdRsmDataFilter = getStdRsmDataFilter(permItem);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_stdrsm");
        QFilter idFilter = new QFilter("id", "in", stdRsmIds);
        DynamicObject[] stdRsmObjs = serviceHelper.query("id", new QFilter[]{idFilter, stdRsmDataFilter});
        List<Long> hasPermStdRsmIds = Arrays.stream(stdRsmObjs).map(stdRsm -> stdRsm.getLong("id")).collect(Collectors.toList());
        stdRsmIds.retainAll(hasPermStdRsmIds);
    }

    /**
     * 获取权限过滤器
     * @param permItem 权限项
     * @return QFilter
     */
    private QFilter getStdRsmDataFilter(String permItem) {
        // Asks which admin orgs the current user may see for tsirm_stdrsm under this permission
        // item, and whether the user has all orgs.
        AuthorizedOrgResult authorizedOrgResult = TSCBizDataPermService.getUserAdminOrgsF7(RequestContext.get().getCurrUserId(), "tsirm", "tsirm_stdrsm", permItem, "adminorg", null);
        List<Long> hasPermOrgs = authorizedOrgResult.getHasPermOrgs();
        boolean hasAllOrgPerm = authorizedOrgResult.isHasAllOrgPerm();

        // Status C resumes with one of the listed label-relation statuses form the base condition
        // in every case. The other branches only add status B alternatives to it.
        QFilter permFilter = new QFilter("status", "=", "C").and("labrelstatuscls.id", "in", CheckPermissionHelper.dimLabRelStatusIdList);

        // A user with all orgs also sees every status B resume whose publish scope is A or B.
        if (hasAllOrgPerm) {
            QFilter statusBFilter = new QFilter("status", "=", "B");
            statusBFilter.and(new QFilter("rsmpubscope", "in", Lists.newArrayList("A", "B")));
            permFilter.or(statusBFilter);
        } else if (ObjectUtils.isNotEmpty(hasPermOrgs)) {
            QFilter statusBFilter = new QFilter("status", "=", "B");
            statusBFilter.and(new QFilter("rsmpubscope", "=", "A"));
            if (hasPermOrgs.size() == 1) {
                statusBFilter.and(new QFilter("currdepartment.id", "not in", hasPermOrgs));
            }

            statusBFilter.or(new QFilter("status", "=", "B").and(new QFilter("rsmpubscope", "=", "B")).and(new QFilter("adminorgs.fbasedataid", "in", hasPermOrgs)));
            permFilter.or(statusBFilter);
        }
        String appId = BizAppServiceHelp.getAppIdByFormNum("tsirm_stdrsm");
        QFilter dataRuleFilter = PermissionServiceHelper.getDataRule(RequestContext.get().getCurrUserId(), appId, "tsirm_stdrsm", permItem);
        // The user's configured data rule for this form and permission item is combined with and,
        // so it narrows whichever branch was chosen.
        permFilter.and(dataRuleFilter);
        return permFilter;
    }

    /**
     *
     * @param stdRsm    标准人才
     * @param position  职位
     * 更新标准人才职位关系上 亮点关注点
     *
     */
    public void updateAllStdRsmLightAndConcern(DynamicObject stdRsm, DynamicObject position) {
        // Does nothing unless the interviewerairesume AI switch is on.
        if (!AiConfigHelper.getInstance().getIfOpen("interviewerairesume")) {
            return;
        }

        if (null == stdRsm || null == position) {
            LOG.error("updateAllStdRsmLightAndConcern fail by param empty ");
            return;
        }
        long stdRsmId = stdRsm.getLong("id");
        long positionId = position.getLong("id");
        LightConcernEntity lightConcernEntity = StdRsmPositionHelper.getInstance().showStdRsmLightConcern(stdRsmId, positionId);
        // An existing highlight/concern record for this resume and position stops the method, so
        // each pair is generated and saved at most once here.
        if (lightConcernEntity != null) {
            return;
        }

        // Labels are made first because the highlight/concern prompt includes them as var003. If
        // the label call fails, its empty map still flows on and is saved with the result.
        Map<String, List<String>> aiLabelMap = getAiLabelFromStdRsm(stdRsm, position);
        Map<String, String> aiLightAndConcernMap = getAILightAndConcernFromStdRsm(stdRsm, position, aiLabelMap);
        StdRsmPositionHelper.getInstance().addStdRsmPositionLightAndConcern(stdRsmId, positionId, aiLabelMap, aiLightAndConcernMap);
    }

    /**
     * Runs the highlight/concern prompt and maps the reply keys reason_advTags and
     * reason_disadvTags to light and concern.
     */
    public Map<String, String> getAILightAndConcernFromStdRsm(DynamicObject stdRsm, DynamicObject position,
                                                              Map<String, List<String>> labelListMap) {
        String input = ResManager.loadKDString("生成简历亮点、关注点", "InterviewAiService_76", "tsc-tsirm-business", new Object[0]);
        String syncGPTResult = null;
        long lightConcern = DicConfigHelper.getInstance().getLightConcern();
        try {
            syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(lightConcern, input,
                    getAIConcernAndHighLightParamFromStdRsm(stdRsm, position, labelListMap));
        } catch (Exception e) {
            LOG.error("getAILightAndConcernFromStdRsm error ", e);
        }
        // A reply of ai.gai.10009 is logged against the configured prompt id and gives an empty
        // map, not a parse attempt.
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " getAILightAndConcernFromStdRsm error by  promote id {0} deleted ", lightConcern);
            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }
        Map<String, String> keyMapping = new HashMap<>();
        keyMapping.put("reason_advTags", "light");
        keyMapping.put("reason_disadvTags", "concern");

        return InterviewAiService.getInstance().dealArrayJson(syncGPTResult, keyMapping);
    }

    /**
     * Runs the label prompt with the position and resume parameters and maps advTags and
     * disadvTags to light and concern. getAIConcernAndHighLightParamFromStdRsm reads those same
     * keys.
     */
    public Map<String, List<String>> getAiLabelFromStdRsm(DynamicObject stdRsm, DynamicObject position) {
        String input = ResManager.loadKDString("生成简历亮点、关注点标签标签", "InterviewAiService_72", "tsc-tsirm-business", new Object[0]);
        long lightConcernLabel = DicConfigHelper.getInstance().getLightConcernLabel();
        String syncGPTResult;
        try {
            syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(lightConcernLabel, input,
                    getAIConcernAndHighLightLabelParam(stdRsm, position));
        } catch (Exception e) {
            LOG.error("getAiLabelFromStdRsm error ", e);
            return new HashMap<>();
        }

        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " getAiLabelFromStdRsm error by  promote id {0} deleted ", lightConcernLabel);
            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }
        Map<String, String> keyMapping = new HashMap<>();
        keyMapping.put("advTags", "light");
        keyMapping.put("disadvTags", "concern");

        return InterviewAiService.getInstance().dealAiLabelGptResult(syncGPTResult, keyMapping);
    }

    /**
     * Reads the position's requirement text in the current locale and passes it to the String
     * overload. A null position or null requirement gives an empty map.
     */
    public Map<String, List<String>> getAiPositionLabel(DynamicObject position) {
        if (null == position) {
            return new HashMap<>();
        }
        ILocaleString requirementLocal = position.getLocaleString("anoposrequirement");
        if (null == requirementLocal) {
            LOG.error("anoposrequirement is empty");
            return new HashMap<>();
        }
        String requirement = requirementLocal.getLocaleValue();
        return getAiPositionLabel(requirement);
    }

    public Map<String, List<String>> getAiPositionLabel(String requirement) {
        if (HRStringUtils.isBlank(requirement)) {
            return new HashMap<>();
        }
        String input = ResManager.loadKDString("生成文本特征", "TalentSelectionService_0", "tsc-tsirm-business", new Object[0]);
        Map<String, String> param = new HashMap<>();
        // The requirement text is the prompt's only variable, passed as var001.
        param.put("var001", requirement);
        String syncGPTResult;
        long positionFeature = DicConfigHelper.getInstance().getPositionFeature();
        try {
            syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(positionFeature, input, param);
        } catch (Exception e) {
            LOG.error("getAiPositionLabel error ", e);
            return new HashMap<>();
        }


        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " getAiPositionLabel error by  promote id {0} deleted ", positionFeature);
            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }

        Map<String, String> keyMapping = new HashMap<>();
        // Only these four dimensions are kept from the reply, and each keeps its own name.
        keyMapping.put("experience", "experience");
        keyMapping.put("skill", "skill");
        keyMapping.put("major", "major");
        keyMapping.put("language", "language");

        Map<String, List<String>> mapList = InterviewAiService.getInstance().dealAiLabelGptResult(syncGPTResult, keyMapping);
        // Removes duplicates from each dimension's list in place through a HashSet, so the
        // original order is not kept. For example, [Java, SQL, Java] becomes two entries in no set
        // order. This needs the lists returned by dealAiLabelGptResult to be modifiable.
        mapList.forEach((dimension, list) -> {
            Set<String> set = new HashSet<>(list);
            list.clear();
            list.addAll(set);
        });
        return mapList;
    }

    /**
     * Extends the label-prompt parameters with var003: a JSON object that maps the localized
     * highlight-label and concern-label names to the light and concern lists.
     */
    private Map<String, String> getAIConcernAndHighLightParamFromStdRsm(DynamicObject stdRsm, DynamicObject position,
                                                                        Map<String, List<String>> labelListMap) {
        Map<String, String> param = getAIConcernAndHighLightLabelParam(stdRsm, position);
        Map<String, List<String>> labelMap = new HashMap<>();
        // If labelListMap has no light or concern entry, as after a failed label call, the value
        // put here is null and is serialized that way.
        labelMap.put(ResManager.loadKDString("简历亮点标签", "InterviewAiService_77", "tsc-tsirm-business", new Object[0]), labelListMap.get("light"));
        labelMap.put(ResManager.loadKDString("简历关注点标签", "InterviewAiService_78", "tsc-tsirm-business", new Object[0]), labelListMap.get("concern"));

        param.put("var003", SerializationUtils.toJsonString(labelMap));
        return param;
    }

    /**
     * Position parameters are added before resume parameters into one map. If both set the same
     * key, the resume value replaces the position value.
     */
    private Map<String, String> getAIConcernAndHighLightLabelParam(DynamicObject stdRsm, DynamicObject position) {
        Map<String, String> param = new HashMap<>();
        InterviewAiService.getInstance().setPositionParam(param, position);
        InterviewAiService.getInstance().setStdRsmEmpInfo(stdRsm, param);
        return param;

    }
}
