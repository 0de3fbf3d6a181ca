/*
 * Stand-in for the sibling recruitment-base app's rule context: the rule configuration, the
 * business unit number and the input maps of one rule engine call. The caller's subclass decides
 * how to keep the result the engine gives it.
 */
package kd.tsc.tsrbd.business.domain.rule;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public abstract class BatchRuleContext {

    private DynamicObject autoRulesConfig;
    private String buNumber;
    private List<Map<String, Object>> inputParamList;

    public void setAutoRulesConfig(DynamicObject autoRulesConfig) {
        this.autoRulesConfig = autoRulesConfig;
    }

    public String getBuNumber() {
        return buNumber;
    }

    public void setBuNumber(String buNumber) {
        this.buNumber = buNumber;
    }

    public List<Map<String, Object>> getInputParamList() {
        return inputParamList;
    }

    public void setInputParamList(List<Map<String, Object>> inputParamList) {
        this.inputParamList = inputParamList;
    }

    /** Receives the talent pools of the rules that hit. */
    public abstract void setRuleResult(List<DynamicObject> results);
}
