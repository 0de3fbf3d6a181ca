/*
 * Reads and saves the knowledge-base configs (tsirm_knowledgeconfig). Each config describes one
 * knowledge schema: the side it holds labels of (type person or position), the label dimension
 * (experience, skill, major, language), the vector model, the field list in entryentity and, once
 * registered with the knowledge service, its schemanumber. Queries load whole configs including
 * the field entries; an empty array means none. One eager instance is shared via getInstance.
 */
package kd.tsc.tsirm.business.domain.knowledge;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 知识库配置
 */
public class KnowledgeSchemaHelper {

    private static final String SELECT_FIELDS = "id,name,number,repotype,vectormodel,schemanumber,dimension,type,"
            + "entryentity.id,entryentity.fieldname,entryentity.datatype,entryentity.embedindex,entryentity.fullindex";

    /**
     * 人员知识库类型
     */
    private static final String PERSON_TYPE = "person";

    /**
     * 职位知识库类型
     */
    private static final String POSITION_TYPE = "position";

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsirm_knowledgeconfig");

    private static final KnowledgeSchemaHelper KNOWLEDGE_SCHEMA_HELPER = new KnowledgeSchemaHelper();

    private KnowledgeSchemaHelper() {
    }

    public static KnowledgeSchemaHelper getInstance() {
        return KNOWLEDGE_SCHEMA_HELPER;
    }

    /**
     * 按类型查询知识库配置
     *
     * @param type person / position
     * @return 知识库配置
     */
    public DynamicObject[] queryByType(String type) {
        return SERVICE_HELPER.query(SELECT_FIELDS, new QFilter[]{new QFilter("type", "=", type)});
    }

    /**
     * 按维度和类型查询知识库配置
     *
     * @param dimension 维度
     * @param type      person / position
     * @return 知识库配置
     */
    public DynamicObject[] queryByDimensionAndType(String dimension, String type) {
        return SERVICE_HELPER.query(SELECT_FIELDS, new QFilter[]{new QFilter("dimension", "=", dimension),
                new QFilter("type", "=", type)});
    }

    public String getPersonType() {
        return PERSON_TYPE;
    }

    public String getPositionType() {
        return POSITION_TYPE;
    }

    /**
     * 保存知识库配置（含注册后回写的 schemanumber）
     */
    public void save(DynamicObject[] knowledgeConfigs) {
        SERVICE_HELPER.save(knowledgeConfigs);
    }
}
