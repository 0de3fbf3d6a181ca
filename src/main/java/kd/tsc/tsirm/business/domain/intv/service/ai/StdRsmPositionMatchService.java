/*
 * Rule checks that decide whether a standard resume fits a position on age, work years, education
 * and job intention; GuessYouFitService.ruleFilter applies them one position at a time. Each
 * method logs its inputs and returns a boolean. For age and work years, a bound of 0 means no
 * bound on that side, and both bounds 0 mean no restriction. Only fitIntention reads data itself,
 * looking up the cities of the position's work places.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.util.ResumeUtil;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 *  标准简历与职位匹配 判断规则
 */
public class StdRsmPositionMatchService {

    private static final Log LOG = LogFactory.getLog(StdRsmPositionMatchService.class);
    /**
     * Shared instance returned by getInstance; the class keeps no mutable state.
     */
    private static final StdRsmPositionMatchService STDRSM_POSITION_MATCH_SERVICE = new StdRsmPositionMatchService();

    public static StdRsmPositionMatchService getInstance() {
        return STDRSM_POSITION_MATCH_SERVICE;
    }

    // 年龄的判断
    public boolean ageFit(int positionAgeDown, int positionAgeUp, boolean positionIsAgeLimit, Date birthday){
        LOG.info("StdRsmPositionMatchService#ageFit param {},{},{},{}",positionAgeDown,positionAgeUp,positionIsAgeLimit,birthday);
        if(positionIsAgeLimit){
            return true;
        }
        // 职位年龄下限和上限  0/ 0  不限制  -》 true
        if(0L == positionAgeDown && 0L == positionAgeUp){
            return true;
        }
        // Any real bound needs an age, so a missing birthday fails.
        if(null == birthday){
            return false;
        }
        int age = ResumeUtil.calculateAge(birthday);
        BigDecimal ageDecimal = new BigDecimal(age);
        // 只有年龄下限
        if(positionAgeDown > 0L && positionAgeUp == 0L){
            return ageDecimal.compareTo(new BigDecimal(positionAgeDown)) >= 0;
        }
        // 只有年龄上限
        if(positionAgeDown == 0L && positionAgeUp > 0L){
            return ageDecimal.compareTo(new BigDecimal(positionAgeUp)) <= 0;
        }
        // Both bounds inclusive: for 25 to 35, ages 25 and 35 pass, 24 and 36 fail.
        return ageDecimal.compareTo(new BigDecimal(positionAgeDown)) >=0
                && ageDecimal.compareTo(new BigDecimal(positionAgeUp)) <= 0;
    }

    // 工作经历的判断
    public  boolean workYearsFit(int positionWorkExpDown, int positionWorkExpUp, boolean positionIsWorkExpLimit, Date stdRsmPartWt){
        LOG.info("StdRsmPositionMatchService#workYearsFit param {},{},{},{}",positionWorkExpDown,positionWorkExpUp,positionIsWorkExpLimit,stdRsmPartWt);
        if(positionIsWorkExpLimit){
            return true;
        }
        // 职位工作经验下限和上限  0/ 0  不限制  -》 true
        if(0L == positionWorkExpDown && 0L == positionWorkExpUp){
            return true;
        }
        if(null == stdRsmPartWt){
            return false;
        }

        // Months elapsed since the resume's working start date.
        int workingMonths = ResumeAnalysisHelper.calMonthByStartDate(stdRsmPartWt);
        //工作月数换算为年，四舍五入取整
        BigDecimal bigDecimal = new BigDecimal(workingMonths);

        // The divisor keeps the dividend's scale 0, so the result is a whole number of years
        // rounded half up: 30 months gives 2.5, which rounds to 3; 29 months gives 2.
        BigDecimal yearDecimal =bigDecimal.divide( new BigDecimal(12),RoundingMode.HALF_UP);
        // 只有工作经验下限
        if(positionWorkExpDown > 0L && positionWorkExpUp == 0L){
            return yearDecimal.compareTo(new BigDecimal( positionWorkExpDown)) >= 0;
        }
        // 只有工作经验上限
        if(positionWorkExpDown == 0L && positionWorkExpUp > 0L){
            return yearDecimal.compareTo(new BigDecimal(positionWorkExpUp)) <= 0;
        }
        // Both bounds inclusive on the rounded years; for 3 to 5, values 3 through 5 pass.
        return yearDecimal.compareTo(new BigDecimal(positionWorkExpDown)) >= 0
                && yearDecimal.compareTo(new BigDecimal(positionWorkExpUp)) <= 0;
    }

