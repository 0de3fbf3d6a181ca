/*
 * Stand-in for the host platform's tip shown at a form field: level, kind, field, message, whether
 * it reports success (which clears an earlier warning) and the rule that clears it.
 */
package kd.bos.form;

import kd.bos.form.fieldtip.DeleteRule;

public class FieldTip {

    public enum FieldTipsLevel { Info, Warning }

    public enum FieldTipsTypes { others, backCard }

    private final FieldTipsLevel level;
    private final String fieldKey;
    private final String msg;
    private boolean success;
    private DeleteRule deleteRule;

    public FieldTip(FieldTipsLevel level, FieldTipsTypes type, String fieldKey, String msg) {
        this.level = level;
        this.fieldKey = fieldKey;
        this.msg = msg;
    }

    public FieldTipsLevel getLevel() {
        return level;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public DeleteRule getDeleteRule() {
        return deleteRule;
    }

    public void setDeleteRule(DeleteRule deleteRule) {
        this.deleteRule = deleteRule;
    }
}
