/*
 * Builds résumé sub-entries from a person's base HR records. For one person id it fetches five
 * attachment lists (work history, projects, language skills, professional skills,
 * reward/punishment records) through ExtHRPIPersonService and turns each raw map into a new
 * DynamicObject of the matching tsirm entity. Every converter sorts its list, then copies matching
 * plain fields with dealOtherCommonField. It then stamps audit fields, the résumé id and a running
 * index with setCreateAndModifyAndOtherCommon; the two experience converters first derive dates
 * and a month length with calculateWorkLength. The objects are only built and returned here, and
 * the service keeps no mutable state between calls.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.application.external.ExtHRPIPersonService;

/**
 * 个人附件信息服务
 */
public class PersonAttachmentService {

    private static final Log LOG = LogFactory.getLog(PersonAttachmentService.class);
    /*
     * 获取任职经历标识
     */
    private static final String PRE_WORK_EXP = "hrpi_preworkexp";
    /**
     * 获取项目经历标识
     */
    private static final String PRE_PROJECT_EXP = "hrpi_empproexp";
    /**
     * 获取专业能力标识
     */
    private static final String SKILL = "hrpi_rsmproskl";
    /**
     * 获取语言技能标识
     */
    private static final String LANGUAGE_SKILL = "hrpi_languageskills";
    /**
     * 获取奖惩记录标识
     */
    private static final String PER_RP_RECORD = "hrpi_perrprecord";
    /**
     * 任职经历长度字段
     */
    private static final String LENGTH_OF_WORK_FIELD = "lengthofwork";
    /**
     * 开始日期字段
     */
    private static final String START_DATE_FIELD = "startdate";
    /**
     * 结束日期字段
     */
    private static final String END_DATE_FIELD = "enddate";
    /**
     * 截至至今字段
     */
    private static final String IS_UNTIL_NOW_FIELD = "isuntilnow";

    /**
     * The private constructor and the eagerly created static instance make getInstance the only
     * way to obtain the service, and every call returns that same object.
     */
    private PersonAttachmentService(){}

    private static final PersonAttachmentService PERSON_ATTACHMENT_SERVICE = new PersonAttachmentService();

    public static PersonAttachmentService getInstance(){
        return PERSON_ATTACHMENT_SERVICE;
    }

    /**
     * 从个人基本数据抽取个人附属实体数据，并封装为动态实体对象
     */
    public Map<String, List<DynamicObject>> getPersonAttachmentFromHRPI(Long personId, Long cvId) {
        // The result is keyed by target entity name. Each of the five keys is always put, holding
        // an empty list when the source list is empty, so callers can read any key without a null
        // check.
        Map<String, List<DynamicObject>> map = new HashMap<>(8);
        List<Map<String, Object>> preWorkExpMapList = ExtHRPIPersonService.listPersonAttachs(personId, PRE_WORK_EXP);
        List<DynamicObject> workList = dealPreWorkEntryEntity(cvId, preWorkExpMapList);
        map.put("tsirm_empcvworkexp", workList);
        List<Map<String, Object>> preProExpMapList = ExtHRPIPersonService.listPersonAttachs(personId, PRE_PROJECT_EXP);
        List<DynamicObject> proList = dealPreProEntryEntity(cvId, preProExpMapList);
        map.put("tsirm_empcvproexp", proList);
        List<Map<String, Object>> langSkillMapList = ExtHRPIPersonService.listPersonAttachs(personId, LANGUAGE_SKILL);
        List<DynamicObject> langList = dealLangSkillEntryEntity(cvId, langSkillMapList);
        map.put("tsirm_empcvlangskill", langList);
        List<Map<String, Object>> skillMapList = ExtHRPIPersonService.listPersonAttachs(personId, SKILL);
        List<DynamicObject> skillList = dealSkillEntryEntity(cvId, skillMapList);
        map.put("tsirm_empcvproskl", skillList);
        List<Map<String, Object>> perRpRecordMapList = ExtHRPIPersonService.listPersonAttachs(personId, PER_RP_RECORD);
        List<DynamicObject> prePrList = dealPreRpRecordEntryEntity(cvId, perRpRecordMapList);
        map.put("tsirm_empcvperrprecord", prePrList);
        return map;
    }

