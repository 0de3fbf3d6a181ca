/*
 * Stand-in for the host platform's permission service: a user's data rule for an entity under a
 * permission item, built from the perm_datarule rows of that user, entity and item as filters
 * "property cp value" joined with and; null when there is none. The stand-in keeps the rules per
 * user, entity and item, so the app id does not change the answer.
 */
package kd.bos.servicehelper.permission;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static QFilter getDataRule(long userId, String appId, String entity, String permItem) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItem)};
        QFilter rule = null;
        for (DynamicObject row : DataStore.get().query("perm_datarule", filters, null)) {
            QFilter filter = new QFilter(row.getString("property"), row.getString("cp"), row.getString("value"));
            rule = rule == null ? filter : rule.and(filter);
        }
        return rule;
    }
}
