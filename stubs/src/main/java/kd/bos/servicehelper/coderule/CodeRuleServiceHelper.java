/*
 * Stand-in for the host platform's code-rule service: numbers a new record of an entity from its
 * bos_coderule row {entity, prefix, serial}, where serial is the last number given. Without a
 * row the prefix is the entity number upper-cased and the serial counts the entity's rows.
 */
package kd.bos.servicehelper.coderule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class CodeRuleServiceHelper {

    private CodeRuleServiceHelper() {
    }

    /** The next number, the prefix followed by the serial in six digits; the org is not used. */
    public static synchronized String getNumber(String entity, DynamicObject row, String orgId) {
        DataStore store = DataStore.get();
        List<DynamicObject> rules = store.query("bos_coderule", new QFilter("entity", "=", entity).toArray(), null);
        if (rules.isEmpty()) {
            return String.format("%s%06d", entity.toUpperCase(), store.query(entity, null, null).size() + 1);
        }
        DynamicObject rule = rules.get(0);
        int serial = rule.getInt("serial") + 1;
        rule.set("serial", serial);
        store.save(new DynamicObject[]{rule});
        return String.format("%s%06d", rule.getString("prefix"), serial);
    }
}
