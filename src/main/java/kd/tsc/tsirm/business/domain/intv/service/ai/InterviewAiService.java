/*
 * Builds the text inputs for AI prompts about a candidate and a position, sends them to the GPT
 * service and turns the replies into plain strings or label lists. Candidate data is read from a
 * resume and its child entries and flattened into a label-keyed map serialized as JSON under
 * "var001". Position data goes under "var002", and a theme or a label map goes under "var003".
 * Each public "get…" call pairs one prompt id from DicConfigHelper with one parameter builder and
 * one reply parser. updateAllAppFileAi chains two of these calls: labels are generated first and
 * then fed into the highlight/concern prompt.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRInteDateTimeUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.application.external.ExtGptService;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.util.TsrbsHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.ResumeBoHelper;
import kd.tsc.tsirm.business.domain.rsm.common.helper.RsmHelper;
import kd.tsc.tsirm.business.domain.rsm.sr.service.RsmService;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.resume.IResumeService;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * @description: 面试相关ai模块
 */
public class InterviewAiService {

    /**
     * Shared logger for the GPT failure paths, date parse failures and JSON parse failures below.
     */
    private static final Log LOG = LogFactory.getLog(InterviewAiService.class);

    /**
     * Resource project name passed to every ResManager.loadKDString lookup, so all labels and JSON
     * keys here come from one resource bundle.
     */
    private static final String TSC_TSIRM_BUSINESS = "tsc-tsirm-business";

    /**
     * The constructor is private, so the only instance is the eager singleton below; callers go
     * through getInstance().
     */
    private InterviewAiService() {

    }

    /**
     * Created when the class loads and holds no per-call state, so every method builds fresh maps
     * and can be shared across calls.
     */
    private static final InterviewAiService INTERVIEW_AI_SERVICE = new InterviewAiService();

    /**
     * Returns the one shared instance; setStdRsmEmpInfo also goes through this accessor instead of
     * calling its sibling methods directly.
     */
    public static InterviewAiService getInstance() {
        return INTERVIEW_AI_SERVICE;
    }

    /**
     * 设置简历亮点标签和关注点标签
     *
     * @param appFile      candidate
     * @param labelListMap label
     * @return Map
     */
    public Map<String, String> getAIConcernAndHighLightParam(DynamicObject appFile, Map<String, List<String>> labelListMap) {
        // Starts from the candidate/position parameters ("var001", "var002") and then adds the
        // already generated labels as "var003".
        Map<String, String> param = getAIConcernAndHighLightLabelParam(appFile);

        // The two label lists are keyed by localized captions so the prompt sees readable
        // headings. A missing "light" or "concern" entry in labelListMap puts a null list under
        // its caption.
        Map<String, List<String>> labelMap = new HashMap<>();
        labelMap.put(ResManager.loadKDString("简历亮点标签", "InterviewAiService_77",
                        TSC_TSIRM_BUSINESS),
                labelListMap.get("light"));

        labelMap.put(ResManager.loadKDString("简历关注点标签", "InterviewAiService_78",
                        TSC_TSIRM_BUSINESS),
                labelListMap.get("concern"));
        // Example: light=["A"], concern=["B"] gives var003 as a JSON object with the two captions
        // mapped to ["A"] and ["B"].
        param.put("var003", SerializationUtils.toJsonString(labelMap));
        return param;
    }

    /**
     * Fills "var001" with the candidate's resume JSON and "var002" with the position summary.
     * Returns an empty map when appFile is null or has no position.
     */
    public Map<String, String> getAIConcernAndHighLightLabelParam(DynamicObject appFile) {
        // Only the "var001" and "var002" keys are ever written here; "var003" is added by
        // getAIConcernAndHighLightParam.
        Map<String, String> param = new HashMap<>(4);
        Optional.ofNullable(appFile)
                .filter(file -> appFile.getDynamicObject("position") != null)
                .ifPresent(appFileValue -> {
                    DynamicObject resume;
                    // "appres" may hold either a bare id (Long) or a loaded object, so the resume
                    // is fetched by id only in the first case.
                    if (appFile.get("appres") instanceof Long) {

                        resume = TsrbsHelper.selectById(appFile.getLong("appres"), "tsirm_rsm");
                    } else {
                        resume = appFile.getDynamicObject("appres");
                    }
                    Optional.ofNullable(resume)
                            .ifPresent(resumeObj -> {
                                DynamicObject resumeDynamicObject;
                                // If the full business-object load fails, the resume already at
                                // hand is used, so a lookup error degrades the detail level
                                // instead of aborting the call.
                                try {
                                    resumeDynamicObject = ResumeBoHelper.getOne(resumeObj.getPkValue());
                                } catch (Exception e) {
                                    resumeDynamicObject = resumeObj;
                                }
                                StringBuilder personInfo = new StringBuilder();
                                Optional.ofNullable(resumeDynamicObject)
                                        .ifPresent(dynamicObject -> appendPersonInfo(dynamicObject, personInfo));
                                // "var001" is left out entirely rather than set to an empty string
                                // when nothing was produced.
                                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                                    param.put("var001", personInfo.toString());
                                }
                            });
                    // Position parameters are set even when no resume was found, so "var002" is
                    // present whenever a position exists.
                    DynamicObject position = appFile.getDynamicObject("position");
                    setPositionParam(param, position);

                });