    /**
     * Converts reward/punishment records into tsirm_empcvperrprecord entries, newest id first.
     */
    private List<DynamicObject> dealPreRpRecordEntryEntity(Long cvId, List<Map<String, Object>> perRpRecordMapList) {
        List<DynamicObject> resultList = new ArrayList<>();
        // Empty input yields an empty, mutable list rather than null.
        if(CollectionUtils.isEmpty(perRpRecordMapList)){
            return resultList;
        }
        //按照Id进行降序排序
        perRpRecordMapList = perRpRecordMapList.stream().sorted(Comparator.comparing(map -> (Long) map.get("id"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        // The list was just re-sorted by id in descending order, so index 0 goes to the highest
        // id. Optional.of on the freshly collected list is never empty, so this block always runs.
        Optional.of(perRpRecordMapList).ifPresent(list ->{
            // An AtomicInteger lets the lambda advance the counter. It restarts at 0 for each
            // entity type, so indexes are numbered per list.
            AtomicInteger index = new AtomicInteger(0);

            HRBaseServiceHelper perRpRecordServiceHelper = new HRBaseServiceHelper("tsirm_empcvperrprecord");
            list.forEach(map ->{
                DynamicObject dynamicObject = perRpRecordServiceHelper.generateEmptyDynamicObject();

                // The copier skips every key containing "date" or "time", so the reward date has
                // to be set explicitly below.
                dealOtherCommonField(dynamicObject,map);

                //设置创建时间和修改时间等基础字段
                setCreateAndModifyAndOtherCommon(dynamicObject, cvId, index);

                //赋值奖惩日期
                Object rewardDateObj = map.get("rewarddate");
                // Only a real Date is copied; any other type or a missing value leaves rewarddate
                // unset.
                if(rewardDateObj instanceof  Date){
                    dynamicObject.set("rewarddate",rewardDateObj);
                }

                resultList.add(dynamicObject);
            });

        });

        return resultList;
    }


    /**
     * Converts professional-skill records into tsirm_empcvproskl entries, newest id first.
     */
    private List<DynamicObject> dealSkillEntryEntity(Long cvId, List<Map<String, Object>> skillMapList) {
        List<DynamicObject> resultList = new ArrayList<>();

        if(CollectionUtils.isEmpty(skillMapList)){
            return resultList;
        }
        //按照Id进行降序排序
        skillMapList = skillMapList.stream().sorted(Comparator.comparing(map -> (Long) map.get("id"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        Optional.of(skillMapList).ifPresent(list ->{
            AtomicInteger index = new AtomicInteger(0);

            // One helper per list creates every empty entity of that type.
            HRBaseServiceHelper skillServiceHelper = new HRBaseServiceHelper("tsirm_empcvproskl");
            list.forEach(map ->{
                DynamicObject dynamicObject = skillServiceHelper.generateEmptyDynamicObject();

                dealOtherCommonField(dynamicObject,map);

                //设置创建时间和修改时间等基础字段
                setCreateAndModifyAndOtherCommon(dynamicObject, cvId, index);

                // duration is read back from the entity after the copy, so it holds the raw source
                // value. Values of 100000 or more, or below zero, are reset to 0.0: for example -3
                // or 150000 become 0.0, while 99999.5 is kept.
                BigDecimal duration = dynamicObject.getBigDecimal("duration");
                if(null != duration
                        && (duration.compareTo(new BigDecimal("100000.0"))>=0 || duration.compareTo(new BigDecimal("0.0"))<0)){
                    dynamicObject.set("duration",new BigDecimal("0.0"));
                }
                resultList.add(dynamicObject);
            });
        });

        return resultList;
    }

    /**
     * Converts language-skill records into tsirm_empcvlangskill entries, newest id first.
     */
    private List<DynamicObject> dealLangSkillEntryEntity(Long cvId, List<Map<String, Object>> langSkillMapList) {
        List<DynamicObject> resultList = new ArrayList<>();

        if(CollectionUtils.isEmpty(langSkillMapList)){
            return resultList;
        }
        //按照Id进行降序排序
        langSkillMapList = langSkillMapList.stream().sorted(Comparator.comparing(map -> (Long) map.get("id"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        Optional.of(langSkillMapList).ifPresent(list ->{
            AtomicInteger index = new AtomicInteger(0);

            HRBaseServiceHelper langSkillServiceHelper = new HRBaseServiceHelper("tsirm_empcvlangskill");
            list.forEach(map ->{
                DynamicObject dynamicObject = langSkillServiceHelper.generateEmptyDynamicObject();

                // Language skills need no derived fields, so only the generic copy and the audit
                // stamps apply.
                dealOtherCommonField(dynamicObject,map);

                //设置创建时间和修改时间等基础字段
                setCreateAndModifyAndOtherCommon(dynamicObject, cvId, index);

                resultList.add(dynamicObject);
            });
        });

        return resultList;
    }

    /**
     * Converts project records into tsirm_empcvproexp entries, with the project length stored in
     * projectduration.
     */
    private List<DynamicObject> dealPreProEntryEntity(Long cvId, List<Map<String, Object>> preProExpMapList) {
        List<DynamicObject> resultList = new ArrayList<>();

        if(CollectionUtils.isEmpty(preProExpMapList)){
            return resultList;
        }
        //按照开始时间，结束时间进行降序排序
        preProExpMapList = preProExpMapList.stream().sorted(Comparator.comparing((Map<String, Object> map) -> (Date) map.get(START_DATE_FIELD), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(map -> (Date) map.get(END_DATE_FIELD), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(map -> (Long) map.get("id")).reversed()).collect(Collectors.toList());

        // The sort above orders ascending by start date, then end date, then id, with null dates
        // last, and the whole chain is reversed. The latest start therefore comes first and
        // entries without a start date move to the front: starts 2019, null, 2021 end up as null,
        // 2021, 2019. Date and id values must really be Date and Long, or the casts throw
        // ClassCastException during the sort.
        Optional.of(preProExpMapList).ifPresent(list ->{
            AtomicInteger index = new AtomicInteger(0);

            HRBaseServiceHelper preProServiceHelper = new HRBaseServiceHelper("tsirm_empcvproexp");
            list.forEach(map ->{
                DynamicObject dynamicObject = preProServiceHelper.generateEmptyDynamicObject();

                //赋值工作长度字段
                calculateWorkLength(map,dynamicObject,"projectlenth","projectlenunit","projectduration");

                // This runs after calculateWorkLength. Because the copier ignores date and time
                // keys, the dates set there are not overwritten by raw map values.
                dealOtherCommonField(dynamicObject,map);

                //设置创建时间和修改时间等基础字段
                setCreateAndModifyAndOtherCommon(dynamicObject, cvId, index);

                resultList.add(dynamicObject);
            });

        });

        return resultList;
    }

    /**
     * Converts work-history records into tsirm_empcvworkexp entries using the same ordering as
     * projects. The length goes into lengthofwork, falling back to tenuretime and tenuretimeunit
     * when the dates are incomplete.
     */
    private List<DynamicObject> dealPreWorkEntryEntity(Long cvId, List<Map<String, Object>> preWorkExpMapList) {
        List<DynamicObject> resultList = new ArrayList<>();

        if(CollectionUtils.isEmpty(preWorkExpMapList)){
            return resultList;
        }
        //按照开始时间，结束时间进行降序排序
        preWorkExpMapList = preWorkExpMapList.stream().sorted(Comparator.comparing((Map<String, Object> map) -> (Date) map.get(START_DATE_FIELD), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(map -> (Date) map.get(END_DATE_FIELD), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparing(map -> (Long) map.get("id")).reversed()).collect(Collectors.toList());
        Optional.of(preWorkExpMapList).ifPresent(list ->{
            HRBaseServiceHelper preWorkServiceHelper = new HRBaseServiceHelper("tsirm_empcvworkexp");

            AtomicInteger index = new AtomicInteger(0);

            list.forEach(map ->{
                DynamicObject dynamicObject = preWorkServiceHelper.generateEmptyDynamicObject();

                //赋值工作长度字段
                calculateWorkLength(map,dynamicObject,"tenuretime","tenuretimeunit",LENGTH_OF_WORK_FIELD);

                dealOtherCommonField(dynamicObject,map);

                //设置创建时间和修改时间等基础字段
                setCreateAndModifyAndOtherCommon(dynamicObject, cvId, index);

                resultList.add(dynamicObject);
            });
        });

        return resultList;
    }


    /**
     * 设置创建时间和修改时间字段
     */
    private void setCreateAndModifyAndOtherCommon(DynamicObject dynamicObject, Long cvId, AtomicInteger index) {
        // createtime and modifytime come from two separate new Date() calls, so they can differ by
        // a millisecond.
        dynamicObject.set("createtime", new Date());
        dynamicObject.set("modifytime", new Date());
        dynamicObject.set("creator", 1);
        dynamicObject.set("modifier", 1);
        // rsm links every entry to the résumé id passed in by the caller.
        dynamicObject.set("rsm", cvId);
        // The current counter value is written before the increment, so entries get 0, 1, 2 and so
        // on in sorted order. Sharing one counter across the loop keeps the numbers consecutive.
        dynamicObject.set("index", index.get());
        index.addAndGet(1);
    }

    /**
     * 处理其他基础字段属性（即不带有时间日期字段）
     */
    private void dealOtherCommonField(DynamicObject dynamicObject, Map<String, Object> map) {
        // Records the base-data properties already set from an "_id" key within this map.
        List<String> baseDataFieldFilterList = new ArrayList<>();
        map.forEach((fieldKey, value) -> {
            // Any key containing "date" or "time" is skipped, including keys such as tenuretime.
            // Those values reach the entity only through calculateWorkLength or explicit code.
            if (!(fieldKey.contains("date") || fieldKey.contains("time")) ) {
                if(fieldKey.contains("_id")){
                    // The property name is the text before the first "_id": for example,
                    // "company_id" sets property "company" to the id value. Keys whose prefix is
                    // not an entity property are dropped.
                    String baseDataKey = fieldKey.split("_id")[0];
                    if(dynamicObject.containsProperty(baseDataKey)){
                        dynamicObject.set(baseDataKey,value);
                        baseDataFieldFilterList.add(baseDataKey);
                    }
                }else{
                    // A plain key is skipped only if its "_id" form already set the same property.
                    // The map's iteration order decides which value wins: if the plain key is
                    // visited first, the later "_id" key overwrites it. Keys with no matching
                    // property are ignored.
                    if(dynamicObject.containsProperty(fieldKey) && !baseDataFieldFilterList.contains(fieldKey)){
                        dynamicObject.set(fieldKey,value);
                    }
                }
            }
        });
    }

    /**
     * 处理工作时长字段
     */
    private void calculateWorkLength(Map<String, Object> map, DynamicObject dynamicObject, String timeField, String timeUnitField, String lengthOfTimeField) {
        // This is the pattern for parsing the fixed far-future end date given to ongoing entries.
        String dateFormat = "yyyy-MM-dd";
        Object startDateObj = map.get(START_DATE_FIELD);
        Object endDateObj  = map.get(END_DATE_FIELD);
        Object time = map.get(timeField);
        Object timeUnit = map.get(timeUnitField);
        // isuntilnow counts as true only when it is present and Boolean true; a non-Boolean value
        // would throw ClassCastException.
        boolean isUntilNow = map.get(IS_UNTIL_NOW_FIELD)!=null && (Boolean) map.get(IS_UNTIL_NOW_FIELD);
        if(startDateObj instanceof Date){
            dynamicObject.set(START_DATE_FIELD,startDateObj);
        }
        // For ongoing entries the source end date is ignored.
        if(endDateObj instanceof Date && !isUntilNow){
            dynamicObject.set(END_DATE_FIELD,endDateObj);
        }
        // Dates take priority. With a start date plus either an end date or the until-now flag,
        // the length comes from the dates, and the time and unit fields are never read.
        if(startDateObj instanceof Date && (endDateObj instanceof Date || isUntilNow) ){
            Date startDate = (Date) startDateObj;
            Date endDate = isUntilNow ?(new Date()):((Date)endDateObj);
            // Ongoing entries use the current time as the end. The difference is stored as an int,
            // so a value outside int range would make parseInt throw.
            long month = HRDateTimeUtils.dateDiff("m", startDate, endDate);
            dynamicObject.set(lengthOfTimeField,Integer.parseInt(String.valueOf(month)));

            //赋值开始日期，结束日期还有【是否截至至今】
            dynamicObject.set(START_DATE_FIELD,startDate);
            // Ongoing entries get the end date 2999-12-31 rather than today, and the flag is set
            // when the entity has that property. If parsing fails, parseDate returns null and the
            // end date is set to null.
            if(isUntilNow){
                if(dynamicObject.containsProperty(IS_UNTIL_NOW_FIELD)){
                    dynamicObject.set(IS_UNTIL_NOW_FIELD,true);
                }
                dynamicObject.set(END_DATE_FIELD,parseDate("2999-12-31",dateFormat));
            }else{
                if(dynamicObject.containsProperty(IS_UNTIL_NOW_FIELD)){
                    dynamicObject.set(IS_UNTIL_NOW_FIELD,false);
                }
                dynamicObject.set(END_DATE_FIELD,endDate);
            }
            return;
        }

        // Fallback for incomplete dates: both a time value and a unit are required, otherwise the
        // length stays unset.
        if(null == time || null == timeUnit){
            return;
        }
        // time must be numeric text, or the BigDecimal constructor throws NumberFormatException.
        // Values below 0 or at least 100000 leave the length unset.
        BigDecimal decimal = new BigDecimal(time.toString());
        if(decimal.compareTo(new BigDecimal("100000"))>=0 || decimal.compareTo(new BigDecimal("0"))<0){
            return;
        }

        switch (timeUnit.toString()) {
            case "0":
                //年
                BigDecimal bigDecimal = new BigDecimal(time.toString());
                // Years become months, rounded half up: 2.5 gives 30, and 1.04 gives 12.48, which
                // rounds to 12.
                BigDecimal monthDecimal = bigDecimal.multiply(new BigDecimal(12)).setScale(0, RoundingMode.HALF_UP);
                dynamicObject.set(lengthOfTimeField, Integer.parseInt(monthDecimal.toString()));
                break;
            case "1":
                //月
                BigDecimal monthD = new BigDecimal(time.toString());
                // Months are rounded half up, so 7.5 gives 8.
                BigDecimal month = monthD.setScale(0, RoundingMode.HALF_UP);
                dynamicObject.set(lengthOfTimeField, Integer.parseInt(month.toString()));
                break;
            case "2":
                //日
                BigDecimal dayBigDecimal = new BigDecimal(time.toString());
                // Days are divided by 30 at the dividend's scale with half-up rounding, then
                // scaled to whole months: 45 gives 1.5, which rounds to 2; 44 gives 1; 14 gives 0.
                dayBigDecimal = dayBigDecimal.divide(new BigDecimal(30), RoundingMode.HALF_UP).setScale(0, RoundingMode.HALF_UP);
                dynamicObject.set(lengthOfTimeField, Integer.parseInt(dayBigDecimal.toString()));
                break;
            // Any other unit code leaves the length field unset.
            default:
                break;
        }
    }

    /**
     * 解析时间字符串为Date类型
     */
    private Date parseDate(String date, String format) {
        // On ParseException the error is logged and null is returned, so callers get null rather
        // than an exception.
        try {
            return HRDateTimeUtils.parseDate(date, format);
        } catch (ParseException e) {
            LOG.error("PersonAttachmentService parse date error ",e);
            return null;
        }
    }



}
