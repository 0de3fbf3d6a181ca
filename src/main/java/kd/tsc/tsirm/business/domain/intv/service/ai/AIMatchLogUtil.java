/*
 * Records a per-request debug trail of the AI label matching flow in tsirm_aimatchlog records,
 * written only when the tsirm_aimatchlog parameter in tsrbd_cfgparam holds "true". Each public
 * static entry point makes a throwaway instance, checks that switch, loads or creates the log
 * record by trace id or by current thread and trace id, appends header values or entry rows, and
 * saves it; the two per-label setters run one at a time, so parallel searches add to one record.
 * setLabels returns the number of the record it wrote to, the same key the traceId argument of
 * setLabelSearchResult and setLabelRerankResult is matched against. setName and setMatchResult
 * find the record by thread id and the current trace id. Database failures are logged and
 * swallowed, so matching continues.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;

public class AIMatchLogUtil {
    private static final Log LOG = LogFactory.getLog(AIMatchLogUtil.class);
    /**
     * Property list loaded by both record queries: the header fields plus every row field of the
     * six entry collections (sp, ss, rp, rs, mp, ms), so addNew on a loaded collection appends to
     * rows already stored.
     */
    private final String fields = "name,number,creator,createtime,labels,type,spentryentity.splabel,spentryentity.spdim,spentryentity.spmatch,spentryentity.spknow,ssentryentity.sslabel,ssentryentity.ssdim,ssentryentity.ssmatch,ssentryentity.ssknow,rpentryentity.rplabel,rpentryentity.rpdim,rpentryentity.rpknow,rpentryentity.rpmatch,rsentryentity.rslabel,rsentryentity.rsdim,rsentryentity.rsmatch,rsentryentity.rsknow,expratio,skillratio,majorratio,langratio,mpentryentity.mpstd,mpentryentity.mpres,mpentryentity.mpexpmatch,mpentryentity.mpskillmatch,mpentryentity.mpmajormatch,mpentryentity.mplangmatch,msentryentity.msstd,msentryentity.msres,msentryentity.msexpmatch,msentryentity.msskillmatch,msentryentity.msmajormatch,msentryentity.mslangmatch";

    /**
     * 添加当前提取到的标签值
     *
     * @param labels 标签
     * @return 流水号
     */
    public static String setLabels(List<String> labels) {
        // The request trace id is returned on every early exit, so the caller still gets a key
        // even when nothing is written.
        String traceId = RequestContext.get().getTraceId();
        LOG.info("AIMatchLogUtil.setLabels# traceId={},labels={}", traceId, labels);
        // An empty label list writes nothing, not even a new record; a null list would throw here.
        if (labels.isEmpty()) {
            return traceId;
        }
        AIMatchLogUtil logUtil = new AIMatchLogUtil();
        boolean enableMatchLog = logUtil.isEnableMatchLog();
        if (!enableMatchLog) {
            return traceId;
        }
        // getLogObj returns null only when a query throws; a missing record falls back to the
        // thread lookup, which builds a new unsaved one.
        DynamicObject logObj = logUtil.getLogObj(traceId);
        if (logObj == null) {
            return traceId;
        }

        String labelStr = logObj.getString("labels");
        // First batch of labels on this record: stores them comma-joined and snapshots the four
        // dimension weights from DicConfigHelper, so the weights reflect the configuration when
        // labels were first logged.
        if (HRStringUtils.isEmpty(labelStr)) {
            logObj.set("labels", String.join(",", labels));
            logObj.set("expratio", DicConfigHelper.getInstance().getExperiencePercent());
            logObj.set("skillratio", DicConfigHelper.getInstance().getSkillPercent());
            logObj.set("majorratio", DicConfigHelper.getInstance().getMajorPercent());
            logObj.set("langratio", DicConfigHelper.getInstance().getLanguagePercent());
        } else {
            // Later batches are appended; if the combined text would reach 2000 characters the
            // batch is dropped and the stored labels stay unchanged. For example, 1990 existing
            // characters plus ",abcdefghij" gives 2001, so the batch is skipped.
            String newLabelStr = labelStr + "," + String.join(",", labels);
            if (newLabelStr.length() < 2000) {
                logObj.set("labels", newLabelStr);
            }
        }
        logUtil.save(logObj);
        // Returns the record's number, which is the current trace id.
        return logObj.getString("number");
    }

    /**
     * 添加当前标签提取到的知识查询结果
     *
     * @param schemaNumber  知识配置的编码
     * @param currentLabel  当前标签索引
     * @param searchResults 知识查询结果
     */
    public static synchronized void setLabelSearchResult(String traceId, String schemaNumber, String currentLabel, List<SearchTargetDataResult> searchResults) {
        LOG.info("AIMatchLogUtil.setLabelSearchResult# traceId={}, schemaNumber={}, currentLabel={}, searchResults={}",
                traceId, schemaNumber, currentLabel, SerializationUtils.toJsonString(searchResults));
        AIMatchLogUtil logUtil = new AIMatchLogUtil();
        boolean enableMatchLog = logUtil.isEnableMatchLog();
        if (!enableMatchLog) {
            return;
        }
        DynamicObject logObj = logUtil.getLogObj(traceId);
        if (logObj == null) {
            return;
        }
        // Maps the knowledge schema to the log side; an unknown schema yields "", so neither
        // branch below runs and nothing is saved.
        String type = logUtil.getTypeSchemeNumber(schemaNumber);
        if (type.equals(Type.POSITION.getCode())) {
            DynamicObjectCollection spEntry = logObj.getDynamicObjectCollection("spentryentity");
            // The dimension is looked up from the first result that has data and retried on later
            // results only while the lookup returns empty; all rows from this call then share that
            // dimension.
            String dim = "";
            for (SearchTargetDataResult searchResult : searchResults) {
                float score = searchResult.getScore();
                Map<String, Object> data = searchResult.getData();
                if (data == null) {
                    continue;
                }
                // The result's "id" value must parse as a long; a non-numeric id throws
                // NumberFormatException out of this method, since nothing here catches it.
                Long stdId = Long.parseLong(data.get("id").toString());
                if (HRStringUtils.isEmpty(dim)) {
                    dim = logUtil.getStdKnowledgeDim(stdId);
                }

                DynamicObject newRow = spEntry.addNew();
                newRow.set("splabel", currentLabel);
                newRow.set("spdim", dim);
                newRow.set("spmatch", String.valueOf(score));
                newRow.set("spknow", stdId);
            }
            // Saved once after all rows are added; an empty list or one whose results all lack
            // data still saves the record unchanged.
            logUtil.save(logObj);
        }
        if (type.equals(Type.PERSON.getCode())) {
            // The person side mirrors the position branch but writes ssentryentity and resolves
            // the dimension through tsirm_positionailabl instead of tsirm_stdrsmailabl.
            DynamicObjectCollection ssEntry = logObj.getDynamicObjectCollection("ssentryentity");
            String dim = "";
            for (SearchTargetDataResult searchResult : searchResults) {
                float score = searchResult.getScore();
                Map<String, Object> data = searchResult.getData();
                if (data == null) {
                    continue;
                }
                Long stdId = Long.parseLong(data.get("id").toString());
                if (HRStringUtils.isEmpty(dim)) {
                    dim = logUtil.getPosKnowledgeDim(stdId);
                }

                DynamicObject newRow = ssEntry.addNew();
                newRow.set("sslabel", currentLabel);
                newRow.set("ssdim", dim);
                newRow.set("ssmatch", String.valueOf(score));
                newRow.set("ssknow", stdId);
            }
            logUtil.save(logObj);
        }
    }

    /**
     * 添加当前标签的知识重排结果
     *
     * @param schemaNumber  知识配置的编码
     * @param currentLabel  当前标签索引
     * @param rerankResults 重排结果
     */
    public static synchronized void setLabelRerankResult(String traceId, String schemaNumber, String currentLabel, List<SearchTargetDataResult> rerankResults) {
        LOG.info("AIMatchLogUtil.setLabelRerankResult# traceId={}, schemaNumber={}, currentLabel={}, searchResults={}",
                traceId, schemaNumber, currentLabel, SerializationUtils.toJsonString(rerankResults));
        AIMatchLogUtil logUtil = new AIMatchLogUtil();
        boolean enableMatchLog = logUtil.isEnableMatchLog();
        if (!enableMatchLog) {
            return;
        }
        DynamicObject logObj = logUtil.getLogObj(traceId);
        if (logObj == null) {
            return;
        }
        // Same type mapping and row building as setLabelSearchResult, but rows go to the rerank
        // collections rpentryentity and rsentryentity.
        String type = logUtil.getTypeSchemeNumber(schemaNumber);
        if (type.equals(Type.POSITION.getCode())) {
            DynamicObjectCollection rpEntry = logObj.getDynamicObjectCollection("rpentryentity");
            String dim = "";
            for (SearchTargetDataResult result : rerankResults) {
                float score = result.getScore();
                Map<String, Object> data = result.getData();
                if (data == null) {
                    continue;
                }
                Long stdId = Long.parseLong(data.get("id").toString());
                if (HRStringUtils.isEmpty(dim)) {
                    dim = logUtil.getStdKnowledgeDim(stdId);
                }
                DynamicObject newRow = rpEntry.addNew();
                newRow.set("rplabel", currentLabel);
                newRow.set("rpdim", dim);
                newRow.set("rpmatch", String.valueOf(score));
                newRow.set("rpknow", stdId);
            }
            logUtil.save(logObj);
        }
        if (type.equals(Type.PERSON.getCode())) {
            DynamicObjectCollection rsEntry = logObj.getDynamicObjectCollection("rsentryentity");
            String dim = "";
            for (SearchTargetDataResult result : rerankResults) {
                float score = result.getScore();
                Map<String, Object> data = result.getData();
                if (data == null) {
                    continue;
                }
                Long stdId = Long.parseLong(data.get("id").toString());
                if (HRStringUtils.isEmpty(dim)) {
                    dim = logUtil.getPosKnowledgeDim(stdId);
                }
                DynamicObject newRow = rsEntry.addNew();
                newRow.set("rslabel", currentLabel);
                newRow.set("rsdim", dim);
                newRow.set("rsmatch", String.valueOf(score));
                newRow.set("rsknow", stdId);
            }
            logUtil.save(logObj);
        }
    }

    /**
     * 设置当前推荐变量
     *
     * @param mainDynamicObject 推荐变量dyamic
     */
    public static void setName(DynamicObject mainDynamicObject) {
        // Unlike the trace-id setters, this takes no trace id and always works on the record of
        // the current thread and request.
        AIMatchLogUtil logUtil = new AIMatchLogUtil();
        boolean enableMatchLog = logUtil.isEnableMatchLog();
        if (!enableMatchLog) {
            return;
        }
        // When no record carries this thread and trace id, a new one keyed by the current trace
        // id is created and then saved below.
        DynamicObject logObj = logUtil.getLogObjByThreadId();
        if (logObj == null) {
            return;
        }
        String formId = mainDynamicObject.getDynamicObjectType().getName();
        String name;
        // Defaults to position; only an object of form tsirm_stdrsm marks the record as person.
        logObj.set("type", "position");
        if ("tsirm_stdrsm".equals(formId)) {
            logObj.set("type", "person");
        }
        // Objects with a fullname property log that value instead of name.
        if (mainDynamicObject.containsProperty("fullname")) {
            name = mainDynamicObject.getString("fullname");
        } else {
            name = mainDynamicObject.getString("name");
        }
        logObj.set("name", name);
        logUtil.save(logObj);
    }

    private String getTypeSchemeNumber(String schemaNumber) {
        // 查询知识配置的类型
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_knowledgeconfig");
        DynamicObject config = serviceHelper.queryOne("type", new QFilter[]{new QFilter("schemanumber", "=", schemaNumber)});
        if (config == null) {
            return "";
        }
        // The config type is inverted: "person" maps to "position", and every other stored value
        // maps to "person".
        return config.getString("type").equals("person") ? "position" : "person";
    }

    /**
     * 设置当前匹配结果
     *
     * @param result      匹配结果map
     * @param dimScoreMap 维度匹配分
     */
    public static void setMatchResult(Map<String, List<SearchTargetDataResult>> fitResultList, Map<Long, BigDecimal> result, Map<Long, Map<String, BigDecimal>> dimScoreMap) {
        LOG.info("AIMatchLogUtil.setLabelRerankResult# result={}, dimScoreMap={}", SerializationUtils.toJsonString(result), SerializationUtils.toJsonString(dimScoreMap));
        AIMatchLogUtil logUtil = new AIMatchLogUtil();
        boolean enableMatchLog = logUtil.isEnableMatchLog();
        if (!enableMatchLog) {
            return;
        }
        DynamicObject logObj = logUtil.getLogObjByThreadId();
        if (logObj == null) {
            return;
        }
        // The type comes from the knowledge ids in fitResultList, not from a schema number. An
        // empty map or no identifiable id gives "", which skips both branches and writes nothing.
        String type = logUtil.getType(fitResultList);
        LOG.info("AIMatchLogUtil.setMatchResult# type = {}", type);
        if (type.equals(Type.POSITION.getCode())) {
            DynamicObjectCollection mpEntry = logObj.getDynamicObjectCollection("mpentryentity");
            for (Map.Entry<Long, BigDecimal> entry : result.entrySet()) {
                Long stdId = entry.getKey();
                // Position rows store the overall score through floatValue, so 0.8333333333
                // becomes "0.8333333"; the person branch below stores BigDecimal.toString at full
                // scale.
                String score = String.valueOf(entry.getValue().floatValue());
                DynamicObject newRow = mpEntry.addNew();
                newRow.set("mpstd", stdId);
                newRow.set("mpres", score);
                // Every key of result must have an entry in dimScoreMap, or this get throws
                // NullPointerException; a missing dimension inside that entry is written as "0".
                BigDecimal experience = dimScoreMap.get(stdId).get("experience");
                BigDecimal skill = dimScoreMap.get(stdId).get("skill");
                BigDecimal major = dimScoreMap.get(stdId).get("major");
                BigDecimal language = dimScoreMap.get(stdId).get("language");
                newRow.set("mpexpmatch", experience != null ? String.valueOf(experience.floatValue()) : "0");
                newRow.set("mpskillmatch", skill != null ? String.valueOf(skill.floatValue()) : "0");
                newRow.set("mpmajormatch", major != null ? String.valueOf(major.floatValue()) : "0");
                newRow.set("mplangmatch", language != null ? String.valueOf(language.floatValue()) : "0");
            }
            LOG.info("AIMatchLogUtil.setMatchResult# mpEntry.size = {}", mpEntry.size());

            logUtil.save(logObj);
        }
        if (type.equals(Type.PERSON.getCode())) {
            DynamicObjectCollection msEntry = logObj.getDynamicObjectCollection("msentryentity");
            for (Map.Entry<Long, BigDecimal> entry : result.entrySet()) {
                Long stdId = entry.getKey();
                // Full-precision text of the score, unlike the float conversion used for position
                // rows and for the dimension columns here.
                String score = entry.getValue().toString();
                DynamicObject newRow = msEntry.addNew();
                newRow.set("msstd", stdId);
                newRow.set("msres", score);
                BigDecimal experience = dimScoreMap.get(stdId).get("experience");
                BigDecimal skill = dimScoreMap.get(stdId).get("skill");
                BigDecimal major = dimScoreMap.get(stdId).get("major");
                BigDecimal language = dimScoreMap.get(stdId).get("language");
                newRow.set("msexpmatch", experience != null ? String.valueOf(experience.floatValue()) : "0");
                newRow.set("msskillmatch", skill != null ? String.valueOf(skill.floatValue()) : "0");
                newRow.set("msmajormatch", major != null ? String.valueOf(major.floatValue()) : "0");
                newRow.set("mslangmatch", language != null ? String.valueOf(language.floatValue()) : "0");
            }
            LOG.info("AIMatchLogUtil.setMatchResult# msEntry.size = {}", msEntry.size());
            logUtil.save(logObj);
        }
    }

    /**
     * Decides the side from the first element of each non-empty list in turn: an id found in
     * tsirm_stdrsmailabl means position, and one found in tsirm_positionailabl means person. Lists
     * whose first element has no data, or whose id exists in neither entity, are skipped. Returns
     * "" when no list qualifies.
     */
    private String getType(Map<String, List<SearchTargetDataResult>> fitResultList) {
        if (fitResultList.isEmpty()) {
            return "";
        }
        for (Map.Entry<String, List<SearchTargetDataResult>> entry : fitResultList.entrySet()) {
            List<SearchTargetDataResult> value = entry.getValue();
            if (CollectionUtils.isEmpty(value)) {
                continue;
            }
            SearchTargetDataResult result = value.get(0);
            Map<String, Object> data = result.getData();
            if (data != null) {
                Long id = Long.parseLong(data.get("id").toString());

                HRBaseServiceHelper stdKnowHelper = new HRBaseServiceHelper("tsirm_stdrsmailabl");
                if (stdKnowHelper.isExists(id)) {
                    return Type.POSITION.getCode();
                }
                HRBaseServiceHelper posKnowHelper = new HRBaseServiceHelper("tsirm_positionailabl");
                if (posKnowHelper.isExists(id)) {
                    return Type.PERSON.getCode();
                }
            }
        }
        return "";
    }

    /**
     * Reads the dimension of the knowledge config linked to a tsirm_stdrsmailabl record; returns
     * "" when the id does not exist.
     */
    private String getStdKnowledgeDim(Long id) {
        HRBaseServiceHelper knowHelper = new HRBaseServiceHelper("tsirm_stdrsmailabl");
        DynamicObject knowObj = knowHelper.queryOne("id,knowledgeconfig.dimension", id);
        if (knowObj == null) {
            return "";
        }
        return knowObj.getString("knowledgeconfig.dimension");
    }

    /**
     * Same lookup against tsirm_positionailabl records, used for the person side.
     */
    private String getPosKnowledgeDim(Long id) {
        HRBaseServiceHelper knowHelper = new HRBaseServiceHelper("tsirm_positionailabl");
        DynamicObject knowObj = knowHelper.queryOne("id,knowledgeconfig.dimension", id);
        if (knowObj == null) {
            return "";
        }
        return knowObj.getString("knowledgeconfig.dimension");
    }

    /**
     * 查询当前流水号的数据
     *
     * @param traceId 流水号
     * @return 查询到的数据
     */
    private DynamicObject getLogObj(String traceId) {
        LOG.info("AIMatchLogUtil.getLogObj# traceId={}", traceId);
        // An empty trace id falls back to the current request's trace id.
        if (HRStringUtils.isEmpty(traceId)) {
            traceId = RequestContext.get().getTraceId();
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_aimatchlog");
        DynamicObject logObj;
        try {
            logObj = serviceHelper.queryOne(this.fields, new QFilter[]{new QFilter("number", "=", traceId)});
        } catch (Exception exp) {
            LOG.error("getLogObj error", exp);
            return null;
        }
        // No record has this number, so fall back to the thread lookup, which returns an existing
        // record of this thread and request or a new one.
        if (logObj == null) {
            logObj = getLogObjByThreadId();
        }
        return logObj;
    }

    /**
     * Builds an unsaved record keyed by the current trace id and thread id, with status C and
     * enable 1; it is stored only when a setter calls save.
     */
    private DynamicObject createNewData() {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_aimatchlog");
        long threadId = Thread.currentThread().getId();
        String traceId = RequestContext.get().getTraceId();
        LOG.info("AIMatchLogUtil.createNewData# threadId={}, traceId={}", threadId, traceId);
        DynamicObject logObj = serviceHelper.generateEmptyDynamicObject();
        logObj.set("number", traceId);
        logObj.set("thread", String.valueOf(threadId));
        logObj.set("status", "C");
        logObj.set("enable", "1");
        logObj.set("creator", RequestContext.get().getCurrUserId());
        logObj.set("createtime", new Date());
        return logObj;
    }

    private DynamicObject getLogObjByThreadId() {
        long thread = Thread.currentThread().getId();
        LOG.info("AIMatchLogUtil.getLogObjByThreadId# threadId={}", thread);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_aimatchlog");
        try {
            // The thread id is stored as a string, so the filter compares its string form. An
            // existing record for this thread is reused only when the current request created it.
            DynamicObject obj = serviceHelper.queryOne(this.fields, new QFilter[]{new QFilter("thread", "=", String.valueOf(thread)),
                    new QFilter("number", "=", RequestContext.get().getTraceId())});
            if (obj == null) {
                obj = createNewData();
            }
            return obj;
        } catch (Exception exp) {
            LOG.error("getLogObj error", exp);
            return null;
        }
    }

    /**
     * 保存当前调试数据到数据
     *
     * @param logObj 调试数据
     */
    private void save(DynamicObject logObj) {
        // Save errors are only logged, so a logging failure never interrupts the matching call;
        // the unsaved changes are then lost.
        try {
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsirm_aimatchlog");
            serviceHelper.saveOne(logObj);
        } catch (Exception exception) {
            LOG.error("save error", exception);
        }
    }

    /**
     * Read from the database on every setter call, so changing the parameter takes effect on the
     * next call; a missing parameter means disabled.
     */
    private boolean isEnableMatchLog() {
        HRBaseServiceHelper configServiceHelper = new HRBaseServiceHelper("tsrbd_cfgparam");
        DynamicObject configObj = configServiceHelper.queryOne("value", new QFilter("number", "=", "tsirm_aimatchlog"));
        if (configObj == null) {
            return false;
        } else {
            String value = configObj.getString("value");
            // Logging is enabled only when the stored value equals "true".
            return HRStringUtils.equals(value, "true");
        }
    }

    /**
     * Codes written to the log's type field and compared with the results of getTypeSchemeNumber
     * and getType to choose the entry collections.
     */
    public enum Type {
        PERSON("person"),
        POSITION("position");
        private final String code;

        Type(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
