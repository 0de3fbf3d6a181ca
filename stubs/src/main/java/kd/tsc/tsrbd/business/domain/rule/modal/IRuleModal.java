/*
 * Stand-in for the sibling recruitment-base app's rule engine. Rules are tsrbd_rule rows; a rule
 * of the context's business unit (or one with a blank unit) hits when, for some input map, the
 * filter "property cp value" matches the row under its input key (or any row of the collection
 * there). The context receives the talent pools of the hit rules, each once, in rule order.
 */
package kd.tsc.tsrbd.business.domain.rule.modal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.tsc.tsrbd.business.domain.rule.BatchRuleContext;
import kd.tsc.tsrbd.business.domain.rule.RuleModal;

public class IRuleModal implements RuleModal {

    @Override
    public void batchCallRuleEngine(BatchRuleContext ctx) {
        Map<Object, DynamicObject> pools = new LinkedHashMap<>();
        for (DynamicObject rule : DataStore.get().query("tsrbd_rule", null, null)) {
            String buNumber = rule.getString("bunumber");
            if (StringUtils.isNotBlank(buNumber) && !buNumber.equals(ctx.getBuNumber())) {
                continue;
            }
            DynamicObject pool = rule.getDynamicObject("talentpool");
            if (pool != null && hits(rule, ctx)) {
                pools.putIfAbsent(pool.getPkValue(), pool);
            }
        }
        ctx.setRuleResult(new ArrayList<>(pools.values()));
    }

    private static boolean hits(DynamicObject rule, BatchRuleContext ctx) {
        QFilter filter = new QFilter(rule.getString("property"), rule.getString("cp"), rule.getString("value"));
        for (Map<String, Object> input : ctx.getInputParamList()) {
            Object value = input.get(rule.getString("inputkey"));
            Collection<?> rows = value instanceof Collection ? (Collection<?>) value
                    : value == null ? Collections.emptyList() : Collections.singletonList(value);
            if (rows.stream().anyMatch(row -> filter.matches((DynamicObject) row))) {
                return true;
            }
        }
        return false;
    }
}