    // 教育经历的匹配判断,简历的教育经历取最高学历
    public boolean eduFit(DynamicObjectCollection stdRsmEduCollection, DynamicObject positionEducation, boolean isPositionEducationLimit){
        LOG.info("StdRsmPositionMatchService#eduFit param {},{},{}", null == stdRsmEduCollection?null:SerializationUtils.toJsonString(stdRsmEduCollection),
                null == positionEducation?null:SerializationUtils.toJsonString(positionEducation),
                isPositionEducationLimit);
        if(isPositionEducationLimit){
            return true;
        }
        // A position with no education set accepts any resume, even one without education records.
        if(null == positionEducation){
            return true;
        }
        // The position names an education, so a resume without education records fails.
        if(null == stdRsmEduCollection || stdRsmEduCollection.isEmpty()){
            return false;
        }
        // Only records flagged as highest education count; if several are flagged, the first is
        // used, and none flagged means failure.
        List<DynamicObject> eduList = stdRsmEduCollection.stream().filter(dynamicObject -> dynamicObject.getBoolean("ishighestedu")).collect(Collectors.toList());
        if(CollectionUtils.isEmpty(eduList)){
            return false;
        }
        DynamicObject edu = eduList.get(0);
        DynamicObject stdRsmEducation = edu.getDynamicObject("education");
        if(null == stdRsmEducation){
            return false;
        }
        int stdRsmEducationIndex = stdRsmEducation.getInt("index");
        int positionEducationIndex = positionEducation.getInt("index");
        // Passes when the resume's index is not greater than the position's: resume 2 against
        // position 3 passes, resume 4 against position 3 fails.
        return stdRsmEducationIndex <= positionEducationIndex;
    }

    // 意向的匹配判断
    public boolean fitIntention(DynamicObject intention, DynamicObject positionJobClass, DynamicObjectCollection positionWorkCity){
        LOG.info("StdRsmPositionMatchService#fitIntention param {},{},{},{}",
                intention==null?null:SerializationUtils.toJsonString(intention),
                positionJobClass==null?null:SerializationUtils.toJsonString(positionJobClass),
                positionWorkCity==null?null:SerializationUtils.toJsonString(positionWorkCity));
        // A null intention imposes nothing and passes.
        if(null == intention){
            return true;
        }
        DynamicObject intentionJobClass =  intention.getDynamicObject("intention");
        DynamicObjectCollection intentionCityCollection = intention.getDynamicObjectCollection("intentioncity");
        // If the intention has neither job class nor cities, or the position has neither, there is
        // nothing to compare and the check passes.
        if(( intentionJobClass == null  && CollectionUtils.isEmpty(intentionCityCollection)) ||
                (null == positionJobClass && CollectionUtils.isEmpty(positionWorkCity))){
            return true;
        }
        // 0 stands for an intention without a job class; the combined check below rejects it
        // explicitly.
        long intentionJobClassId = 0L;
        if(null != intentionJobClass){
            intentionJobClassId = intentionJobClass.getLong("id");
        }
        List<Long> cityIdList  = new ArrayList<>();
        if(!CollectionUtils.isEmpty(intentionCityCollection)){
            // Intention cities are multi-select rows, so the city id is read through
            // fbasedataid.id.
            cityIdList.addAll( intentionCityCollection.stream().map(dynamicObject -> dynamicObject.getLong("fbasedataid.id")).collect(Collectors.toList()));
        }
        // 职位工作地对应的城市
        List<Long> positionCityIdList  = new ArrayList<>();
        if(null != positionWorkCity && !positionWorkCity.isEmpty()){
            List<Long> workAddrIdList = new ArrayList<>();
            // Rows without a work place are skipped rather than adding an id.
            positionWorkCity.forEach(dynamicObject -> {
                DynamicObject workAddr = dynamicObject.getDynamicObject("fbasedataid");
                if(null == workAddr){
                    return;
                }
                long workAddrId = workAddr.getLong("id");
                workAddrIdList.add(workAddrId);
            });

            // 查询工作地对应的城市。
            HRBaseServiceHelper workAddrService = new HRBaseServiceHelper("hbss_workplace");
            // One query fetches the cities of all work places at once; several work places may
            // give the same city id.
            DynamicObject[] workAddrArray = workAddrService.query("city", new QFilter[]{new QFilter("id", "in", workAddrIdList)});
            if(null != workAddrArray && workAddrArray.length>0){
                positionCityIdList.addAll(Arrays.stream(workAddrArray).map(dynamicObject -> dynamicObject.getLong("city.id")).collect(Collectors.toList()));
            }
        }
        // 职位同时有职能和地点的时候，需要同时满足
        if(null != positionJobClass && !CollectionUtils.isEmpty(positionCityIdList)){
            return positionJobClass.getLong("id") == intentionJobClassId && intentionJobClassId != 0L
                    && this.intersection(cityIdList,positionCityIdList);
        }

        // 职位只有地点时，只用地点比较
        if(!CollectionUtils.isEmpty(positionCityIdList)){
            return this.intersection(cityIdList, positionCityIdList);

        }

        // 职位只有职能时，只用职能比较
        if(null != positionJobClass ){
            return intentionJobClassId == positionJobClass.getLong("id") ;
        }
        // Reached when the position has no job class and none of its work places resolved to a
        // city.
        return false;
    }

    // 交集，true 有交集，false 无交集
    private boolean intersection(List<Long> listBefore,List<Long> listAfter){
        // Either list empty counts as no overlap. The first list is copied before retainAll, so
        // the caller's lists are never changed.
        if(CollectionUtils.isEmpty(listBefore) || CollectionUtils.isEmpty(listAfter)){
            return false;
        }
        List<Long> newBefore = new ArrayList<>(listBefore);
        newBefore.retainAll(listAfter);
        return !newBefore.isEmpty();
    }
}
