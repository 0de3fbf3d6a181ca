/*
 * The operations on a position portrait: building it from the position info (the portrait
 * button), saving the position, and committing it. Each has its own code, and callers compare
 * operations by that code.
 */
package kd.tsc.tsirm.business.domain.position.service.enums;

/**
 * 职位画像操作
 */
public enum PosPortraitOperateEnum {

    /**
     * 职位画像按钮
     */
    POS_PORTRAIT_BTN("posportrait"),
    /**
     * 保存
     */
    SAVE("save"),
    /**
     * 提交
     */
    COMMIT("commit");

    private final String code;

    PosPortraitOperateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
