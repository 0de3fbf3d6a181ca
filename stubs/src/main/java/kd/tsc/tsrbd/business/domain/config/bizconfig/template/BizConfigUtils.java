/*
 * Stand-in for the sibling recruitment-base app's business configuration: gives the
 * tsrbd_bizconfig row of a configuration number (its "data" holds the configuration JSON).
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class BizConfigUtils {

    /** The row with this number, or null when there is none. */
    public DynamicObject queryBusinessData(String number) {
        List<DynamicObject> rows = DataStore.get().query("tsrbd_bizconfig",
                new QFilter[]{new QFilter("number", "=", number)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
