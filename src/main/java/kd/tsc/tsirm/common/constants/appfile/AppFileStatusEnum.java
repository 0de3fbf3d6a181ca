/*
 * Status codes of an application file (the filestatus field of tsirm_appfile) that the code
 * selects by.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘档案状态
 */
public enum AppFileStatusEnum {

    /**
     * 进行中
     */
    IN_PROCESS("1");

    private final String value;

    AppFileStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
