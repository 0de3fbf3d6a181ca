/*
 * Business checks on advert bills. checkPositionAudit looks at the status of the position the
 * bill advertises: a closed or finished position gives (false, its name), a paused one gives
 * (true, its name), and any other status, or no position at all, gives (true, "").
 */
package kd.tsc.tsirm.business.domain.advert.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

import org.apache.commons.lang3.tuple.Pair;

public class AdvertBusinessHelper {

    /**
     * 职位状态：暂停、关闭、完成
     */
    private static final String POSITION_STATUS_PAUSED = "C";
    private static final String POSITION_STATUS_CLOSED = "D";
    private static final String POSITION_STATUS_FINISHED = "E";

    private AdvertBusinessHelper() {
    }

    /**
     * 校验广告单关联职位的状态
     *
     * @param advertBill 广告单
     * @return 左值为 false 表示职位已关闭/已完成；右值为需要提示的职位名称
     */
    public static Pair<Boolean, String> checkPositionAudit(DynamicObject advertBill) {
        DynamicObject position = advertBill.getDynamicObject("position");
        if (position == null) {
            return Pair.of(Boolean.TRUE, "");
        }
        String status = position.getString("positionstatus");
        String name = position.getString("name");
        if (HRStringUtils.equals(POSITION_STATUS_CLOSED, status) || HRStringUtils.equals(POSITION_STATUS_FINISHED, status)) {
            return Pair.of(Boolean.FALSE, name);
        }
        if (HRStringUtils.equals(POSITION_STATUS_PAUSED, status)) {
            return Pair.of(Boolean.TRUE, name);
        }
        return Pair.of(Boolean.TRUE, "");
    }
}
