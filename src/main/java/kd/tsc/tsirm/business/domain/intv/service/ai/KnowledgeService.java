/*
 * Generates AI labels for standard resumes and position templates, stores them both in label
 * tables and in external knowledge-base schemas, and uses them to find and score matches between
 * the two sides. Label creation flows from getAiLabel (AI extraction plus the resume's language
 * and major) into addLabel, which writes label rows in the background and pushes the same rows to
 * the schema for each dimension. Matching runs from getFitResultMap into doFit, which searches the
 * opposite side's schemas once per dimension, with every label searched in parallel and then
 * reranked. calculateDimensionScore then averages and weights the scores per matched record, and
 * sortByScore orders them. Labels are only ever appended, so existing ones must be removed through
 * deleteAiLabel before a record is labelled again.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtKnowledgeAiService;
import kd.tsc.tsirm.business.domain.knowledge.KnowledgeSchemaHelper;
import kd.tsc.tsirm.business.domain.knowledge.PositionKnowledgeDataHelper;
import kd.tsc.tsirm.business.domain.knowledge.StdRsmKnowledgeDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsirm.common.constants.api.QueryObject;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 知识库服务.
 */
public class KnowledgeService {
    private static final Log LOG = LogFactory.getLog(KnowledgeService.class);
    /**
     * Page size for the bulk initialisation. Counts above it are read in pages of this many rows;
     * counts at or below it are read in one unpaged query.
     */
    private static final int MAX_PAGE = 5000;
    /**
     * Shared fixed pool of ten threads that search uses for per-label knowledge queries. All
     * concurrent searches compete for these threads, so a label list longer than ten runs in
     * waves.
     */
    private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool("searcKnowledageThreadPool", 10);
    /**
     * Eager singleton returned by getInstance. Every field is static final, so one instance serves
     * all callers.
     */
    private static final KnowledgeService KNOWLEDGE_SERVICE = new KnowledgeService();
    /**
     * Helpers bound to the resume, position template and employee-to-resume relation entities,
     * used for counting rows and for single-record lookups.
     */
    private static final HRBaseServiceHelper STD_RSM_SERVICE_HELPER = new HRBaseServiceHelper("tsirm_stdrsm");
    private static final HRBaseServiceHelper POSITION_SERVICE_HELPER = new HRBaseServiceHelper("tsirm_positiontpl");
    private static final HRBaseServiceHelper EMP_REL_SERVICE_HELPER = new HRBaseServiceHelper("tsirm_empcvrel");

    private KnowledgeService() {

    }

    public static KnowledgeService getInstance() {
        return KNOWLEDGE_SERVICE;
    }

    /**
     * 批量初始化数据.
     */
    public void batchInitKnowledgeData() {
        // Existing resume label rows. They are deleted, from the table and from the knowledge
        // schemas, before the resumes are labelled again.
        DynamicObject[] successData = StdRsmKnowledgeDataHelper.getInstance().getSuccessData();
        // 人员 tsirm_stdrsm  position tsirm_positiontpl
        String entityId = "tsirm_stdrsm";
        // Only current-version resumes with datastatus 1 and status B whose labour relation
        // classification passes labRelStatusFilter are labelled.
        QFilter qFilter = new QFilter("iscurrentversion", "=", "1");
        qFilter.and(new QFilter("datastatus", "=", "1"));
        qFilter.and(new QFilter("status", "=", "B"));
        qFilter.and(labRelStatusFilter());
        if (null != successData && successData.length > 0) {
            deleteAiLabel(successData, new HRBaseServiceHelper("tsirm_stdrsmailabl"));
        }
        QFilter[] qFilters = new QFilter[]{qFilter};
        // The count decides in commonDataSet whether rows are read in pages or in one query, and
        // it also sets how many rows are taken from each page.
        int count = STD_RSM_SERVICE_HELPER.count(entityId, qFilters);
        commonDataSet(count, qFilters, "tsirm_stdrsm");

        DynamicObject[] successDataPosition = PositionKnowledgeDataHelper.getInstance().getSuccessData();
        entityId = "tsirm_positiontpl";
        // Positions qualify when positionstatus is A or C and enable is 1. Their label rows are
        // cleared first, just as for resumes.
        QFilter positionStatusFilter = new QFilter("positionstatus", "in", Lists.newArrayList("A", "C"));
        positionStatusFilter.and(new QFilter("enable", "=", "1"));
        if (null != successDataPosition && successDataPosition.length > 0) {
            deleteAiLabel(successDataPosition, new HRBaseServiceHelper("tsirm_positionailabl"));
        }
        QFilter[] positionFilters = new QFilter[]{positionStatusFilter};
        count = POSITION_SERVICE_HELPER.count(entityId, positionFilters);
        commonDataSet(count, positionFilters, entityId);
    }

    /**
     * Reads qualifying rows in pages of MAX_PAGE and hands each batch to dealQueryRow. The page
     * count is a ceiling division: for count 12001, pageNum is 2 + 1 = 3, pages start at rows 0,
     * 5000 and 10000, and the last page takes 12001 % 5000 = 2001 rows. Exactly 10000 rows gives
     * two full pages. At or below 5000, a single unpaged query is read with count as the row
     * limit.
     */
    private void commonDataSet(int count, QFilter[] qFilters, String entityId) {
        if (count > MAX_PAGE) {
            int pageNum = count / MAX_PAGE + (count % MAX_PAGE == 0 ? 0 : 1);
            for (int i = 1; i <= pageNum; i++) {
                QueryObject queryObject = new QueryObject();
                DataSet dataSet;
                if ("tsirm_stdrsm".equals(entityId)) {
                    dataSet = getStdRsmDataSet(qFilters, true, i);
                } else {
                    dataSet = getPositionDataSet(qFilters, true, i);
                }
                int size = MAX_PAGE;
                // Only the final page of a count that isn't a multiple of MAX_PAGE is shorter;
                // every other page takes MAX_PAGE rows.
                if (i == pageNum && count % MAX_PAGE != 0) {
                    size = count % MAX_PAGE;
                }
                queryObject.setRows(dataSet, size);
                dealQueryRow(queryObject, entityId);
            }
        } else {
            QueryObject queryObject = new QueryObject();
            DataSet dataSet;
            if ("tsirm_stdrsm".equals(entityId)) {
                dataSet = getStdRsmDataSet(qFilters, false, 0);
            } else {
                dataSet = getPositionDataSet(qFilters, false, 0);
            }
            queryObject.setRows(dataSet, count);
            dealQueryRow(queryObject, entityId);
        }
    }

