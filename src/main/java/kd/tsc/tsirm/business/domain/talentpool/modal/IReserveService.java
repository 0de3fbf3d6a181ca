/*
 * Chooses the talent pools a standard resume is reserved into and saves the records through the
 * inherited saveReserveRecord. When no pools are given, the rule engine is called once per
 * business-unit number with the rule configuration and a parameter map built by
 * buildRuleEngineParam. The pools it returns are merged without duplicate ids, and if the rules
 * return none, the pool numbered DEFAULT_POOL_NUMBER is used. The private helpers build a list of
 * parameter maps whose length is the product of the collection sizes, spreading each collection's
 * entries evenly across those maps.
 */
package kd.tsc.tsirm.business.domain.talentpool.modal;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.tsc.tsirm.business.domain.stdrsm.rule.StdRsmBatchRuleContext;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;
import kd.tsc.tsirm.common.enums.stdrsm.AddResumeEntryEnum;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;
import kd.tsc.tsrbd.business.domain.rule.modal.IRuleModal;

/**
 * @ClassName IReserveService
 * @Description 保留人才库
 */
public class IReserveService extends AbstractReserveService {

    /**
     * 默认人才库编码
     */
    public static final String DEFAULT_POOL_NUMBER = "1010_S";

    private static final String CREATE_ORG = "createorg.number";

    private static final String TALENT_POOL_ORG = "org.number";

    private static final String EMAIL_SOURCE = "emailsource.number";

    @Override
    public void reserveTalentPool(final Map<String, DynamicObjectCollection> resumes, DynamicObject[] poolDys) {
        // The map must hold a non-empty tsirm_stdrsm collection, and only its first element is
        // reserved.
        final DynamicObject resume = resumes.get("tsirm_stdrsm").get(0);
        if (HRArrayUtils.isEmpty(poolDys)) {
            // One context is reused for every business unit; each pass sets its config, unit
            // number and input before the call, and the result is read right after it.
            final StdRsmBatchRuleContext batchRuleContext = new StdRsmBatchRuleContext();
            final List<DynamicObject> talentPoolResult = Lists.newArrayListWithCapacity(16);
            for (final String buNumber : buNumberList) {
                batchRuleContext.setAutoRulesConfig(ruleConfigDy);
                batchRuleContext.setBuNumber(buNumber);
                List<Map<String, Object>> engineParam = buildRuleEngineParam(resumes);
                batchRuleContext.setInputParamList(engineParam);
                final RuleModal ruleModal = new IRuleModal();
                ruleModal.batchCallRuleEngine(batchRuleContext);
                List<DynamicObject> addTalentPoolList = batchRuleContext.getTalentPoolResult();
                this.addTalentPoolDy(talentPoolResult,addTalentPoolList);
            }
            // An empty rule result, including the case where buNumberList is empty, falls back to
            // querying the default pool.
            if (talentPoolResult.isEmpty()) {
                final QFilter filter = new QFilter("number", "in", DEFAULT_POOL_NUMBER);
                poolDys = TalentPoolMgtHelper.queryTalentPool(filter);
                this.saveReserveRecord(resume, poolDys);
            } else {
                this.saveReserveRecord(resume, talentPoolResult.toArray(new DynamicObject[0]));
            }
        } else {
            // Pools supplied by the caller skip the rule engine entirely.
            this.saveReserveRecord(resume, poolDys);
        }
    }

    /**
     * Always returns a single map holding the resume and the whole education and
     * enterprise-experience collections; a collection missing from resumes is stored as null.
     */
    public List<Map<String,Object>> buildRuleEngineParam(Map<String, DynamicObjectCollection> resumes){
        //规则引擎入参
        List<Map<String,Object>> result = new ArrayList<>();
        //标准简历
        DynamicObject resume = resumes.get("tsirm_stdrsm").get(0);
        Map<String,Object> rsmMap = Maps.newHashMapWithExpectedSize(16);
        rsmMap.put(AddResumeEntryEnum.KEY_STD_RSM.getValue(), resume);
        //标准简历-教育经历信息
        DynamicObjectCollection eduCollection = resumes.get("tsirm_stdeduexp");
        rsmMap.put(AddResumeEntryEnum.KEY_STD_EDU.getValue(), eduCollection);
        //标准简历-企业经历信息
        DynamicObjectCollection posOrgCollection = resumes.get("tsirm_stdposorgrel");
        rsmMap.put(AddResumeEntryEnum.KEY_STD_WORK.getValue(), posOrgCollection);
        result.add(rsmMap);
        return result;
    }

    private void fillResumeEntry(Map<String, DynamicObjectCollection> resumes, int total, List<Map<String, Object>> result) {
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()){
            String key = entry.getKey();
            DynamicObjectCollection collection = entry.getValue();
            // The resume itself is skipped because fillResume already puts it into every map.
            if(key.equals("tsirm_stdrsm")) {
                continue;
            }
            if(Objects.nonNull(collection)) {
                int size = collection.size();
                // Element i is put into maps from i*step up to but not including (i+1)*step; e.g.
                // total 6 and 2 entries give step 3, so element 0 goes to maps 0-2 and element 1
                // to maps 3-5.
                int step = total / size;
                for (int i = 0; i < size; ++i){
                    int low = i * step;
                    int high = (i + 1) * step;
                    for(int j = 0; j < total; j++){
                        if(j < low || j >= high) {
                            continue;
                        }
                        String resumeValue = AddResumeEntryEnum.getValue(key);
                        // Keys with no AddResumeEntryEnum value are not written to any map.
                        if(StringUtils.isEmpty(resumeValue)) {
                            continue;
                        }
                        result.get(j).put(AddResumeEntryEnum.getValue(key), collection.get(i));
                    }
                }
            }
        }
    }

    private List<Map<String,Object>> fillResume(DynamicObject resume,int total) {
        List<Map<String,Object>> result = Lists.newArrayListWithExpectedSize(total);
        for(int i = 0; i < total; ++i){
            Map<String,Object> rsmMap = Maps.newHashMapWithExpectedSize(16);
            rsmMap.put(AddResumeEntryEnum.KEY_STD_RSM.getValue(), resume);
            result.add(rsmMap);
        }
        return result;
    }


    /**
     * Multiplies the sizes of all non-null collections, starting from 1; e.g. one resume, 2
     * education entries and 3 experience entries give 6.
     */
    private int getTotalParam(Map<String, DynamicObjectCollection> resumes){
        int total = 1;
        for (Map.Entry<String, DynamicObjectCollection> entry : resumes.entrySet()){
            DynamicObjectCollection collection = entry.getValue();
            if(Objects.nonNull(collection)) {
                total = total * collection.size();
            }
        }
        return total;
    }

}
