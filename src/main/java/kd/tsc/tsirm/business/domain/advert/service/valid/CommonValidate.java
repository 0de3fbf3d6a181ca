/*
 * The localized warning texts shared by the field checks: one for an empty value and one for a
 * value that must be greater than zero.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import kd.bos.dataentity.resource.ResManager;

public class CommonValidate {

    private CommonValidate() {
    }

    public static String getValueNull() {
        return ResManager.loadKDString("值不能为空。", "CommonValidate_0", "tsc-tsirm-business", new Object[0]);
    }

    public static String getValue0() {
        return ResManager.loadKDString("值必须大于0。", "CommonValidate_1", "tsc-tsirm-business", new Object[0]);
    }
}