    /**
     * Labels one batch of rows synchronously, one row after another. Each row's AI labels are
     * generated here, while addLabel stores them in the background. Rows whose id already has
     * label rows are skipped, so a rerun only labels records still without labels.
     */
    private void dealQueryRow(QueryObject queryObject, String entityId) {
        List<Object> rows = queryObject.getRows();
        if (CollectionUtils.isEmpty(rows)) {
            return;
        }
        // Row ids are parsed as longs, and a missing id becomes 0. Every 0 is removed on the next
        // line, so the 'in' filters below only see real ids.
        List<Long> mainIdList = rows.stream().map(row -> {
            Map map = (Map) row;
            Object objId = map.get("id");
            if (null != objId) {
                return Long.parseLong(objId.toString());
            }
            return 0L;
        }).collect(Collectors.toList());
        mainIdList.removeAll(Lists.newArrayList(0L));
        if ("tsirm_stdrsm".equals(entityId)) {
            List<Long> haveAiLabelStdRsmIdList = new ArrayList<>();
            // One query finds every resume in the batch that already has label rows. The result
            // serves as a skip list in the row loop.
            DynamicObject[] dynamicObjects = StdRsmKnowledgeDataHelper.getInstance().queryByFilter("id,stdRsm.id", new QFilter[]{new QFilter("stdrsm", "in", mainIdList)});
            if (null != dynamicObjects && dynamicObjects.length > 0) {
                haveAiLabelStdRsmIdList.addAll(Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("stdRsm.id")).collect(Collectors.toList()));
            }
            rows.forEach(row -> {
                Map map = (Map) row;
                Object sourcevid = map.get("sourcevid");
                // Rows without sourcevid are skipped because getAiLabel loads the resume content
                // by that value, not by the row id.
                if (null == sourcevid) {
                    return;
                }

                Object objId = map.get("id");
                if (null == objId) {
                    return;
                }
                long id = Long.parseLong(objId.toString());
                if (haveAiLabelStdRsmIdList.contains(id)) {
                    return;
                }
                Object workingYears = map.get("workingyears");
                Object partwt = map.get("partwt");
                BigDecimal workYearDecimal;
                // When partwt is a date, working time comes from
                // ResumeAnalysisHelper.calMonthByStartDate. Otherwise the stored workingyears is
                // used as given, or 0 when that is absent too.
                if (partwt instanceof Date) {
                    Date stdRsmPartWt = (Date) partwt;
                    // 开始工作时间
                    int workYear = ResumeAnalysisHelper.calMonthByStartDate(stdRsmPartWt);
                    workYearDecimal = new BigDecimal(workYear);
                } else {
                    if (workingYears == null) {
                        workYearDecimal = new BigDecimal(0);
                    } else {
                        workYearDecimal = new BigDecimal(workingYears.toString());
                    }
                }

                // The requirement text plays no part on the resume path, so an empty string is
                // passed.
                Map<String, List<String>> aiLabelMap = getAiLabel(Long.parseLong(sourcevid.toString()), "", workYearDecimal, "tsirm_stdrsm");
                addLabel(aiLabelMap, id, entityId);
            });
        } else {
            List<Long> haveAiLabelPositionIdList = new ArrayList<>();
            // Same skip list for positions, keyed by the position reference of the label rows.
            DynamicObject[] dynamicObjects = PositionKnowledgeDataHelper.getInstance().queryByFilter("id,position.id", new QFilter[]{new QFilter("position", "in", mainIdList)});
            if (null != dynamicObjects && dynamicObjects.length > 0) {
                haveAiLabelPositionIdList.addAll(Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("position.id")).collect(Collectors.toList()));
            }

