/*
 * Switches a position's resume rules (tsirm_positionrule) on and off. statusChange sets enable to
 * "1" or "0" on the rules of one type that belong to the position, and saves them.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionResumeRuleHelper {

    private static final HRBaseServiceHelper POSITION_RULE_HELPER = new HRBaseServiceHelper("tsirm_positionrule");

    private PositionResumeRuleHelper() {
    }

    /**
     * 启用或禁用职位的某类规则
     * A position without rules of that type is left as it is.
     */
    public static void statusChange(long positionId, String ruleType, boolean enable) {
        DynamicObject[] rules = POSITION_RULE_HELPER.query("id,enable",
                new QFilter[]{new QFilter("position", "=", positionId), new QFilter("ruletype", "=", ruleType)});
        for (DynamicObject rule : rules) {
            rule.set("enable", enable ? "1" : "0");
        }
        POSITION_RULE_HELPER.save(rules);
    }
}
