/*
 * Stand-in for the sibling recruitment-base app's data permission service: the admin orgs a user
 * may see for an entity under a permission item, read from the perm_orgscope rows of that user,
 * entity and item (all orgs when any row says so; the orgs of all rows otherwise). The stand-in
 * keeps one scope per user, entity and item, so the app, org field and extra argument do not
 * change the answer.
 */
package kd.tsc.tsrbd.business.application.external.auth;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public final class TSCBizDataPermService {

    private TSCBizDataPermService() {
    }

    public static AuthorizedOrgResult getUserAdminOrgsF7(long userId, String appId, String entity, String permItem,
                                                         String orgField, Object extra) {
        QFilter[] filters = {new QFilter("user", "=", userId), new QFilter("entity", "=", entity),
                new QFilter("permitem", "=", permItem)};
        boolean allOrgs = false;
        Set<Long> orgs = new LinkedHashSet<>();
        for (DynamicObject scope : DataStore.get().query("perm_orgscope", filters, null)) {
            allOrgs |= scope.getBoolean("allorgs");
            scope.getDynamicObjectCollection("orgs").forEach(org -> orgs.add(org.getLong("fbasedataid")));
        }
        return new AuthorizedOrgResult(allOrgs, new ArrayList<>(orgs));
    }
}
