/*
 * The parts of a standard resume handed to the talent-pool rules: each constant pairs a resume
 * entity with the rule-engine input key under which its row goes into the input map. The keys
 * are the entity names.
 */
package kd.tsc.tsirm.common.enums.stdrsm;

public enum AddResumeEntryEnum {

    KEY_STD_RSM("tsirm_stdrsm", "tsirm_stdrsm"),
    KEY_STD_EDU("tsirm_stdeduexp", "tsirm_stdeduexp"),
    KEY_STD_WORK("tsirm_stdposorgrel", "tsirm_stdposorgrel");

    private final String entityKey;

    private final String value;

    AddResumeEntryEnum(String entityKey, String value) {
        this.entityKey = entityKey;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * The input key of a resume entity; null for any other entity.
     */
    public static String getValue(String entityKey) {
        for (AddResumeEntryEnum entry : values()) {
            if (entry.entityKey.equals(entityKey)) {
                return entry.value;
            }
        }
        return null;
    }
}
