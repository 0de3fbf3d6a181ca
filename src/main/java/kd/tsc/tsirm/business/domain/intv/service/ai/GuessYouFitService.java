/*
 * Builds AI feature labels for a resume and picks recommended position ids for the current user's
 * resume. The label methods pack work experience, project experience, skills,
 * position-organization records and work years into one JSON string under the var001 parameter.
 * They send it through ExtGptService with the prompt id from DicConfigHelper and pass the reply to
 * InterviewAiService for parsing into experience and skill lists. The recommendation path gets
 * knowledge-search matches per dimension and scores them per position. It then drops positions
 * that fail the rule checks in StdRsmPositionMatchService, sorts by score and keeps at most the
 * configured top K. Failures of the GPT call and of the knowledge search are logged and give an
 * empty result.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;

public class GuessYouFitService {
    private static final Log LOG = LogFactory.getLog(GuessYouFitService.class);

    /**
     * Single shared instance holding no state of its own; the constructor is private, so callers
     * always go through getInstance.
     */
    private static final GuessYouFitService GUESS_YOU_FIT_SERVICE= new GuessYouFitService();
    private GuessYouFitService(){}

    public static GuessYouFitService getInstance() {
        return GUESS_YOU_FIT_SERVICE;
    }

    /**
     * AI标签，根据简历数据获取人员特征标签
     * @param  stdRsm 标准简历对象
     * @param  stdRsmAttachmentDataMap 标准简历附件数据
     * @return Map<String, List<String>>
     * */
    public Map<String, List<String>> getAiEmpLabel(DynamicObject stdRsm,
                                                   Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap){
        // A localized resource text sent as the prompt input, alongside the parameter map built
        // from the resume.
        String input  = ResManager.loadKDString("生成文本特征", "GuessYouFitService_0",
                "tsc-tsirm-business", new Object[0]);
        long promoteId = DicConfigHelper.getInstance().getEmpFeature();
        String result;
        try {
            // Any exception from the GPT call is logged and turned into an empty map, so callers
            // get no labels instead of an error.
            result = ExtGptService.getInstance().getSyncGPTResult(promoteId, input, getEmpFeatureFromGptParam(stdRsm, stdRsmAttachmentDataMap));
        } catch (Exception e) {
            LOG.error("getAiEmpLabel error ", e);
            return new HashMap<>();
        }
        // A reply equal to this code is logged as a deleted prompt id and yields an empty map
        // rather than being parsed as labels.
        if("ai.gai.10009".equals(result)){
            LOG.error(input + " getAiEmpLabel error by  promote id {0} deleted ", promoteId);
            return new HashMap<>();
        }
        // A blank reply has nothing to parse, so an empty map is returned before
        // dealAiLabelGptResult is reached.
        if(HRStringUtils.isBlank(result)){
            return new HashMap<>();
        }
        // Both dimension keys map to themselves; the mapping and the raw reply go to
        // dealAiLabelGptResult, whose map is returned unchanged here.
        Map<String,String> keyMapping = new HashMap<>();
        keyMapping.put("experience","experience");
        keyMapping.put("skill","skill");
        return InterviewAiService.getInstance().dealAiLabelGptResult(result,keyMapping);
    }


    /**
     * AI标签，根据工作年限和简历数据获取员工特征标签，标签去重
     * @param  workYears 工作年限
     * @param  stdRsmAttachmentDataMap 标准简历附件数据
     * @return Map<String, List<String>>
     * */
    public Map<String, List<String>> getAiEmpLabel(BigDecimal workYears,Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap){
        String input  = ResManager.loadKDString("生成文本特征", "GuessYouFitService_0",
                "tsc-tsirm-business", new Object[0]);
        long promoteId = DicConfigHelper.getInstance().getEmpFeature();
        String result;
        try {
            // Same flow as the overload above, but the work years come from the caller instead of
            // being read from a resume object.
            result = ExtGptService.getInstance().getSyncGPTResult(promoteId, input, getEmpFeatureFromGptParam(workYears,stdRsmAttachmentDataMap));
        } catch (Exception e) {
            LOG.error("getAiEmpLabel error ", e);
            return new HashMap<>();
        }
        if("ai.gai.10009".equals(result)){
            LOG.error(input + " getAiEmpLabel error by  promote id {0} deleted ", promoteId);
            return new HashMap<>();
        }
        if(HRStringUtils.isBlank(result)){
            return new HashMap<>();
        }
        Map<String,String> keyMapping = new HashMap<>();
        keyMapping.put("experience","experience");
        keyMapping.put("skill","skill");
        Map<String,List<String>> mapList = InterviewAiService.getInstance().dealAiLabelGptResult(result,keyMapping);
        // Removes duplicate labels in each dimension in place: ["Java","SQL","Java"] becomes two
        // entries. Going through a HashSet, the order of the remaining labels is not kept.
        mapList.forEach((dimension,list)->{
            Set<String> set = new HashSet<>(list);
            list.clear();
            list.addAll(set);
        });
        return mapList;
    }



    /**
     * 将简历的工作经历、项目经历、技能等作为AI标签员工特征的数据输入
     * 方案里 字段-》var001
     * @param  stdRsm 标准简历对象
     * @param  stdRsmAttachmentDataMap 标准简历附件数据
     * @return Map<String, String>
     * */
    public Map<String,String> getEmpFeatureFromGptParam(DynamicObject stdRsm,Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap) {
        // Sized for its single entry, var001.
        Map<String,String> gptParamMap = new HashMap<>(1);
        Map<String, Object> resultMap = new HashMap<>();
        // Only these three attachment kinds go through appendOtherAttachment; a kind missing from
        // the input map is put here with a null value.
        Map<String, DynamicObjectCollection> parmMap = new HashMap<>();
        parmMap.put("tsirm_stdrsmworkexp", stdRsmAttachmentDataMap.get("tsirm_stdrsmworkexp"));
        parmMap.put("tsirm_stdproexp", stdRsmAttachmentDataMap.get("tsirm_stdproexp"));
        parmMap.put("tsirm_stdproskl", stdRsmAttachmentDataMap.get("tsirm_stdproskl"));
        InterviewAiService.getInstance().appendOtherAttachment(parmMap,resultMap);
        // Position-organization records are added only when that collection exists and is not
        // empty.
        DynamicObjectCollection proGreCollection = stdRsmAttachmentDataMap.get("tsirm_stdposorgrel");
        if(!CollectionUtils.isEmpty(proGreCollection)){
            InterviewAiService.getInstance().setPosGreExp( proGreCollection.toArray(new DynamicObject[]{}),resultMap);
        }
        // Here the work years are taken from the resume object; the other overload receives them
        // as a number.
        InterviewAiService.getInstance().setWorkYear(stdRsm,resultMap);
        // The whole collected map is serialized into one JSON string, which becomes the prompt
        // variable var001.
        gptParamMap.put("var001",SerializationUtils.toJsonString(resultMap));
        return gptParamMap;
    }

    /**
     * 将简历的工作经历、项目经历、技能等作为AI标签员工特征的数据输入
     * 方案里 字段-》var001
     * @param  workYears 工作年限
     * @param  stdRsmAttachmentDataMap 标准简历附件数据
     * @return Map<String, String>
     * */
    public Map<String, String> getEmpFeatureFromGptParam(BigDecimal workYears, Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap) {
        // Builds the same var001 payload as the overload above; only the source of the work years
        // differs.
        Map<String,String> gptParamMap = new HashMap<>();
        Map<String, Object> resultMap = new HashMap<>();
        Map<String, DynamicObjectCollection> parmMap = new HashMap<>();
        parmMap.put("tsirm_stdrsmworkexp", stdRsmAttachmentDataMap.get("tsirm_stdrsmworkexp"));
        parmMap.put("tsirm_stdproexp", stdRsmAttachmentDataMap.get("tsirm_stdproexp"));
        parmMap.put("tsirm_stdproskl", stdRsmAttachmentDataMap.get("tsirm_stdproskl"));
        InterviewAiService.getInstance().appendOtherAttachment(parmMap,resultMap);
        DynamicObjectCollection proGreCollection = stdRsmAttachmentDataMap.get("tsirm_stdposorgrel");
        if(!CollectionUtils.isEmpty(proGreCollection)){
            InterviewAiService.getInstance().setPosGreExp( proGreCollection.toArray(new DynamicObject[]{}),resultMap);
        }
        InterviewAiService.getInstance().setWorkYear(workYears,resultMap);
        gptParamMap.put("var001",SerializationUtils.toJsonString(resultMap));
        return gptParamMap;
    }


    /**
     * 获取猜您合适的数据，给出岗位idList。
     * */
    public List<Long> showGuessFitEntryList() {
        // Without a resume for the current user there is nothing to match, so an empty list is
        // returned.
        DynamicObject stdRsm = KnowledgeService.getInstance().getStdRsmByUserId();
        if(null == stdRsm){
            return new ArrayList<>();
        }
        Map<String, List<SearchTargetDataResult>> fitResultList = new HashMap<>();
        // Results are copied into a fresh map, so a failing search leaves it empty and the method
        // ends at the emptiness check below.
        try {
            fitResultList.putAll( KnowledgeService.getInstance().getFitResultMap(stdRsm,"tsirm_stdrsm") );
        }catch (Exception e){
            LOG.error("guess you fit get knowledge error ",e);
        }
        LOG.info("GuessYouFitService fit result  {}",SerializationUtils.toJsonString(fitResultList));
        if(fitResultList.isEmpty()){
            return new ArrayList<>();
        }
        // Scores are keyed by position id; these keys form the candidate set passed to the rule
        // filter.
        Map<Long,BigDecimal>  mainScoreMap =  KnowledgeService.getInstance().calculateDimensionScore(fitResultList);
        LOG.info("GuessYouFitService fit result position {}",SerializationUtils.toJsonString(mainScoreMap));
        List<Long> positionIds = new ArrayList<>(mainScoreMap.keySet());
        List<Long> ruleFilterPositionIdList = ruleFilter(positionIds,stdRsm);
        LOG.info("GuessYouFitService fit result  after rule filter {}",SerializationUtils.toJsonString(ruleFilterPositionIdList));
        // LinkedHashMap keeps the order produced by ruleFilter; a filtered id without a score is
        // skipped.
        Map<Long,BigDecimal> endFilterMap = new LinkedHashMap<>();
        ruleFilterPositionIdList.forEach( positionId ->{
            BigDecimal bigDecimal = mainScoreMap.get(positionId);
            if(null == bigDecimal){
                return;
            }
            endFilterMap.put(positionId,bigDecimal);
        } );
        if(endFilterMap.isEmpty()){
            LOG.info("GuessYouFitService after rule  end is empty  ");
            return new ArrayList<>();
        }
        List<Long> positionIdList  = KnowledgeService.getInstance().sortByScore(endFilterMap);
        if(CollectionUtils.isEmpty(positionIdList)){
            return new ArrayList<>();
        }
        // 截取topK条
        positionIdList = positionIdList.subList(0, Math.min(positionIdList.size(), DicConfigHelper.getInstance().getTopK()));

        // At this point the list holds at most topK ids: with 25 sorted ids and topK 10 the first
        // 10 remain, with 3 ids all 3 remain. It is a subList view of the sorted list.
        LOG.info("GuessYouFitService fit result position end result  {}",SerializationUtils.toJsonString(positionIdList));
        return positionIdList;
    }

    /**
     *   对 职位和简历进行推荐的 基础规则过滤，更加精确的过滤。
     *   规则过滤需要先批量查询数据。
     * */
    private List<Long> ruleFilter(List<Long> positionIdList,DynamicObject stdRsm){
        // Returns the ids of positions passing every rule, in the order the position query returns
        // them.
        List<Long> fitPositionIdList = new ArrayList<>();
        // Only positions with status A among the given ids are loaded, so a scored position in
        // another status never reaches the checks. The fields listed are exactly those read by the
        // checks below.
        DynamicObject[] positions = PositionDataHelper.queryPositionByQFilter("jobclass,workaddrs,"
                + "education,education.index,isedulimit,"
                + "agedown,ageup,isagelimit,"
                + "workexpdown,workexpup,isworkexplimit",
                new QFilter[]{new QFilter("id", "in", positionIdList)
                        .and("positionstatus","=", "A")});
        Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap = InterviewAiService.getInstance().getStdRsmAttachmentData(stdRsm);
        DynamicObjectCollection stdRsmIntention = stdRsmAttachmentDataMap.get("tsirm_stdrsmintention");
        DynamicObjectCollection eduList = stdRsmAttachmentDataMap.get("tsirm_stdeduexp");
        // Assumes the attachment data holds an education collection for the resume; its ids drive
        // the reload below.
        Set<Long> eduIds = eduList.stream().map(edu -> edu.getLong("id")).collect(Collectors.toSet());
        HRBaseServiceHelper eduServiceHelper = new HRBaseServiceHelper("tsirm_stdeduexp");
        // Education records are reloaded with education.index and ishighestedu, which eduFit reads
        // to compare against the position.
        DynamicObject[] eduObjs = eduServiceHelper.query("id,education,education.index,startdate,endingdate,schoolname,othschname,specialtyname,education,educationform,ishighestedu", new QFilter[]{new QFilter("id", "in", eduIds)});
        DynamicObjectCollection eduCollection = new DynamicObjectCollection();
        eduCollection.addAll(Arrays.asList(eduObjs));
        // Each position must pass intention, education, work years and age in that order; the
        // first failure returns from the lambda and skips the add.
        Arrays.stream(positions).forEach(position -> {
            long positionId = position.getLong("id");
            DynamicObject jobClass = position.getDynamicObject("jobclass");
            DynamicObjectCollection positionWorkCity = position.getDynamicObjectCollection("workaddrs");
            // An AtomicBoolean is used because the lambda cannot reassign a local variable; it
            // becomes true when any one intention fits.
            AtomicBoolean intentionFitResult = new AtomicBoolean(false);
            // 意向判断 不通过则返回 如果意向为空 则不比较
            if(!CollectionUtils.isEmpty(stdRsmIntention)){
                stdRsmIntention.forEach(intention -> {
                    if(!StdRsmPositionMatchService.getInstance().fitIntention(intention,jobClass,positionWorkCity)){
                        return;
                    }
                    intentionFitResult.set(true);
                });
            }
            // With no intentions the check is skipped; otherwise at least one intention must fit
            // the position's job class and work cities.
            if(!intentionFitResult.get() && !CollectionUtils.isEmpty(stdRsmIntention)){
                return;
            }

            DynamicObject education = position.getDynamicObject("education");
            boolean isEducationLimit = position.getBoolean("isedulimit");
            if(!StdRsmPositionMatchService.getInstance().eduFit(eduCollection,education,isEducationLimit)){
                return;
            }
            int workExpDown = position.getInt("workexpdown");
            int workExpUp = position.getInt("workexpup");
            boolean isWorkExpLimit = position.getBoolean("isworkexplimit");
            // partwt is passed to workYearsFit as the start date from which working months are
            // counted.
            Date partWt = stdRsm.getDate("partwt");
            if(!StdRsmPositionMatchService.getInstance().workYearsFit(workExpDown,workExpUp,isWorkExpLimit,partWt)){
                return;
            }
            int ageDown = position.getInt("agedown");
            int ageUp = position.getInt("ageup");
            boolean isAgeLimit = position.getBoolean("isagelimit");
            Date birthday = stdRsm.getDate("birthday");
            if(!StdRsmPositionMatchService.getInstance().ageFit(ageDown,ageUp,isAgeLimit,birthday)){
                return;
            }
            // Reached only when every check above has passed.
            fitPositionIdList.add(positionId);
        });
        return fitPositionIdList;
    }
}
