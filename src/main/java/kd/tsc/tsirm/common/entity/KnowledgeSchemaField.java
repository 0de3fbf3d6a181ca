/*
 * One field of a knowledge-base schema, built from an entry row of tsirm_knowledgeconfig and
 * serialized by fastjson inside KnowledgeSchemaParam: its id, key, name, data type and whether the
 * field gets a vector index and a full-text index.
 */
package kd.tsc.tsirm.common.entity;

/**
 * 知识库模型字段
 */
public class KnowledgeSchemaField {

    private long fieldId;

    /**
     * 字段标识，知识数据按此标识传值
     */
    private String fieldKey;

    private String fieldName;

    private String fieldType;

    /**
     * 是否建立向量索引
     */
    private boolean vectorIndexEnable;

    /**
     * 是否建立全文索引
     */
    private boolean fullIndexEnable;

    public long getFieldId() {
        return fieldId;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public boolean isVectorIndexEnable() {
        return vectorIndexEnable;
    }

    public void setVectorIndexEnable(boolean vectorIndexEnable) {
        this.vectorIndexEnable = vectorIndexEnable;
    }

    public boolean isFullIndexEnable() {
        return fullIndexEnable;
    }

    public void setFullIndexEnable(boolean fullIndexEnable) {
        this.fullIndexEnable = fullIndexEnable;
    }
}
