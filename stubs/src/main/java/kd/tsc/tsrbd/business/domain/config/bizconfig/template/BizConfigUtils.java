/*
 * Stand-in for the sibling recruitment-base app's business configuration: gives the
 * tsrbd_bizconfig row of a configuration number (its "data" holds the configuration JSON).
 */
package kd.tsc.tsrbd.business.domain.config.bizconfig.template;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class BizConfigUtils {

    /** The row with this number, or null when there is none. */
    public DynamicObject queryBusinessData(String number) {
        return new HRBaseServiceHelper("tsrbd_bizconfig").loadDynamicObject(new QFilter("number", "=", number));
    }
}
