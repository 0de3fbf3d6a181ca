/*
 * Stand-in for the host platform's operation options. The module passes a fresh set and sets no
 * switch, so the stand-in holds none.
 */
package kd.bos.dataentity;

public final class OperateOption {

    private OperateOption() {
    }

    public static OperateOption create() {
        return new OperateOption();
    }
}