        return param;
    }

    /**
     * Writes only the requirements, responsibilities and position name into "var002". The position
     * must be non-null, because its fields are read directly.
     */
    public void setPositionParam(Map<String, String> param, DynamicObject position) {
        Map<String, String> map = new HashMap<>();
        map.put(ResManager.loadKDString("任职要求", "InterviewAiService_73",
                        TSC_TSIRM_BUSINESS),
                position.getString("anoposrequirement"));
        map.put(ResManager.loadKDString("工作职责", "InterviewAiService_74",
                        TSC_TSIRM_BUSINESS),
                position.getString("posrespon"));
        map.put(ResManager.loadKDString("招聘职位名称", "InterviewAiService_75",
                        TSC_TSIRM_BUSINESS),
                position.getString("name"));
        // Replaces any earlier "var002" in the same map, since keys are fixed.
        param.put("var002", SerializationUtils.toJsonString(map));
    }

    /**
     * 获取在线面试ai文本入参
     *
     * @param appFile candidate
     * @return Map<String, String>
     */
    public Map<String, String> getAIQuestionParam(DynamicObject appFile, String interviewTheme) {
        // Parameters for the interview-question prompt: "var001" holds resume JSON, "var002" holds
        // a richer position summary than setPositionParam builds, and "var003" holds the interview
        // theme.
        Map<String, String> param = new HashMap<>(8);
        Map<String, String> positionInfoMap = new HashMap<>();
        // With a null appFile or no position, only the lambda is skipped; "var002" and "var003"
        // are still written after it.
        Optional.ofNullable(appFile)
                .filter(file -> appFile.getDynamicObject("position") != null)
                .ifPresent(appFileValue -> {
                    DynamicObject position = appFile.getDynamicObject("position");
                    // When any listed property is missing, the position is reloaded by primary
                    // key and the reloaded object replaces the one on the application file for
                    // every later read.
                    if (!(position.containsProperty("posrespon")
                            && position.containsProperty("lowjobgrade")
                            && position.containsProperty("highjobgrade")
                            && position.containsProperty("anoposrequirement")
                            && position.containsProperty("appres"))) {
                        position = PositionHelper.queryOne(position.getPkValue());
                    }
                    String positionName = position.getString("name");
                    positionInfoMap.put(ResManager.loadKDString("招聘职位名称", "InterviewAiService_67",
                                    TSC_TSIRM_BUSINESS),
                            positionName);
                    // The recruiting organization is added only when createorg is set; otherwise
                    // that key is absent from "var002".
                    DynamicObject createOrg = position.getDynamicObject("createorg");
                    Optional.ofNullable(createOrg)
                            .ifPresent(org -> positionInfoMap.put(
                                    ResManager.loadKDString("招聘管理组织", "InterviewAiService_68",
                                            TSC_TSIRM_BUSINESS),
                                    org.getString("name")));
                    // The job-grade range text is produced by PositionDataHelper from the position
                    // object, using whatever grade fields it reads.
                    String jobGrade = PositionDataHelper.positionJobGradeDesc(position);
                    positionInfoMap.put(ResManager.loadKDString("职等范围", "InterviewAiService_69",
                                    TSC_TSIRM_BUSINESS),
                            jobGrade);
                    positionInfoMap.put(ResManager.loadKDString("工作职责", "InterviewAiService_70",
                                    TSC_TSIRM_BUSINESS),
                            position.getString("posrespon"));
                    positionInfoMap.put(ResManager.loadKDString("任职要求", "InterviewAiService_71",
                                    TSC_TSIRM_BUSINESS),
                            position.getString("anoposrequirement"));

                    // Same Long-or-object handling of "appres" as in
                    // getAIConcernAndHighLightLabelParam.
                    DynamicObject resume;
                    if (appFile.get("appres") instanceof Long) {

                        resume = TsrbsHelper.selectById(appFile.getLong("appres"), "tsirm_rsm");
                    } else {
                        resume = appFile.getDynamicObject("appres");
                    }


                    Optional.ofNullable(resume)
                            .ifPresent(resumeObj -> {
                                // Unlike getAIConcernAndHighLightLabelParam, there is no try/catch
                                // around this load here, so a failure propagates to the caller. A
                                // null result simply skips "var001".
                                DynamicObject resumeDynamicObject = ResumeBoHelper.getOne(resumeObj.getPkValue());

                                StringBuilder personInfo = new StringBuilder();
                                Optional.ofNullable(resumeDynamicObject).ifPresent(dynamicObject -> appendPersonInfo(dynamicObject, personInfo));
                                if (HRStringUtils.isNotEmpty(personInfo.toString())) {
                                    param.put("var001", personInfo.toString());
                                }
                            });

                });
        // Always written, so the prompt receives a serialized empty map when no position data was
        // collected.
        param.put("var002", SerializationUtils.toJsonString(positionInfoMap));
        // The theme is passed through unchanged, including a null value.
        param.put("var003", interviewTheme);
        return param;
    }

    /**
     * Assembles the candidate JSON from three sources keyed by the resume id:
     * position/organization history with working years, education rows, and the attachment
     * collections from RsmService. The result is appended to personInfo.
     */
    private void appendPersonInfo(DynamicObject resume, StringBuilder personInfo) {
        Map<String, Object> map = new HashMap<>();
        // 工作经历
        // 获取简历信息
        Object resumePkId = resume.getPkValue();
        // Position/organization relation rows for this resume feed the "任职经历" list built by
        // setPosGreExp.
        DynamicObject[] posOrgRelArray = RsmHelper.getPosorgrelByRsmId(resumePkId);
        setPosGreExp(posOrgRelArray, map);
        // Working years come from the resume header itself, not from the history rows.
        setWorkYear(resume, map);

        // 教育经历
        DynamicObject[] educationArray = RsmHelper.queryEducationByRsmId(resumePkId);
        setEduExp(educationArray, map);


        // 获得简历所有附件信息
        Map<String, DynamicObjectCollection> param = RsmService.getRsmAttach(Long.parseLong(resumePkId.toString()));
        appendOtherAttachment(param, map);
        String personInfoJson = SerializationUtils.toJsonString(map);
        // Caps the payload at 18000 characters by plain substring, so a long resume ends partway
        // through its JSON text.
        if (personInfoJson.length() > 18000) {
            personInfoJson = personInfoJson.substring(0, 18000);
        }
        personInfo.append(personInfoJson);
    }

    /**
     * Converts the "workingyears" field by dividing it by 12, keeping one decimal rounded half-up,
     * and stores it as "{0} 年". For example, 30 becomes "2.5 年" and 31 becomes 2.583, shown as
     * "2.6 年". A null value adds nothing.
     */
    public void setWorkYear(DynamicObject dynamicObject, Map<String, Object> map) {
        BigDecimal workYears = dynamicObject.getBigDecimal("workingyears");
        if (null != workYears) {
            workYears = workYears.divide(new BigDecimal(12), 1, RoundingMode.HALF_UP);
            String workYearDesc = ResManager.loadKDString("{0} 年", "InterviewAiService_0",
                    TSC_TSIRM_BUSINESS, workYears.toString());
            map.put(ResManager.loadKDString("工作年限", "InterviewAiService_65", TSC_TSIRM_BUSINESS, new Object[0]), workYearDesc);
        }
    }

    /**
     * Same conversion as the DynamicObject overload, for callers that already hold the raw value.
     */
    public void setWorkYear(BigDecimal workYears, Map<String, Object> map) {

        if (null != workYears) {
            workYears = workYears.divide(new BigDecimal(12), 1, RoundingMode.HALF_UP);
            String workYearDesc = ResManager.loadKDString("{0} 年", "InterviewAiService_0",
                    TSC_TSIRM_BUSINESS, workYears.toString());
            map.put(ResManager.loadKDString("工作年限", "InterviewAiService_65", TSC_TSIRM_BUSINESS, new Object[0]), workYearDesc);
        }
    }

    /**
     * Formats each education row into one sentence of dates, school, major, degree and education
     * form. The list is always stored under its label, even when the array is null, which gives an
     * empty list.
     */
    public void setEduExp(DynamicObject[] educationArray, Map<String, Object> map) {
        List<String> eduList = new ArrayList<>();

        Optional.ofNullable(educationArray).ifPresent(array -> {
            Arrays.stream(array).forEach(dynamicObject -> {
                // Null slots in the array are skipped instead of producing blank sentences.
                if (null == dynamicObject) {
                    return;
                }
                Date startDate = dynamicObject.getDate("startdate");
                Date endDate = dynamicObject.getDate("endingdate");
                DynamicObject school = dynamicObject.getDynamicObject("schoolname");
                String otherSchoolName = dynamicObject.getString("othschname");
                String specialtyName = dynamicObject.getString("specialtyname");
                DynamicObject education = dynamicObject.getDynamicObject("education");
                DynamicObject educationForm = dynamicObject.getDynamicObject("educationform");
                // A free-text school name takes precedence over the referenced school record.
                // Dates are shown as year-month, and missing parts become empty strings.
                String edu = ResManager.loadKDString("{0}至{1}  在{2}  {3}  学习， "
                                + "学历：{4}，学历性质：{5} ", "InterviewAiService_2",
                        TSC_TSIRM_BUSINESS,
                        startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                        endDate == null ? "" : HRDateTimeUtils.format(endDate, "yyyy-MM"),
                        HRStringUtils.isNotEmpty(otherSchoolName) ? otherSchoolName :
                                school == null ? "" : school.getString("name"),
                        HRStringUtils.isBlank(specialtyName) ? "" : specialtyName,
                        education == null ? "" : education.getString("name"),
                        educationForm == null ? "" : educationForm.getString("name")
                );
                eduList.add(edu);
            });
        });
        // Overwrites any previous education entry in the map, so calling this twice keeps only the
        // last array.
        map.put(ResManager.loadKDString("教育经历", "InterviewAiService_66",
                TSC_TSIRM_BUSINESS), eduList);
    }

    /**
     * Formats each position/organization row as "start to end at company, department, position".
     * The list is always stored under its label, even when empty.
     */
    public void setPosGreExp(DynamicObject[] posOrgRelArray, Map<String, Object> map) {

        List<String> expList = new ArrayList<>();

        Optional.ofNullable(posOrgRelArray).ifPresent(pos -> {
            Arrays.stream(pos).forEach(dynamicObject -> {
                if (null == dynamicObject) {
                    return;
                }
                // The try covers one row only, so a parse failure drops that entry and the loop
                // continues with the next.
                try {
                    Date startDate = dynamicObject.getDate("startdate");
                    Date endDate = dynamicObject.getDate("endingdate");
                    // Cut-off date: any end date after it is shown as the "至今" label instead of a
                    // year-month. This lets open-ended records with far-future end dates read as
                    // current.
                    Date maxDate = HRDateTimeUtils.parseDate("2100-12-31 00:00:00", "yyyy-MM-dd");
                    DynamicObject company = dynamicObject.getDynamicObject("company");
                    DynamicObject adminOrg = dynamicObject.getDynamicObject("adminorg");
                    DynamicObject position = dynamicObject.getDynamicObject("position");
                    String exp = ResManager.loadKDString("{0}至{1}  在{2} {3} "
                                    + "任职： {4} ", "InterviewAiService_1",
                            TSC_TSIRM_BUSINESS,
                            startDate == null ? "" : HRDateTimeUtils.format(startDate, "yyyy-MM"),
                            endDate == null ? "" : endDate.after(maxDate) ?
                                    ResManager.loadKDString("至今", "InterviewAiService_12", TSC_TSIRM_BUSINESS) :
                                    HRDateTimeUtils.format(endDate, "yyyy-MM"),
                            company == null ? "" : company.getString("name"),
                            adminOrg == null ? "" : adminOrg.getString("name"),
                            position == null ? "" : position.getString("name")
                    );
                    expList.add(exp);
                } catch (ParseException e) {
                    LOG.error("parse date error", e);
                }
            });
        });
        // The list is stored under its label even when every row was skipped.
        map.put(ResManager.loadKDString("任职经历", "InterviewAiService_64",
                TSC_TSIRM_BUSINESS), expList);
    }

    /**
     * Batch variant of getStdRsmAttachmentData. The service is pointed at the "tsirm_stdrsm" main
     * entity before loading child entries for the given entry numbers.
     */
    protected Map<String, Map<Long, List<DynamicObject>>> batchStdRsmAttachmentData(List<DynamicObject> stdRsmList, Set<String> stdEntryNumbers) {
        // The service object comes from the prototype factory and is configured on each call,
        // right before it is used.
        IResumeService resumeService = (IResumeService) RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setMainEntryNumber("tsirm_stdrsm");
        return resumeService.batchStdRsmList(stdRsmList.toArray(new DynamicObject[0]), stdEntryNumbers);

    }

    /**
     * Loads the child collections of one standard resume. They are keyed by entity name, which is
     * what appendOtherAttachment and setStdRsmEmpInfo switch on.
     */
    protected Map<String, DynamicObjectCollection> getStdRsmAttachmentData(DynamicObject stdRsm) {
        IResumeService resumeService = (IResumeService) RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        resumeService.setMainEntryNumber("tsirm_stdrsm");
        // The lookup uses the standard resume's "sourcevid", not its own primary key.
        long vid = stdRsm.getLong("sourcevid");
        return resumeService.getStdRsm(vid);
    }

    /**
     * Builds "var001" for a standard resume. Attachments come first, then education, work history
     * and working years, all in one label-keyed map. Unlike appendPersonInfo, no 18000-character
     * cap is applied.
     */
    protected void setStdRsmEmpInfo(DynamicObject stdRsm, Map<String, String> param) {
        Map<String, DynamicObjectCollection> stdRsmData = getStdRsmAttachmentData(stdRsm);
        Map<String, Object> map = new HashMap<>();

        // 附属实体数据
        getInstance().appendOtherAttachment(stdRsmData, map);

        // 教育经历
        DynamicObjectCollection eduCollection = stdRsmData.get("tsirm_stdeduexp");
        // Education and work history are added only when their collections are non-empty, so those
        // labels may be absent here, unlike in appendPersonInfo.
        if (!CollectionUtils.isEmpty(eduCollection)) {
            DynamicObject[] educationArray = eduCollection.toArray(new DynamicObject[0]);
            getInstance().setEduExp(educationArray, map);
        }
        // 工作经历
        DynamicObjectCollection proGreCollection = stdRsmData.get("tsirm_stdposorgrel");
        if (!CollectionUtils.isEmpty(proGreCollection)) {
            DynamicObject[] posOrgRelArray = proGreCollection.toArray(new DynamicObject[0]);
            getInstance().setPosGreExp(posOrgRelArray, map);
        }
        // Working years are read from the standard resume header with the same divide-by-12 rule.
        getInstance().setWorkYear(stdRsm, map);
        // Serialized directly into the caller's param map; any earlier "var001" there is replaced.
        param.put("var001", SerializationUtils.toJsonString(map));
    }

    /**
     * Sends each known child collection to its formatter. Both the standard ("tsirm_std…") and
     * employee ("tsirm_empcv…") entity names map to the same handler, and unknown entity names are
     * ignored.
     */
    protected void appendOtherAttachment(Map<String, DynamicObjectCollection> param, Map<String, Object> map) {

        param.forEach((entryKey, collection) -> {
            // Each handler writes under a fixed label, so if a map held both variants of one kind,
            // the one visited last would replace the other.
            switch (entryKey) {
                case "tsirm_empcvworkexp":
                case "tsirm_stdrsmworkexp":
                    // 前工作经历
                    appendPreWork(collection, map);
                    break;
                case "tsirm_stdproexp":
                case "tsirm_empcvproexp":
                    // 项目经验
                    appendProExp(collection, map);
                    break;
                case "tsirm_stdproskl":
                case "tsirm_empcvproskl":
                    // 专业技能
                    appendProSkill(collection, map);
                    break;
                case "tsirm_stdlangskill":
                case "tsirm_empcvlangskill":
                    // 语言能力
                    appendLanguageSkill(collection, map);
                    break;
                case "tsirm_stdperrprecord":
                case "tsirm_empcvperrprecord":
                    // 奖惩记录
                    appendPerRpRecord(collection, map);
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Lists reward/punishment records as label-keyed maps under "奖惩记录". An empty or null
     * collection adds nothing.
     */
    private void appendPerRpRecord(DynamicObjectCollection collection, Map<String, Object> map) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        Map<String, String> mapping = perRpRecordKeyMapping();

        String reward = ResManager.loadKDString("奖励", "InterviewAiService_61",
                TSC_TSIRM_BUSINESS);
        String punish = ResManager.loadKDString("惩罚", "InterviewAiService_62",
                TSC_TSIRM_BUSINESS);
        String record = ResManager.loadKDString("奖惩记录", "InterviewAiService_63",
                TSC_TSIRM_BUSINESS);

        Optional.of(collection).ifPresent(list -> list.forEach(dynamicObject -> {
            Map<String, Object> param = new HashMap<>(16);
            String flag = dynamicObject.getString("flag");
            // Only flag "1" counts as a reward; any other value, including null, is shown as a
            // punishment.
            param.put(mapping.get("flag"), "1".equals(flag) ? reward : punish);

            String typeName = dynamicObject.getString("type.name");
            if (HRStringUtils.isNotEmpty(typeName)) {
                param.put(mapping.get("type.name"), typeName);
            }
            // Type and content are added only when present, so entries may carry just the flag.
            ILocaleString contentLocal = dynamicObject.getLocaleString("content");
            if (null != contentLocal) {
                String content = contentLocal.getLocaleValue();
                param.put(mapping.get("content"), content);
            }
            result.add(param);
        }));
        map.put(record, result);
    }

    /**
     * Maps field paths to the localized captions used as JSON keys for reward/punishment entries.
     */
    private Map<String, String> perRpRecordKeyMapping() {
        Map<String, String> mapping = new HashMap<>();
        String flag = ResManager.loadKDString("奖惩标识", "InterviewAiService_55",
                TSC_TSIRM_BUSINESS);
        mapping.put("flag", flag);
        String type = ResManager.loadKDString("奖惩类别", "InterviewAiService_56",
                TSC_TSIRM_BUSINESS);
        mapping.put("type.name", type);
        String content = ResManager.loadKDString("奖惩内容", "InterviewAiService_60",
                TSC_TSIRM_BUSINESS);
        mapping.put("content", content);
        return mapping;
    }

    /**
     * Lists languages under "语言能力". The working-language marker is added only when true, with no
     * "no" value written otherwise.
     */
    private void appendLanguageSkill(DynamicObjectCollection collection, Map<String, Object> map) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        String language = ResManager.loadKDString("语言能力", "InterviewAiService_54",
                TSC_TSIRM_BUSINESS);

        Map<String, String> mapping = langKeyMapping();

        Optional.of(collection).ifPresent(list -> list.forEach(dynamicObject -> {
            Map<String, Object> param = new HashMap<>(16);
            String languageName = dynamicObject.getString("language.name");
            if (HRStringUtils.isNotEmpty(languageName)) {
                param.put(mapping.get("language.name"), languageName);
            }
            // getBoolean gives false for an unset field, so such rows simply lack the
            // working-language key.
            boolean isWork = dynamicObject.getBoolean("iswork");
            if (isWork) {
                param.put(mapping.get("iswork"), getYes());
            }
            result.add(param);
        }));
        map.put(language, result);
    }

    /**
     * Field-path-to-caption mapping for language entries.
     */
    private Map<String, String> langKeyMapping() {
        Map<String, String> mapping = new HashMap<>();
        String languageType = ResManager.loadKDString("语言种类", "InterviewAiService_45",
                TSC_TSIRM_BUSINESS);
        mapping.put("language.name", languageType);
        String isWork = ResManager.loadKDString("是否可作为工作语言", "InterviewAiService_46",
                TSC_TSIRM_BUSINESS);
        mapping.put("iswork", isWork);
        return mapping;
    }

    /**
     * Lists professional skills with name and proficiency under "专业技能". Fields are added only when
     * present.
     */
    private void appendProSkill(DynamicObjectCollection collection, Map<String, Object> map) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        String skill = ResManager.loadKDString("专业技能", "InterviewAiService_44",
                TSC_TSIRM_BUSINESS);

        Map<String, String> proSkillMapping = proSkillMapping();
        Optional.of(collection).ifPresent(list -> list.forEach(dynamicObject -> {
            Map<String, Object> param = new HashMap<>(8);
            // Localized text is resolved to the current locale's value before being stored.
            ILocaleString nameLocal = dynamicObject.getLocaleString("name");
            if (null != nameLocal) {
                String name = nameLocal.getLocaleValue();
                param.put(proSkillMapping.get("name"), name);
            }
            String familiarityName = dynamicObject.getString("familiarityid.name");
            if (HRStringUtils.isNotEmpty(familiarityName)) {
                param.put(proSkillMapping.get("familiarityid.name"), familiarityName);
            }
            result.add(param);
        }));
        map.put(skill, result);
    }

    /**
     * Field-path-to-caption mapping for skill entries.
     */
    private Map<String, String> proSkillMapping() {
        Map<String, String> map = new HashMap<>();
        String skillNameTitle = ResManager.loadKDString("技能名称", "InterviewAiService_40",
                TSC_TSIRM_BUSINESS);
        map.put("name", skillNameTitle);
        String familiarityTitle = ResManager.loadKDString("掌握程度", "InterviewAiService_42",
                TSC_TSIRM_BUSINESS);
        map.put("familiarityid.name", familiarityTitle);
        return map;
    }

    /**
     * Field-path-to-caption mapping for project entries. Dates and industry use the shared title
     * helpers instead of this map.
     */
    private Map<String, String> projectKeyMapping() {
        Map<String, String> map = new HashMap<>();
        String projectExpLenTitle = ResManager.loadKDString("项目时长", "InterviewAiService_30",
                TSC_TSIRM_BUSINESS);
        map.put("projectduration", projectExpLenTitle);

        String projectNameTitle = ResManager.loadKDString("项目名称", "InterviewAiService_31",
                TSC_TSIRM_BUSINESS);
        map.put("name", projectNameTitle);

        String companyNameTitle = ResManager.loadKDString("所属企业", "InterviewAiService_32",
                TSC_TSIRM_BUSINESS);
        map.put("belongscompany", companyNameTitle);

        String roleTitle = ResManager.loadKDString("担任角色", "InterviewAiService_33",
                TSC_TSIRM_BUSINESS);
        map.put("role", roleTitle);


        String projectResTitle = ResManager.loadKDString("项目职责", "InterviewAiService_37",
                TSC_TSIRM_BUSINESS);
        map.put("duty", projectResTitle);

        String projectAchieveTitle = ResManager.loadKDString("项目业绩", "InterviewAiService_38",
                TSC_TSIRM_BUSINESS);
        map.put("projectperf", projectAchieveTitle);
        return map;
    }

    /**
     * Lists project experience under "项目经历", one map per row. Optional fields are skipped when
     * empty, but the duration is always written.
     */
    private void appendProExp(DynamicObjectCollection collection, Map<String, Object> map) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        String projectExpTitle = ResManager.loadKDString("项目经历", "InterviewAiService_39",
                TSC_TSIRM_BUSINESS);

        Map<String, String> projectKeyMapping = projectKeyMapping();

        Optional.of(collection).ifPresent(list -> list.forEach(dynamicObject -> {
            Map<String, Object> param = new HashMap<>(16);
            Date startDate = dynamicObject.getDate("startdate");
            if (null != startDate) {
                // Dates are formatted with the employee project entity's field settings for both
                // entity variants.
                String startDateStr = HRInteDateTimeUtil.formatDate("tsirm_empcvproexp", "startdate", startDate);
                param.put(getStartDateTitle(), startDateStr);
            }
            Date endDate = dynamicObject.getDate("enddate");
            if (null != endDate) {
                String endDateStr = HRInteDateTimeUtil.formatDate("tsirm_empcvproexp", "enddate", endDate);
                param.put(getEndDateTitle(), endDateStr);
            }
            // Duration is always included; an unset value is read as 0 and still formatted by
            // getWorkYearShow.
            int projectDuration = dynamicObject.getInt("projectduration");
            String projectYearShow = ResumeAnalysisHelper.getWorkYearShow(projectDuration);
            param.put(projectKeyMapping.get("projectduration"), projectYearShow);

            ILocaleString projectNameLocal = dynamicObject.getLocaleString("name");
            if (null != projectNameLocal) {
                param.put(projectKeyMapping.get("name"), projectNameLocal.getLocaleValue());
            }

            ILocaleString belongCompanyLocal = dynamicObject.getLocaleString("belongscompany");
            if (null != belongCompanyLocal) {
                param.put(projectKeyMapping.get("belongscompany"), belongCompanyLocal.getLocaleValue());
            }

            ILocaleString roleLocal = dynamicObject.getLocaleString("role");
            if (null != roleLocal) {
                param.put(projectKeyMapping.get("role"), roleLocal.getLocaleValue());
            }
            String industryName = dynamicObject.getString("industry.name");
            if (HRStringUtils.isNotEmpty(industryName)) {
                param.put(getTradeNameTitle(), industryName);
            }

            ILocaleString dutyLocal = dynamicObject.getLocaleString("duty");
            if (null != dutyLocal) {
                String duty = dutyLocal.getLocaleValue();
                param.put(projectKeyMapping.get("duty"), duty);
            }
            ILocaleString projectPerfLocal = dynamicObject.getLocaleString("projectperf");
            if (null != projectPerfLocal) {
                String projectPerf = projectPerfLocal.getLocaleValue();
                param.put(projectKeyMapping.get("projectperf"), projectPerf);
            }

            result.add(param);
        }));
        map.put(projectExpTitle, result);
    }

    /**
     * Caption for start dates, shared by project and previous-work entries.
     */
    private String getStartDateTitle() {
        return ResManager.loadKDString("开始日期", "InterviewAiService_15",
                TSC_TSIRM_BUSINESS);
    }

    private String getEndDateTitle() {
        return ResManager.loadKDString("结束日期", "InterviewAiService_16",
                TSC_TSIRM_BUSINESS);
    }

    private String getTradeNameTitle() {
        return ResManager.loadKDString("所属行业", "InterviewAiService_22",
                TSC_TSIRM_BUSINESS);
    }

    /**
     * Field-path-to-caption mapping for previous-work entries. Dates and industry use the shared
     * title helpers.
     */
    private Map<String, String> preWorkKeyMapping() {
        Map<String, String> map = new HashMap<>(16);
        String workLengthTitle = ResManager.loadKDString("工作时长", "InterviewAiService_17",
                TSC_TSIRM_BUSINESS);
        map.put("lengthofwork", workLengthTitle);

        String companyNameTitle = ResManager.loadKDString("企业名称", "InterviewAiService_18",
                TSC_TSIRM_BUSINESS);
        map.put("unitname", companyNameTitle);

        String departmentNameTitle = ResManager.loadKDString("任职部门", "InterviewAiService_19",
                TSC_TSIRM_BUSINESS);
        map.put("department", departmentNameTitle);

        String positionNameTitle = ResManager.loadKDString("任职职位", "InterviewAiService_20",
                TSC_TSIRM_BUSINESS);
        map.put("position", positionNameTitle);

        String abroadTitle = ResManager.loadKDString("海外工作背景", "InterviewAiService_21",
                TSC_TSIRM_BUSINESS);
        map.put("isabroadbackground", abroadTitle);

        String positionTypeNameTitle = ResManager.loadKDString("职位类别", "InterviewAiService_23",
                TSC_TSIRM_BUSINESS);
        map.put("positiontype", positionTypeNameTitle);

        String jobDescTitle = ResManager.loadKDString("工作职责", "InterviewAiService_26",
                TSC_TSIRM_BUSINESS);
        map.put("jobdesc", jobDescTitle);
        return map;
    }

    /**
     * Localized "yes"; used for the language working flag and the overseas-background flag.
     */
    private String getYes() {
        return ResManager.loadKDString("是", "InterviewAiService_28", TSC_TSIRM_BUSINESS);
    }

    private String getNo() {
        return ResManager.loadKDString("否", "InterviewAiService_29", TSC_TSIRM_BUSINESS);

    }

    /**
     * Lists previous employment under "前工作经历", one map per row. Duration and overseas background
     * are always written; the other fields are written only when present.
     */
    private void appendPreWork(DynamicObjectCollection collection, Map<String, Object> map) {
        if (CollectionUtils.isEmpty(collection)) {
            return;
        }
        List<Map<String, Object>> result = new ArrayList<>();
        String preTitle = ResManager.loadKDString("前工作经历", "InterviewAiService_14",
                TSC_TSIRM_BUSINESS);

        Map<String, String> keyMapping = preWorkKeyMapping();
        Optional.of(collection).ifPresent(list -> list.forEach(dynamicObject -> {
            Map<String, Object> param = new HashMap<>(16);
            Date startDate = dynamicObject.getDate("startdate");
            if (null != startDate) {
                String startDateStr = HRInteDateTimeUtil.formatDate("tsirm_empcvworkexp", "startdate", startDate);
                param.put(getStartDateTitle(), startDateStr);
            }
            Date endDate = dynamicObject.getDate("enddate");
            if (null != endDate) {
                String endDateStr = HRInteDateTimeUtil.formatDate("tsirm_empcvworkexp", "enddate", endDate);
                param.put(getEndDateTitle(), endDateStr);
            }

            // An unset length reads as 0 and is still formatted, so the duration key is always
            // present.
            int lengthOfWork = dynamicObject.getInt("lengthofwork");
            String workYearShow = ResumeAnalysisHelper.getWorkYearShow(lengthOfWork);
            param.put(keyMapping.get("lengthofwork"), workYearShow);

            String companyName = dynamicObject.getString("unitname");
            if (HRStringUtils.isNotEmpty(companyName)) {
                param.put(keyMapping.get("unitname"), companyName);
            }

            ILocaleString departmentLocalString = dynamicObject.getLocaleString("department");
            if (null != departmentLocalString) {
                String department = departmentLocalString.getLocaleValue();
                param.put(keyMapping.get("department"), department);
            }

            ILocaleString positionLocalString = dynamicObject.getLocaleString("position");
            if (null != positionLocalString) {
                String position = positionLocalString.getLocaleValue();
                param.put(keyMapping.get("position"), position);
            }
            // Unlike the language flag, both outcomes are written, so the model sees an explicit
            // "no".
            boolean isAbroadBackground = dynamicObject.getBoolean("isabroadbackground");
            if (isAbroadBackground) {
                param.put(keyMapping.get("isabroadbackground"), getYes());
            } else {
                param.put(keyMapping.get("isabroadbackground"), getNo());
            }

            String tradeName = dynamicObject.getString("trade.name");
            if (HRStringUtils.isNotEmpty(tradeName)) {
                param.put(getTradeNameTitle(), tradeName);
            }

            ILocaleString positionTypeLocalString = dynamicObject.getLocaleString("positiontype");
            if (null != positionTypeLocalString) {
                String positionType = positionTypeLocalString.getLocaleValue();
                param.put(keyMapping.get("positiontype"), positionType);
            }

            ILocaleString jobDescLocalString = dynamicObject.getLocaleString("jobdesc");
            if (null != jobDescLocalString) {
                String jobDesc = jobDescLocalString.getLocaleValue();
                param.put(keyMapping.get("jobdesc"), jobDesc);
            }

            result.add(param);
        }));
        map.put(preTitle, result);
    }

    /**
     * 获取AI文本内容
     *
     * @param appFile candidate
     * @return String
     */
    public String getAiQuestion(DynamicObject appFile, String interviewTheme) {
        // Localized instruction text sent with the prompt; it is also used as the prefix of the
        // error log.
        String input = ResManager.loadKDString("生成面试问题", "InterviewAiService_3", TSC_TSIRM_BUSINESS);
        // 面试官ai
        long interviewerAi = DicConfigHelper.getInstance().getInterviewerAi();
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(interviewerAi, input,
                getAIQuestionParam(appFile, interviewTheme));
        // This specific return code is logged with the prompt id and turned into an empty string
        // instead of being parsed.
        if ("ai.gai.10009".equals(syncGPTResult)) {

            LOG.error(input + " getAiQuestion  error by  promote id {0} deleted ", interviewerAi);

            return "";
        }

        if (HRStringUtils.isBlank(syncGPTResult)) {
            return "";
        }
        // Takes the fenced payload without its "json" tag, as formatResult does for the other
        // replies, so the reply can be parsed as a JSON object.
        syncGPTResult = formatResult(syncGPTResult, false);
        JSONObject questionJson = JSONObject.parseObject(syncGPTResult);
        if (null == questionJson) {
            return "";
        }
        // Expects an array under "Question"; a missing or empty array yields "".
        JSONArray questionArray = questionJson.getJSONArray("Question");
        if (null != questionArray && !questionArray.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            // Joins items one per line without doubling newlines. For example, ["A","B\n"] becomes
            // "A\nB\n".
            questionArray
                    .forEach(question -> {
                        stringBuilder.append(question);
                        if (question.toString().endsWith("\n")) {
                            return;
                        }
                        stringBuilder.append("\n");
                    });
            return stringBuilder.toString();
        }
        return "";
    }

    public Map<String, String> getAILightAndConcern(DynamicObject appFile,
                                                    Map<String, List<String>> labelListMap) {

        String input = ResManager.loadKDString("生成简历亮点、关注点",
                "InterviewAiService_76", TSC_TSIRM_BUSINESS);
        // Prompt id for highlights/concerns. Its parameters include the label lists produced
        // earlier by getAiResumeLabel.
        long lightConcern = DicConfigHelper.getInstance().getLightConcern();
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(lightConcern, input,
                getAIConcernAndHighLightParam(appFile, labelListMap));

        // Same special return code as getAiQuestion; it yields an empty map.
        if ("ai.gai.10009".equals(syncGPTResult)) {

            LOG.error(input + " getAILightAndConcern error by  promote "
                    + "id {} deleted ", lightConcern);

            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }
        // Maps reply array keys to the map keys that updateAllAppFileAi reads ("light",
        // "concern").
        Map<String, String> keyMapping = new HashMap<>();
        keyMapping.put("reason_advTags", "light");
        keyMapping.put("reason_disadvTags", "concern");

        // Keys missing from the reply are simply absent from the returned map.
        return dealArrayJson(syncGPTResult, keyMapping);
    }

    /**
     * Cleans the reply with formatResult, then joins each mapped JSON array into newline-separated
     * text under its result key. A parse exception is not caught here and reaches the caller.
     */
    protected Map<String, String> dealArrayJson(String gptResult, Map<String, String> keyMapping) {
        String result = formatResult(gptResult, false);
        if (HRStringUtils.isBlank(result)) {
            return new HashMap<>();
        }
        // A null parse result, such as from whitespace-only input, gives an empty map.
        JSONObject resultJson = JSONObject.parseObject(result);
        if (null == resultJson) {
            return new HashMap<>();
        }

        Map<String, String> resultMap = new HashMap<>();
        // Arrays absent from the reply leave their result key out instead of storing "".
        keyMapping.forEach((jsonKey, resultKey) -> {
            JSONArray jsonArray = resultJson.getJSONArray(jsonKey);
            if (null != jsonArray) {
                StringBuilder stringBuilder = new StringBuilder();
                // Each item gets exactly one trailing newline. For example, ["x","y\n"] becomes
                // "x\ny\n".
                jsonArray.forEach(item -> {
                    stringBuilder.append(item);
                    if (item.toString().endsWith("\n")) {
                        return;
                    }
                    stringBuilder.append("\n");
                });
                resultMap.put(resultKey, stringBuilder.toString());
            }
        });
        return resultMap;
    }

    /**
     * Asks for highlight/concern labels using only the candidate and position parameters. Its
     * output feeds getAIConcernAndHighLightParam.
     */
    public Map<String, List<String>> getAiResumeLabel(DynamicObject appFile) {
        String input = ResManager.loadKDString("生成简历亮点、关注点标签标签",
                "InterviewAiService_72", TSC_TSIRM_BUSINESS);
        long lightConcernLabel = DicConfigHelper.getInstance().getLightConcernLabel();
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(lightConcernLabel, input,
                getAIConcernAndHighLightLabelParam(appFile));
        if ("ai.gai.10009".equals(syncGPTResult)) {

            LOG.error(input + " getAiResumeLabel error by  promote id {0} deleted ",
                    lightConcernLabel);

            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }

        // The reply's "advTags"/"disadvTags" become the "light"/"concern" lists.
        Map<String, String> keyMapping = new HashMap<>();
        keyMapping.put("advTags", "light");
        keyMapping.put("disadvTags", "concern");

        return dealAiLabelGptResult(syncGPTResult, keyMapping);
    }


    /**
     * Parses the cleaned reply into string lists per mapped key. Unlike dealArrayJson, parse
     * errors are caught and logged, and keys filled before the error are kept.
     */
    protected Map<String, List<String>> dealAiLabelGptResult(String gptResult, Map<String, String> keyMapping) {
        String result = formatResult(gptResult, false);
        if (HRStringUtils.isBlank(result)) {
            return new HashMap<>();
        }

        Map<String, List<String>> labelListMap = new HashMap<>();
        // A failure partway leaves labelListMap holding only the keys already processed.
        try {
            JSONObject labelJson = JSONObject.parseObject(result);
            if (null == labelJson) {
                return new HashMap<>();
            }
            // Each array element is turned into text with toString, so non-string elements are
            // kept as their JSON or text form.
            keyMapping.forEach((jsonArrayKey, listMapKey) -> {
                JSONArray jsonArray = labelJson.getJSONArray(jsonArrayKey);
                if (null != jsonArray) {
                    List<String> list = jsonArray
                            .stream()
                            .map(Object::toString)
                            .collect(Collectors.toList());
                    labelListMap.put(listMapKey, list);
                }
            });
        } catch (Exception e) {
            LOG.error("dealAiLabelGptResult to json error ", e);
        }
        return labelListMap;
    }

    /**
     * 更新候选人档案的AI简历亮点和关注点
     *
     * @param appFile candidate
     */
    public void updateAllAppFileAi(DynamicObject appFile) {
        // Does nothing unless the "interviewerairesume" AI switch is on.
        boolean isOpen = AiConfigHelper.getInstance().getIfOpen("interviewerairesume");
        if (!isOpen) {
            return;
        }
        try {
            // Labels must be generated before the highlight/concern text, because that prompt
            // includes them as "var003".
            Map<String, List<String>> aiResumeLabelMap = getAiResumeLabel(appFile);
            // An empty label map still works here; the prompt then receives null lists under both
            // captions.
            Map<String, String> lightConcernMap = getAILightAndConcern(appFile, aiResumeLabelMap);

            List<String> aiResumeConcernLabelList = aiResumeLabelMap.get("concern");
            String aiResumeConcern = lightConcernMap.get("concern");


            List<String> aiResumeHighLightLabelList = aiResumeLabelMap.get("light");
            String aiResumeHighLight = lightConcernMap.get("light");

            // Labels and text for each side are saved together. Any of the four values may be null
            // when the model omitted them.
            AppFileHelper.updateAiHighLightAndConcern(appFile, aiResumeHighLight, aiResumeHighLightLabelList, aiResumeConcern, aiResumeConcernLabelList);
        } catch (Exception e) {
            LOG.error("AppFileHelper.updateAiHighLightAndConcern fail", e);
        }
    }

    /**
     * Pulls the payload out of a possibly fenced reply, optionally turning newlines into "</br>".
     * Blank input is returned unchanged.
     */
    public String formatResult(String result, boolean needBr) {
        if (HRStringUtils.isBlank(result)) {
            return result;
        }
        // Stray backslashes are removed before splitting; valid JSON escapes in the payload stay.
        result = result.replaceAll("(\\\\[\"\\\\/bfnrtu])|\\\\", "$1");
        // String.split drops trailing empty parts. So "```json{…}```" splits into ["", "json{…}"],
        // length 2, and the second part is taken.
        String[] split = result.split("```");
        // No fence at all: the text is returned as is. With needBr false, a leading "json" word is
        // not stripped on this path.
        if (split.length == 1) {
            if (needBr) {
                return result.replaceAll("\n", "</br>");
            }
            return result;
        }
        // Two parts come from one fenced block with nothing after it, three parts
        // ("pre```json{}```post") from text on both sides; either way the fenced part is used,
        // also when text precedes the fence.
        if (split.length == 2 || split.length == 3) {
            result = split[1];
        }
        if (needBr) {
            return result.replaceAll("\n", "</br>");
        }
        // Removes only the first "json", the language tag after the opening fence. With four or
        // more parts, the whole cleaned text is kept.
        return result.replaceFirst("json", "");
    }

    /**
     * Builds job-application advice for a standard resume against a position's responsibilities
     * and requirements. The reply is returned as "advantage" and "inferior" text.
     */
    public Map<String, String> getHaveChanceGptResult(DynamicObject stdRsm, Object posrespon, Object anoposRequirement) {
        Map<String, String> param = new HashMap<>();
        // "var001" comes from the standard resume's child entries and header.
        setStdRsmEmpInfo(stdRsm, param);
        Map<String, String> map = new HashMap<>();

        // Only non-null position fields are included, so "var002" may be a serialized empty map.
        if (null != anoposRequirement) {
            map.put(ResManager.loadKDString("任职要求", "InterviewAiService_73",
                    TSC_TSIRM_BUSINESS), anoposRequirement.toString());
        }
        if (null != posrespon) {
            map.put(ResManager.loadKDString("工作职责", "InterviewAiService_74",
                    TSC_TSIRM_BUSINESS), posrespon.toString());
        }
        param.put("var002", SerializationUtils.toJsonString(map));
        String input = ResManager.loadKDString("根据职位和候选人信息，给候选人生成应聘建议。",
                "InterviewAiService_79", TSC_TSIRM_BUSINESS);
        // Prompt id for this advice comes from dictionary configuration, like the other calls.
        long haveChance = DicConfigHelper.getInstance().getHaveChance();
        String syncGPTResult = ExtGptService.getInstance().getSyncGPTResult(haveChance, input, param);
        // Special return code handling matches the other calls: log and return an empty map.
        if ("ai.gai.10009".equals(syncGPTResult)) {
            LOG.error(input + " getAiResumeLabel error by  promote id {0} deleted ", haveChance);
            return new HashMap<>();
        }
        if (HRStringUtils.isBlank(syncGPTResult)) {
            return new HashMap<>();
        }

        // Reply arrays "reason_adv"/"reason_disadv" are joined into newline text by dealArrayJson.
        Map<String, String> keyMapping = new HashMap<>();
        keyMapping.put("reason_adv", "advantage");
        keyMapping.put("reason_disadv", "inferior");

        return dealArrayJson(syncGPTResult, keyMapping);
    }
}
