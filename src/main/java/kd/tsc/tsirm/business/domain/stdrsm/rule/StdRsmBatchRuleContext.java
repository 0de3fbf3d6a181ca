/*
 * Rule-engine context for reserving a standard resume into talent pools. The caller sets the
 * rule configuration, the business-unit number and the input maps (resume, education and
 * employment under their rule input keys); the engine hands back the talent pools its rules hit,
 * which getTalentPoolResult returns (an empty list when none hit or before any run).
 */
package kd.tsc.tsirm.business.domain.stdrsm.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsrbd.business.domain.rule.BatchRuleContext;

public class StdRsmBatchRuleContext extends BatchRuleContext {

    private List<DynamicObject> talentPoolResult = new ArrayList<>();

    @Override
    public void setRuleResult(List<DynamicObject> results) {
        this.talentPoolResult = results == null ? new ArrayList<>() : results;
    }

    public List<DynamicObject> getTalentPoolResult() {
        return talentPoolResult;
    }
}
