/*
 * The schema registration request sent to the knowledge-base service, built from one
 * tsirm_knowledgeconfig row and serialized by fastjson through its getters: repoId, repoName,
 * repoNumber, repoType, vectorModel, external, mserviceCallBack and fields.
 */
package kd.tsc.tsirm.common.entity;

import java.util.List;
import java.util.Map;

/**
 * 知识库模型参数
 */
public class KnowledgeSchemaParam {

    /**
     * 知识库配置id
     */
    private long repoId;

    /**
     * Each of these stays null until its setter runs, as do mserviceCallBack and fields; repoId
     * and external start at 0 and false.
     */
    private String repoName;

    private String repoNumber;

    private String repoType;

    /**
     * 向量模型
     */
    private String vectorModel;

    /**
     * 是否外部知识库
     */
    private boolean external;

    /**
     * 回调微服务，回调类型 -> {cloudId, appId, serviceName, methodName}
     */
    private Map<String, Map<String, String>> mserviceCallBack;

    /**
     * 知识字段
     */
    private List<KnowledgeSchemaField> fields;

    /**
     * Serialized under the key repoId, because fastjson names each key after its getter, so
     * renaming a getter renames the JSON key.
     */
    public long getRepoId() {
        return repoId;
    }

    public void setRepoId(long repoId) {
        this.repoId = repoId;
    }

    public String getRepoName() {
        return repoName;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    public String getRepoNumber() {
        return repoNumber;
    }

    public void setRepoNumber(String repoNumber) {
        this.repoNumber = repoNumber;
    }

    public String getRepoType() {
        return repoType;
    }

    public void setRepoType(String repoType) {
        this.repoType = repoType;
    }

    public String getVectorModel() {
        return vectorModel;
    }

    public void setVectorModel(String vectorModel) {
        this.vectorModel = vectorModel;
    }

    /**
     * The is prefix of a boolean getter gives the JSON key external, not isExternal.
     */
    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    /**
     * The map is returned as held, not copied, so a caller's changes to it show in the serialized
     * request.
     */
    public Map<String, Map<String, String>> getMserviceCallBack() {
        return mserviceCallBack;
    }

    public void setMserviceCallBack(Map<String, Map<String, String>> mserviceCallBack) {
        this.mserviceCallBack = mserviceCallBack;
    }

    public List<KnowledgeSchemaField> getFields() {
        return fields;
    }

    /**
     * Keeps the caller's list itself, so fields added to it later are serialized too.
     */
    public void setFields(List<KnowledgeSchemaField> fields) {
        this.fields = fields;
    }
}