            rows.forEach(row -> {
                Map map = (Map) row;
                Object requirementObj = map.get("anoposrequirement");
                // Positions without requirement text are skipped, since that text is the only
                // input to position labelling.
                if (null == requirementObj) {
                    return;
                }
                Object objId = map.get("id");
                if (null == objId) {
                    return;
                }
                long id = Long.parseLong(objId.toString());
                if (haveAiLabelPositionIdList.contains(id)) {
                    return;
                }
                String requirement = null;
                // The requirement can arrive as a localized string or as a plain string. For any
                // other type, requirement stays null and is still passed on.
                if (requirementObj instanceof ILocaleString) {
                    ILocaleString requirementLocal = (ILocaleString) requirementObj;
                    requirement = requirementLocal.getLocaleValue();
                }
                if (requirementObj instanceof String) {
                    requirement = (String) requirementObj;
                }
                // On the position path getAiLabel ignores the main id and the working time, hence
                // 0 and null.
                Map<String, List<String>> aiLabelMap = getAiLabel(0L, requirement, null, "tsirm_positiontpl");
                addLabel(aiLabelMap, id, entityId);
            });
        }

    }

    /**
     * Pages are ordered by createtime, and a fixed sort order is what keeps offsets consistent
     * across pages. start is (pageNo - 1) * MAX_PAGE, so page 3 starts at row 10000, and pageNo 0
     * or 1 both start at 0.
     */
    private DataSet getStdRsmDataSet(QFilter[] qFilters, boolean isPage, int pageNo) {
        if (isPage) {
            int start = pageNo <= 1 ? 0 : (pageNo - 1) * MAX_PAGE;
            return ORM.create().queryDataSet(this.getClass().getSimpleName() + "stdrsm", "tsirm_stdrsm", "id,sourcevid,workingyears,partwt",
                    qFilters, "createtime", start, MAX_PAGE, WithEntityEntryDistinctable.get());
        } else {
            return ORM.create().queryDataSet(this.getClass().getSimpleName() + "stdrsm", "tsirm_stdrsm", "id,sourcevid,workingyears,partwt",
                    qFilters, "createtime");
        }
    }

    /**
     * Same paging scheme as getStdRsmDataSet, but reading id and anoposrequirement.
     */
    private DataSet getPositionDataSet(QFilter[] qFilters, boolean isPage, int pageNo) {
        if (isPage) {
            int start = pageNo <= 1 ? 0 : (pageNo - 1) * MAX_PAGE;
            return ORM.create().queryDataSet(this.getClass().getSimpleName() + "position", "tsirm_positiontpl",
                    "id,anoposrequirement", qFilters, "createtime", start, MAX_PAGE, WithEntityEntryDistinctable.get());
        } else {
            return ORM.create().queryDataSet(this.getClass().getSimpleName() + "position", "tsirm_positiontpl",
                    "id,anoposrequirement", qFilters, "createtime");
        }
    }

    /**
     * 构造匹配到的结果map.
     *
     * @param mainDynamicObject 需要匹配的主数据对象
     * @param entityId          实体标识 标准简历、职位模板
     * @return Map<String, List<SearchTargetDataResult>>
     */
    public Map<String, List<SearchTargetDataResult>> getFitResultMap(DynamicObject mainDynamicObject, String entityId) {
        // A null object or a blank entity id gives an empty, mutable map rather than null.
        if (null == mainDynamicObject || HRStringUtils.isBlank(entityId)) {
            return new HashMap<>();
        }
        long id = mainDynamicObject.getLong("id");
        DynamicObject[] aiArray;
        // 已经有AI标签
        if ("tsirm_stdrsm".equals(entityId)) {
            // Loads the existing label rows with their schema number and dimension. Any entity id
            // other than tsirm_stdrsm is treated as a position. An empty result makes doFit
            // generate labels first.
            aiArray = StdRsmKnowledgeDataHelper.getInstance().getByStdRsm(id, "id,knowledgeconfig.schemanumber,knowledgeconfig.dimension,label");
        } else {
            aiArray = PositionKnowledgeDataHelper.getInstance().getByPosition(id, "id,knowledgeconfig.schemanumber,knowledgeconfig.dimension,label");
        }
        return doFit(mainDynamicObject, entityId, aiArray);
    }

    /**
     * Produces the dimension-to-labels map for one record. For resumes, mainId is the sourcevid
     * used to load the resume's attached collections, and working time feeds the AI extraction.
     * Language and major labels from those collections are then put into the map, replacing any AI
     * values under those keys. For positions, only the requirement text is used.
     */
    private Map<String, List<String>> getAiLabel(long mainId, String requirement, BigDecimal workYears, String entityId) {
        Map<String, List<String>> aiLabelMap;
        // 人员 tsirm_stdrsm  /  position tsirm_positiontpl
        if ("tsirm_stdrsm".equals(entityId)) {
            IResumeService resumeService = (IResumeService) RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
            resumeService.setMainEntryNumber("tsirm_stdrsm");
            Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap = resumeService.getStdRsm(mainId);
            aiLabelMap = GuessYouFitService.getInstance().getAiEmpLabel(workYears, stdRsmAttachmentDataMap);
            setStdRsmLocalLabel(stdRsmAttachmentDataMap, aiLabelMap);
        } else {
            aiLabelMap = TalentSelectionService.getInstance().getAiPositionLabel(requirement);
        }
        return aiLabelMap;
    }

    /**
     * Labels a record that has none yet, working from the already loaded object rather than from
     * ids. It starts persisting the labels through addLabel before returning them to doFit.
     */
    private Map<String, List<String>> beforeDoFitWithNoAi(DynamicObject mainDynamicObject, String entityId) {
        long id = mainDynamicObject.getLong("id");
        Map<String, List<String>> aiLabelMap;
        // 人员 tsirm_stdrsm  /  position tsirm_positiontpl
        if ("tsirm_stdrsm".equals(entityId)) {
            Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap = InterviewAiService.getInstance().getStdRsmAttachmentData(mainDynamicObject);
            // 重新计算工作年限
            Date stdRsmPartWt = mainDynamicObject.getDate("partwt");
            // workingyears on the passed object is overwritten with the value derived from partwt,
            // so the caller's object changes. Without partwt, the stored value is kept.
            if (null != stdRsmPartWt) {
                // 开始工作时间
                int workYear = ResumeAnalysisHelper.calMonthByStartDate(stdRsmPartWt);
                mainDynamicObject.set("workingyears", workYear);
            }
            aiLabelMap = GuessYouFitService.getInstance().getAiEmpLabel(mainDynamicObject, stdRsmAttachmentDataMap);
            setStdRsmLocalLabel(stdRsmAttachmentDataMap, aiLabelMap);
        } else {
            // For positions, the AI label call takes the loaded position object directly.
            aiLabelMap = TalentSelectionService.getInstance().getAiPositionLabel(mainDynamicObject);
        }
        // 保存label
        addLabel(aiLabelMap, id, entityId);
        return aiLabelMap;
    }

    /**
     * 获取匹配的标签集合.
     *
     * @param mainDynamicObject 主数据DynamicObject
     * @param entityId          主数据名字
     * @param aiArray           已有标签
     * @return Map<维度，标签集合>
     */
    private Map<String, List<SearchTargetDataResult>> doFit(DynamicObject mainDynamicObject, String entityId, DynamicObject[] aiArray) {
        AIMatchLogUtil.setName(mainDynamicObject);
        long allStart = System.currentTimeMillis();
        Map<String, List<SearchTargetDataResult>> fitResultMap = new HashMap<>();
        // 人员 tsirm_stdrsm  /  position tsirm_positiontpl
        String type = "tsirm_stdrsm".equals(entityId) ? "position" : "person";
        if (null == aiArray || aiArray.length == 0) {
            // 没有AI标签时先生成标签数据
            Map<String, List<String>> aiLabelMap = beforeDoFitWithNoAi(mainDynamicObject, entityId);
            // 每个dimension 调一次 ai search接口
            aiLabelMap.forEach((dimension, labelList) -> {
                // Only the first schema config for a dimension and type is used. When that config
                // has no schema number yet, a schema is created and the same in-memory object is
                // read again.
                DynamicObject[] knowledgeDynamicObjects = KnowledgeSchemaHelper.getInstance().queryByDimensionAndType(dimension, type);
                if (null == knowledgeDynamicObjects || knowledgeDynamicObjects.length == 0) {
                    return;
                }
                DynamicObject knowledgeDynamicObject = knowledgeDynamicObjects[0];
                String schemaNumber = knowledgeDynamicObject.getString("schemanumber");
                if (HRStringUtils.isBlank(schemaNumber)) {
                    addOneSchema(knowledgeDynamicObject);
                    // 重新取一遍
                    schemaNumber = knowledgeDynamicObject.getString("schemanumber");
                }
                // A schema number still blank after creation leaves the dimension out of the
                // result rather than failing the whole match.
                if (HRStringUtils.isBlank(schemaNumber)) {
                    LOG.error("search schemaNumber is empty  {} , {} ", dimension, type);
                    return;
                }
                if (CollectionUtils.isEmpty(labelList)) {
                    LOG.error("labelList is empty. dimension==={} , type==={} ", dimension, type);
                    return;
                }
                long start = System.currentTimeMillis();

                // Freshly generated labels are searched directly. They are not read back from the
                // label table, which addLabel may still be writing.
                List<SearchTargetDataResult> search = search(schemaNumber, labelList);
                LOG.info("search once dimension total cost {} ", System.currentTimeMillis() - start);
                fitResultMap.put(dimension, search);
            });
        } else {
            // With stored labels, every schema config of the target type is mapped from dimension
            // to schema number. toMap throws IllegalStateException if two configs share a
            // dimension.
            DynamicObject[] knowledgeDynamicObjects = KnowledgeSchemaHelper.getInstance().queryByType(type);
            if (null == knowledgeDynamicObjects || knowledgeDynamicObjects.length == 0) {
                return fitResultMap;
            }
            Map<String, String> dimensionToSchemaMap = Arrays.stream(knowledgeDynamicObjects).collect(Collectors.toMap(dynamicObject -> dynamicObject.getString("dimension"), dynamicObject -> dynamicObject.getString("schemanumber")));
            // 每个dimension 调一次 ai search接口
            Map<String, List<DynamicObject>> map = Arrays.stream(aiArray).collect(Collectors.groupingBy(dynamicObject -> dynamicObject.getString("knowledgeconfig.dimension")));
            // Stored label rows are grouped by their config's dimension, and the target-side
            // schema for that dimension is looked up. Dimensions with no target schema are logged
            // and skipped.
            map.forEach((dimension, list) -> {
                String schemaNumber = dimensionToSchemaMap.get(dimension);
                if (HRStringUtils.isBlank(schemaNumber)) {
                    LOG.error("dimension   schema is bank {} ", dimension);
                    return;
                }
                List<String> labelList = list.stream().map(dynamicObject -> dynamicObject.getString("label")).collect(Collectors.toList());
                if (CollectionUtils.isEmpty(labelList)) {
                    LOG.error("label is empty  from ai table  dimension {} ", dimension);
                    return;
                }
                long start = System.currentTimeMillis();
                List<SearchTargetDataResult> search = search(schemaNumber, labelList);
                LOG.info("search once dimension total cost {} ", System.currentTimeMillis() - start);
                fitResultMap.put(dimension, search);
            });
        }

        LOG.info("fit once  total cost {} ", System.currentTimeMillis() - allStart);
        return fitResultMap;
    }

    /**
     * Puts language names from the language skill rows into 'language', and specialty names of the
     * highest-education rows into 'major'. Each key is written only when its source yields rows,
     * so otherwise any AI value under that key remains.
     */
    private void setStdRsmLocalLabel(Map<String, DynamicObjectCollection> stdRsmAttachmentDataMap, Map<String, List<String>> aiLabelMap) {
        // 从标准简历中获取 语种和专业
        DynamicObjectCollection langSkillCollection = stdRsmAttachmentDataMap.get("tsirm_stdlangskill");
        if (!CollectionUtils.isEmpty(langSkillCollection)) {
            List<String> langTypeList = langSkillCollection.stream().map(dynamicObject -> dynamicObject.getString("language.name")).collect(Collectors.toList());
            aiLabelMap.put("language", langTypeList);
        }
        DynamicObjectCollection eduCollection = stdRsmAttachmentDataMap.get("tsirm_stdeduexp");
        if (!CollectionUtils.isEmpty(eduCollection)) {
            List<DynamicObject> list = eduCollection.stream().filter(dynamicObject -> dynamicObject.getBoolean("ishighestedu")).collect(Collectors.toList());
            Optional.of(list).filter(lists -> !CollectionUtils.isEmpty(lists)).ifPresent(eduList -> {
                List<String> specialtyName = eduList.stream().map(dynamicObject -> dynamicObject.getString("specialtyname")).collect(Collectors.toList());
                aiLabelMap.put("major", specialtyName);
            });
        }
    }

    /**
     * 以label为维度去向量库查询结果.
     *
     * @param schemaNumber 向量库
     * @param labelList    标签集合
     * @return List<SearchTargetDataResult>
     */
    private List<SearchTargetDataResult> search(String schemaNumber, List<String> labelList) {
        // Runs one knowledge search per label on THREAD_POOL and concatenates the reranked
        // results. A label whose search or rerank throws is logged and contributes an empty list,
        // so one failure never drops the others. labelList must not be null, because its size sets
        // the latch count.
        LOG.info("start to search by schema {}, label size {}", schemaNumber, CollectionUtils.isEmpty(labelList) ? 0 : labelList.size());
        String traceId = AIMatchLogUtil.setLabels(labelList);
        long start = System.currentTimeMillis();
        List<SearchTargetDataResult> searchResultList = new ArrayList<>();
        List<Future<List<SearchTargetDataResult>>> futureList = new ArrayList<>(labelList.size());
        // The latch counts down in finally, so await returns only after every task has ended,
        // successfully or not. With an empty label list the count is already zero.
        CountDownLatch countDownLatch = new CountDownLatch(labelList.size());
        labelList.forEach(label -> futureList.add(THREAD_POOL.submit(() -> {
            List<SearchTargetDataResult> searchList = new ArrayList<>();
            try {
                List<SearchTargetDataResult> dataResults = ExtKnowledgeAiService.getInstance().search(schemaNumber, label);
                // 过滤掉businessId为0的无效数据
                dataResults.removeIf(searchTargetResult -> searchTargetResult.getData() != null && ("0").equals(searchTargetResult.getData().get("businessId")));
                AIMatchLogUtil.setLabelSearchResult(traceId, schemaNumber, label, dataResults);
                // Reranking may replace scores and drop hits below the configured threshold before
                // this label's results are merged.
                List<SearchTargetDataResult> rerankResults = rerankLabel(label, dataResults);
                AIMatchLogUtil.setLabelRerankResult(traceId, schemaNumber, label, rerankResults);
                searchList.addAll(rerankResults);
            } catch (Exception e) {
                LOG.error("thread  search knowledge error ", e);
            } finally {
                countDownLatch.countDown();
            }
            return searchList;
        })));
        try {
            // If interrupted, the method stops waiting and goes on to collect the futures, where
            // future.get blocks until each task finishes.
            countDownLatch.await();
        } catch (InterruptedException e) {
            LOG.error("thread search error", e);
        }

        // Results are gathered in submission order, which is label order. The same record can
        // appear once for every label that hit it, which gives it several scores in that dimension
        // later.
        futureList.forEach(future -> {
            try {
                searchResultList.addAll(future.get());
            } catch (Exception e) {
                LOG.error("thread search get future error", e);
            }
        });
        LOG.info("search  schema  cost {} ", System.currentTimeMillis() - start);
        LOG.info("KnowledgeService  schema {} search  result {} ", schemaNumber, SerializationUtils.toJsonString(searchResultList));
        return searchResultList;
    }

    /**
     * Persists labels in a background task started with ThreadPools.executeOnce, so the call
     * returns before anything is saved and failures inside never reach the caller. Labels are
     * stored under the record's own type: person for resumes, position otherwise.
     */
    public void addLabel(Map<String, List<String>> aiLabelMap, Long id, String entityId) {
        ThreadPools.executeOnce("saveAiLabel", () -> {
            aiLabelMap.forEach((dimensionKey, labelList) -> {
                // 人员 tsirm_stdrsm  /  position tsirm_positiontpl
                String type = "tsirm_stdrsm".equals(entityId) ? "person" : "position";
                DynamicObject[] knowledgeDynamicObjects = KnowledgeSchemaHelper.getInstance().queryByDimensionAndType(dimensionKey, type);
                // A dimension is stored only when a schema config exists for it and that config
                // has entry rows; those rows name the knowledge fields that doAddLabel writes.
                if (null == knowledgeDynamicObjects || knowledgeDynamicObjects.length == 0) {
                    return;
                }
                DynamicObject knowledgeDynamicObject = knowledgeDynamicObjects[0];
                long repoId = knowledgeDynamicObject.getLong("id");
                String schemaNumber = knowledgeDynamicObject.getString("schemanumber");
                DynamicObjectCollection entryEntity = knowledgeDynamicObject.getDynamicObjectCollection("entryentity");

                if (CollectionUtils.isEmpty(entryEntity)) {
                    return;
                }

                if (HRStringUtils.isBlank(schemaNumber)) {
                    addOneSchema(knowledgeDynamicObject);
                    // 重新取一遍
                    schemaNumber = knowledgeDynamicObject.getString("schemanumber");
                }
                if (HRStringUtils.isBlank(schemaNumber)) {
                    return;
                }

                // The set drops duplicate labels within a dimension so each is stored once, and
                // the original order is lost.
                Set<String> set = new HashSet<>(labelList);
                if (CollectionUtils.isEmpty(set)) {
                    return;
                }
                doAddLabel(id, repoId, schemaNumber, entryEntity, new ArrayList<>(set), entityId);
            });
        });
    }

    /**
     * Creates the schema in the knowledge service, then saves the config. Callers re-read
     * schemanumber from the same object and rely on these calls to fill it.
     */
    private void addOneSchema(DynamicObject knowledgeDynamicObject) {
        ExtKnowledgeAiService.getInstance().addSchema(new DynamicObject[]{knowledgeDynamicObject});
        KnowledgeSchemaHelper.getInstance().save(new DynamicObject[]{knowledgeDynamicObject});
    }

    /**
     * Writes one label row per non-blank label and pushes matching rows to the schema. Each
     * knowledge row is positional: label, main id as a string, new row id. It is matched against
     * fieldKeys, the entry fieldnames in order plus a trailing id. For fieldnames [a, b], label
     * 'Java' of record 123 gives keys [a, b, id] and row ['Java', '123', newId]. search reads
     * 'label' and 'businessId' back from hits, so the first two names must line up. Table row and
     * knowledge entry share one id, so deleteAiLabel removes both together.
     */
    private void doAddLabel(Long id, long repoId, String schemaNumber, DynamicObjectCollection entryEntity, List<String> labelList, String entityId) {
        Date date = new Date();
        List<DynamicObject> repoDataList = new ArrayList<>();
        List<String> fieldKeys = new ArrayList<>();
        entryEntity.forEach(entryRow -> fieldKeys.add(entryRow.getString("fieldname")));
        fieldKeys.add("id");
        List<List<Object>> dataList = new ArrayList<>();
        long currUserId = RequestContext.get().getCurrUserId();
        labelList.forEach(label -> {
            if (HRStringUtils.isBlank(label)) {
                return;
            }
            DynamicObject newDynamicObject = "tsirm_stdrsm".equals(entityId) ? StdRsmKnowledgeDataHelper.getInstance().generateEmptyDynamicObject() : PositionKnowledgeDataHelper.getInstance().generateEmptyDynamicObject();
            long currentId = ID.genLongId();
            newDynamicObject.set("id", currentId);
            if ("tsirm_stdrsm".equals(entityId)) {
                newDynamicObject.set("stdrsm", id);
            } else {
                newDynamicObject.set("position", id);
            }
            newDynamicObject.set("knowledgeconfig", repoId);
            newDynamicObject.set("label", label);
            newDynamicObject.set("createtime", date);
            newDynamicObject.set("modifytime", date);
            newDynamicObject.set("creator", currUserId);
            newDynamicObject.set("modifier", currUserId);
            List<Object> dataObject = new ArrayList<>();
            dataObject.add(label);
            dataObject.add(String.valueOf(id));
            dataObject.add(currentId);
            dataList.add(dataObject);
            repoDataList.add(newDynamicObject);
        });
        // Label rows are saved before the knowledge push, so if the push throws, the rows stay in
        // the table without knowledge data.
        if ("tsirm_stdrsm".equals(entityId)) {
            StdRsmKnowledgeDataHelper.getInstance().save(repoDataList.toArray(new DynamicObject[0]));
        } else {
            PositionKnowledgeDataHelper.getInstance().save(repoDataList.toArray(new DynamicObject[0]));
        }
        LOG.info("start batchAddKnowledge  by param {} , {} ,{}  ", schemaNumber, SerializationUtils.toJsonString(fieldKeys), SerializationUtils.toJsonString(dataList));
        ExtKnowledgeAiService.getInstance().batchAddKnowledge(schemaNumber, fieldKeys, dataList);
    }

    /**
     * 根据业务逻辑计算维度分数.
     *
     * @param fitResultList 匹配结果
     * @return Map<Long, BigDecimal> 主数据和最后的得分
     */
    public Map<Long, BigDecimal> calculateDimensionScore(Map<String, List<SearchTargetDataResult>> fitResultList) {
        // Turns per-dimension search hits into one weighted score per matched record. Scores are
        // regrouped per record and averaged per dimension to two decimals. Skill, language,
        // experience and major each add their average times their configured percent. A dimension
        // absent from a record's map counts as score 1 and adds its full percent, while a present
        // key holding null adds 0. Example: skill 0.80 with percent 0.4 adds 0.32.
        LOG.info("KnowledgeService start  calculateDimensionScore param {}", JSONObject.toJSONString(fitResultList));
        // 转换每个占比
        Map<Long, Map<String, List<BigDecimal>>> mainToDimensionScore = new HashMap<>();
        getMainToDimensionScoreListMap(fitResultList, mainToDimensionScore);
        LOG.info("KnowledgeService mainToDimensionScore result {}", JSONObject.toJSONString(mainToDimensionScore));
        // 每个维度求平均值，保留两位小数
        Map<Long, Map<String, BigDecimal>> result = new HashMap<>();
        calculateMainToDimensionScore(mainToDimensionScore, result);
        LOG.info("KnowledgeService dimension average score result {}", JSONObject.toJSONString(result));
        // 维度权重计算
        Map<Long, BigDecimal> mainScoreMap = new LinkedHashMap<>();
        result.forEach((mainId, dimensionScoreMap) -> {
            BigDecimal skillAverage = new BigDecimal(0);
            if (dimensionScoreMap.containsKey("skill")) {
                BigDecimal skillScore = dimensionScoreMap.get("skill");
                if (null != skillScore) {
                    skillAverage = skillScore.multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getSkillPercent()));
                }
            } else {
                // An unsearched dimension gets full weight, as if it had matched with score 1.
                // Searched dimensions are always filled, even with 0.0, so only unsearched ones
                // reach this branch.
                skillAverage = new BigDecimal(1).multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getSkillPercent()));
            }
            BigDecimal languageAverage = new BigDecimal(0);
            if (dimensionScoreMap.containsKey("language")) {
                BigDecimal languageScore = dimensionScoreMap.get("language");
                if (null != languageScore) {
                    languageAverage = languageScore.multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getLanguagePercent()));
                }
            } else {
                languageAverage = new BigDecimal(1).multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getLanguagePercent()));
            }

            BigDecimal experienceAverage = new BigDecimal(0);
            if (dimensionScoreMap.containsKey("experience")) {
                BigDecimal experienceScore = dimensionScoreMap.get("experience");
                if (null != experienceScore) {
                    experienceAverage = experienceScore.multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getExperiencePercent()));
                }
            } else {
                experienceAverage = new BigDecimal(1).multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getExperiencePercent()));
            }

            BigDecimal majorAverage = new BigDecimal(0);
            if (dimensionScoreMap.containsKey("major")) {
                BigDecimal majorScore = dimensionScoreMap.get("major");
                if (null != majorScore) {
                    majorAverage = majorScore.multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getMajorPercent()));
                }
            } else {
                majorAverage = new BigDecimal(1).multiply(BigDecimal.valueOf(DicConfigHelper.getInstance().getMajorPercent()));
            }
            // Dimension keys other than the four named here are averaged but never weighted into
            // the score.
            BigDecimal score = skillAverage.add(languageAverage).add(experienceAverage).add(majorAverage);
            mainScoreMap.put(mainId, score);
        });
        LOG.info("KnowledgeService dimension weight average score result {}", JSONObject.toJSONString(mainScoreMap));
        List<Map.Entry<Long, BigDecimal>> sortList = new ArrayList<>(mainScoreMap.entrySet());
        sortList.sort(Map.Entry.<Long, BigDecimal>comparingByValue().reversed());
        List<Long> mainIdList = sortList.stream().map(Map.Entry::getKey).collect(Collectors.toList());
        // With no scored records, an empty HashMap is returned and nothing is passed to
        // AIMatchLogUtil. Otherwise the returned map follows the iteration order of result, not
        // score order, so callers sort with sortByScore.
        if (CollectionUtils.isEmpty(mainIdList)) {
            return new HashMap<>();
        }
        AIMatchLogUtil.setMatchResult(fitResultList, mainScoreMap, result);
        return mainScoreMap;
    }

    /**
     * 排序.
     *
     * @param mainScoreMap main及分值
     * @return main集合
     */
    public List<Long> sortByScore(Map<Long, BigDecimal> mainScoreMap) {
        // Orders record ids by score, highest first. Equal scores keep the map's iteration order
        // because List.sort is stable.
        List<Map.Entry<Long, BigDecimal>> sortList = new ArrayList<>(mainScoreMap.entrySet());
        sortList.sort(Map.Entry.<Long, BigDecimal>comparingByValue().reversed());
        return sortList.stream().map(Map.Entry::getKey).collect(Collectors.toList());
    }

    /**
     * Averages each record's scores per dimension, rounded half up to two decimals: scores 0.8 and
     * 0.75 sum to 1.55, and 1.55 / 2 gives 0.78. The per-record map is created on first use and
     * reused for the record's later dimensions.
     */
    private void calculateMainToDimensionScore(Map<Long, Map<String, List<BigDecimal>>> mainToDimensionScore, Map<Long, Map<String, BigDecimal>> result) {
        mainToDimensionScore.forEach((mainId, dimensionToScoreMap) -> {
            dimensionToScoreMap.forEach((dimension, totalScoreList) -> {
                Map<String, BigDecimal> dimensionToScore = result.get(mainId);
                if (null == dimensionToScore) {
                    dimensionToScore = new HashMap<>();
                }
                int count = 0;
                if (!CollectionUtils.isEmpty(totalScoreList)) {
                    count = totalScoreList.size();
                }
                BigDecimal sum = totalScoreList.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                BigDecimal divide = sum.divide(new BigDecimal(count), 2, RoundingMode.HALF_UP);
                dimensionToScore.put(dimension, divide);
                result.put(mainId, dimensionToScore);
            });
        });
    }

    /**
     * Inverts dimension, record and scores into record, dimension and scores. Every record then
     * gets a single 0.0 for each searched dimension where it had no hit. A dimension searched with
     * no hits therefore averages to 0, not to the default of 1 used for unsearched ones.
     */
    private void getMainToDimensionScoreListMap(Map<String, List<SearchTargetDataResult>> fitResultList, Map<Long, Map<String, List<BigDecimal>>> mainToDimensionScore) {
        Map<String, Map<Long, List<BigDecimal>>> dimensionMainScoreMap = new HashMap<>();
        getDimensionToMainScoreListMap(fitResultList, dimensionMainScoreMap);
        LOG.info("KnowledgeService dimensionMainScoreMap result {}", JSONObject.toJSONString(dimensionMainScoreMap));
        dimensionMainScoreMap.forEach((dimension, idToScoreMap) -> {
            idToScoreMap.forEach((mainId, scoreList) -> {
                // 转换一下
                Map<String, List<BigDecimal>> dimensionToScoreMap = mainToDimensionScore.get(mainId);
                if (null == dimensionToScoreMap) {
                    dimensionToScoreMap = new HashMap<>();
                }
                List<BigDecimal> bigDecimalList = dimensionToScoreMap.get(dimension);
                if (CollectionUtils.isEmpty(bigDecimalList)) {
                    bigDecimalList = new ArrayList<>();
                }
                bigDecimalList.addAll(scoreList);
                dimensionToScoreMap.put(dimension, bigDecimalList);
                mainToDimensionScore.put(mainId, dimensionToScoreMap);
            });
        });

        // 如果可选的维度知识库无数据，则默认给一个0.0作为分数
        Set<String> dimensionSet = fitResultList.keySet();
        dimensionSet.forEach(dimension -> {
            mainToDimensionScore.values().forEach(map -> {
                List<BigDecimal> bigDecimals = map.get(dimension);
                if (CollectionUtils.isEmpty(bigDecimals)) {
                    bigDecimals = new ArrayList<>();
                    bigDecimals.add(new BigDecimal("0.0"));
                }
                map.put(dimension, bigDecimals);
            });
        });
    }

    /**
     * Groups hit scores by dimension and by the businessId in each hit's data. Hits without data
     * or without businessId are skipped, and repeated hits on one record keep all their scores.
     */
    private void getDimensionToMainScoreListMap(Map<String, List<SearchTargetDataResult>> fitResultList, Map<String, Map<Long, List<BigDecimal>>> dimensionMainScoreMap) {
        fitResultList.forEach((dimension, list) -> {
            Map<Long, List<BigDecimal>> oneDimensionPositionMap = new HashMap<>();
            list.forEach(targetDataResult -> {
                float score = targetDataResult.getScore();
                Map<String, Object> map = targetDataResult.getData();
                if (null == map) {
                    return;
                }
                Object mainIdObj = map.get("businessId");
                if (null == mainIdObj) {
                    return;
                }
                long mainId = Long.parseLong(mainIdObj.toString());
                List<BigDecimal> scoreBigDecimalList = oneDimensionPositionMap.get(mainId);
                if (CollectionUtils.isEmpty(scoreBigDecimalList)) {
                    scoreBigDecimalList = new ArrayList<>();
                }
                // The float score goes through String.valueOf so the decimal keeps its short
                // printed form: 0.8f becomes 0.8 rather than its long binary expansion.
                BigDecimal scoreDecimal = new BigDecimal(String.valueOf(score));
                scoreBigDecimalList.add(scoreDecimal);
                oneDimensionPositionMap.put(mainId, scoreBigDecimalList);
            });
            dimensionMainScoreMap.put(dimension, oneDimensionPositionMap);
        });
    }

    /**
     * 维度label重排序.此处主要是调用重排序模型，过滤掉相似度低于阈值的label数据
     *
     * @param query dimensionLabel 维度label
     * @param data  ai检索的标签
     * @return 维度label重排序结果
     */
    private List<SearchTargetDataResult> rerankLabel(String query, List<SearchTargetDataResult> data) {
        // 结果先默认赋值为传入数据
        List<SearchTargetDataResult> resultData = new ArrayList<>(data);
        // 如果待查询列表为空，直接返回结果
        if (CollectionUtils.isEmpty(data)) {
            LOG.info("KnowledgeService.dimensionLabelRerank# data is empty.");
            return resultData;
        }
        LOG.info("KnowledgeService.dimensionLabelRerank# query label === {}, data === {}", query, JSONObject.toJSONString(data));
        // 是否开启重排序模型判断
        boolean isEnableRerank = DicConfigHelper.getInstance().isEnableReranker();
        if (!isEnableRerank) {
            LOG.info("KnowledgeService.dimensionLabelRerank# rerank is disable.");
            return resultData;
        }
        // The rerank request is non-streaming. The query is the searched label, and the documents
        // are the labels stored in the hits.
        Map<String, String> contextMap = new HashMap<>(16);
        contextMap.put("stream", "false");
        // 获取重排序模型
        String serviceNumber = DicConfigHelper.getInstance().getRerankerModel();
        if (HRStringUtils.isEmpty(serviceNumber)) {
            LOG.info("KnowledgeService.dimensionLabelRerank# rerank service number is empty.");
            return resultData;
        }
        LOG.info("KnowledgeService.dimensionLabelRerank# serviceNumber from config is {}", serviceNumber);
        Map<String, Object> params = new HashMap<>(16);
        // 将data的label字段的值放入List
        List<String> dataList = data.stream().filter(dataResult -> dataResult.getData() != null)
                .map(dataResult -> dataResult.getData().get("label").toString())
                .collect(Collectors.toList());

        if(CollectionUtils.isEmpty(dataList)) {
            LOG.info("KnowledgeService.dimensionLabelRerank# rerank data is empty.");
            return resultData;
        }
        params.put("query", query);
        params.put("documents", dataList);
        Map<String, String> rerankResult = ExtKnowledgeAiService.getInstance().rerank(contextMap, serviceNumber, params);
        LOG.info("KnowledgeService.dimensionLabelRerank# rerankResult === {}", rerankResult);
        if (CollectionUtils.isEmpty(rerankResult)) {
            LOG.info("KnowledgeService.dimensionLabelRerank# rerankResult is empty.");
            return resultData;
        }
        String status = rerankResult.get("status");
        // On success, each returned index points into resultData. A hit's score is replaced by
        // relevance_score only when its stored label equals the returned document, so an index
        // that doesn't line up leaves the score alone. Scores change on the hit objects
        // themselves, which resultData shares with data.
        if (HRStringUtils.equals(status, "success")) {
            // 处理result字段中的查询结果
            String jsonStr = rerankResult.get("result");
            Map<String, Object> resultMap = SerializationUtils.fromJsonString(jsonStr, Map.class);
            List<Map<String, Object>> rerankData = (List<Map<String, Object>>) resultMap.get("results");
            for (Map<String, Object> datum : rerankData) {
                int index = (int) datum.get("index");
                String label = (String) datum.get("document");
                Object relevanceScoreStr = datum.get("relevance_score");
                SearchTargetDataResult searchTargetDataResult = resultData.get(index);
                if (searchTargetDataResult.getData() != null &&
                        searchTargetDataResult.getData().get("label") != null &&
                        HRStringUtils.equals(searchTargetDataResult.getData().get("label").toString(), label)) {
                    BigDecimal score = new BigDecimal(relevanceScoreStr.toString());
                    searchTargetDataResult.setScore(score.floatValue());
                }
            }
        }
        // 设定重排序阈值
        float relevanceScore = DicConfigHelper.getInstance().getRerankRelevanceScore();
        // The threshold applies whether or not reranking succeeded, and a value of zero or below
        // turns filtering off. With threshold 0.5, hits scored 0.7 and 0.3 leave only the 0.7 one.
        if (relevanceScore <= 0) {
            return resultData;
        }
        LOG.info("KnowledgeService.dimensionLabelRerank# relevanceScore from config is {}", relevanceScore);
        LOG.info("KnowledgeService.dimensionLabelRerank# result data before remove low score==={}", JSONObject.toJSONString(resultData));
        resultData.removeIf(result -> result.getScore() < relevanceScore);
        LOG.info("KnowledgeService.dimensionLabelRerank# query label === {}, result data === {}", query, JSONObject.toJSONString(resultData));
        return resultData;
    }

    public QFilter labRelStatusFilter() {
        // 排除 labrelstatusprd 不为 1010 的劳动关系状态分类
        HRBaseServiceHelper statusServiceHelper = new HRBaseServiceHelper("hbss_labrelstatuscls");
        // Collects the ids of classifications whose labrelstatusprd id is not 1010L. The returned
        // filter excludes records in any of those classifications.
        DynamicObject[] statusObjs = statusServiceHelper.query("id,labrelstatusprd", new QFilter[]{new QFilter("labrelstatusprd.id", "!=", 1010L)});
        List<Long> statusIds = Arrays.stream(statusObjs).map(obj -> obj.getLong("id")).collect(Collectors.toList());
        return new QFilter("labrelstatuscls.id", "not in", statusIds);
    }

    public void positionNewOrUpdateAfterAuditPass(Long positionId) {
        // Regenerates a position's labels after approval when the positionmatch switch is on. A
        // missing position or blank requirement stops the run before anything is deleted.
        // Otherwise the existing labels are deleted, and new ones are generated and stored in the
        // background.
        LOG.info("start to  positionNewOrUpdateAfterAuditPass {}", positionId);
        if (!AiConfigHelper.getInstance().getIfOpen("positionmatch")) {
            return;
        }
        DynamicObject[] dynamicObjects = PositionDataHelper.queryPositionByQFilter("anoposrequirement", new QFilter[]{new QFilter("id", "=", positionId)});
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            LOG.error("positionNewOrUpdateAfterAuditPass queryPositionByQFilter  fail by position {}", positionId);
            return;
        }
        DynamicObject position = dynamicObjects[0];
        ILocaleString anoposRequirement = position.getLocaleString("anoposrequirement");
        if (null == anoposRequirement) {
            LOG.error("positionNewOrUpdateAfterAuditPass queryPositionByQFilter  get anoposrequirement fail  by position {}", positionId);
            return;
        }
        String requirement = anoposRequirement.getLocaleValue();
        if (HRStringUtils.isBlank(requirement)) {
            LOG.error("queryPositionByQFilter  get anoposrequirement fail  by position {}", positionId);
            return;
        }
        // 当前是否存在AI标签
        DynamicObject[] positionLabels = PositionKnowledgeDataHelper.getInstance().getByPosition(positionId, "id,knowledgeconfig.schemanumber");
        // 如果存在则删除再次保存
        if (null != positionLabels && positionLabels.length > 0) {
            LOG.info("positionNewOrUpdateAfterAuditPass start to deleteAiLabel  by size {}", positionLabels.length);
            deleteAiLabel(positionLabels, new HRBaseServiceHelper("tsirm_positionailabl"));
        }
        // Label generation errors are logged, not thrown. The old labels are already gone at this
        // point, so a failure leaves the position without labels.
        try {
            // positionId is passed here but ignored on the position path; only the requirement
            // text drives labelling.
            Map<String, List<String>> positionLabelMap = getAiLabel(positionId, requirement, null, "tsirm_positiontpl");
            LOG.info("positionNewOrUpdateAfterAuditPass  getAiLabel  {} ", positionLabelMap);
            addLabel(positionLabelMap, positionId, "tsirm_positiontpl");
        } catch (Exception e) {
            LOG.error("positionNewOrUpdateAfterAuditPass add new error ", e);
        }
    }

    public void candidateLabelNewOrUpdate() {
        // Relabels the current user's own resume when the personmatch switch is on, finding that
        // resume through getStdRsmByUserId.
        if (!AiConfigHelper.getInstance().getIfOpen("personmatch")) {
            return;
        }
        DynamicObject stdRsm = getStdRsmByUserId();
        LOG.info("candidateLabelNewOrUpdate start ");
        if (null == stdRsm) {
            LOG.error("candidateLabelNewOrUpdate start fail by current person have not stdRsm");
            return;
        }
        long stdRsmId = stdRsm.getLong("id");
        DynamicObject[] stdRsmAiLabels = StdRsmKnowledgeDataHelper.getInstance().queryByFilter("id,knowledgeconfig.schemanumber", new QFilter[]{new QFilter("stdrsm", "=", stdRsmId)});

        // Existing labels are removed before the sourcevid check, so a resume whose sourcevid is 0
        // ends up with no labels at all.
        if (null != stdRsmAiLabels && stdRsmAiLabels.length > 0) {
            LOG.info("candidateLabelNewOrUpdate   deleteAiLabel by size {}", stdRsmAiLabels.length);
            deleteAiLabel(stdRsmAiLabels, new HRBaseServiceHelper("tsirm_stdrsmailabl"));
        }
        long vid = stdRsm.getLong("sourcevid");
        if (0 == vid) {
            LOG.error("candidateLabelNewOrUpdate start fail by current stdRsm vid empty");
            return;
        }

        Date stdRsmPartWt = stdRsm.getDate("partwt");
        // Without partwt, the working time passed to the AI is 0; the stored workingyears isn't
        // read here.
        int workYear = 0;
        if (null != stdRsmPartWt) {
            // 开始工作时间
            workYear = ResumeAnalysisHelper.calMonthByStartDate(stdRsmPartWt);
        }
        BigDecimal workYearDecimal = new BigDecimal(workYear);
        try {
            // getAiLabel takes the sourcevid, while addLabel stores the resume id as the owner of
            // the labels.
            Map<String, List<String>> stdRsmLabelMap = getAiLabel(vid, "", workYearDecimal, "tsirm_stdrsm");
            LOG.error("candidateLabelNewOrUpdate getAiLabel  {}", stdRsmLabelMap);
            addLabel(stdRsmLabelMap, stdRsmId, "tsirm_stdrsm");
        } catch (Exception e) {
            LOG.error("candidateLabelNewOrUpdate   add new error ", e);
        }
    }

    public DynamicObject getStdRsmByUserId() {
        // Goes from the login user to the employee relation by account, then to that employee's
        // current-version resume with datastatus 1 and status B. Returns null when either lookup
        // finds nothing or empid is 0.
        long bosUserId = RequestContext.get().getCurrUserId();
        DynamicObject empRelDynamicObject = EMP_REL_SERVICE_HELPER.queryOne("empid", new QFilter("account", "=", bosUserId));
        if (null == empRelDynamicObject) {
            return null;
        }
        long empId = empRelDynamicObject.getLong("empid");
        if (0 == empId) {
            return null;
        }
        return STD_RSM_SERVICE_HELPER.queryOne("id,sourcevid,mid,partwt,birthday,fullname,workingyears",
                new QFilter[]{new QFilter("iscurrentversion", "=", "1"),
                        new QFilter("empid", "=", empId),
                        new QFilter("datastatus", "=", "1"),
                        new QFilter("status", "=", "B")});
    }

    /**
     * Groups label row ids by schema number, deletes all those rows from the given table, then
     * removes the same ids from each schema's knowledge data. Rows with a blank schema number are
     * skipped and stay in the table. An exception from either step is logged and ends the
     * deletion, so knowledge data may remain.
     */
    private void deleteAiLabel(DynamicObject[] mainToAiLabels, HRBaseServiceHelper serviceHelper) {
        if (null != mainToAiLabels && mainToAiLabels.length > 0) {
            Map<String, List<Long>> schemaAiIdMap = new HashMap<>();
            List<Long> deleteMainIdList = new ArrayList<>();
            Arrays.stream(mainToAiLabels).forEach(dynamicObject -> {
                // 按schema分组，先删除数据库数据，再删除ai数据
                String schemaNumber = dynamicObject.getString("knowledgeconfig.schemanumber");
                if (HRStringUtils.isBlank(schemaNumber)) {
                    return;
                }
                List<Long> mainIdList = schemaAiIdMap.get(schemaNumber);
                if (CollectionUtils.isEmpty(mainIdList)) {
                    mainIdList = new ArrayList<>();
                }
                mainIdList.add(dynamicObject.getLong("id"));
                deleteMainIdList.add(dynamicObject.getLong("id"));
                schemaAiIdMap.put(schemaNumber, mainIdList);
            });
            try {
                serviceHelper.delete(deleteMainIdList.toArray());
                schemaAiIdMap.forEach((schema, schemaPositionAiIdList) -> ExtKnowledgeAiService.getInstance().batchDeleteKnowledgeData(schema, schemaPositionAiIdList));
            } catch (Exception e) {
                LOG.error("deleteAiLabel error ", e);
            }

        }
    }

    /**
     * 删除main对应的标签.
     *
     * @param mainId   主数据ID
     * @param entityId 实体id
     */
    public void deleteAiLabel(List<Long> mainId, String entityId) {
        // Does nothing only when both the position and the person matching switches are off.
        // Otherwise it deletes labels for the listed record ids, treating any entity id other than
        // tsirm_stdrsm as a position.
        if (!AiConfigHelper.getInstance().getIfOpen("positionmatch") &&
                !AiConfigHelper.getInstance().getIfOpen("personmatch")) {
            return;
        }
        LOG.info("start to deleteAiLabel by param {} , {}  ", mainId, entityId);
        DynamicObject[] aiLabels;
        HRBaseServiceHelper serviceHelper;
        //  人员tsirm_stdrsm  其他按职位处理
        if (HRStringUtils.equals("tsirm_stdrsm", entityId)) {
            aiLabels = StdRsmKnowledgeDataHelper.getInstance().queryByFilter("id,knowledgeconfig.schemanumber", new QFilter[]{new QFilter("stdrsm", "in", mainId)});
            serviceHelper = new HRBaseServiceHelper("tsirm_stdrsmailabl");
        } else {
            aiLabels = PositionKnowledgeDataHelper.getInstance().queryByFilter("id,knowledgeconfig.schemanumber", new QFilter[]{new QFilter("position", "in", mainId)});
            serviceHelper = new HRBaseServiceHelper("tsirm_positionailabl");
        }
        deleteAiLabel(aiLabels, serviceHelper);
    }
}
