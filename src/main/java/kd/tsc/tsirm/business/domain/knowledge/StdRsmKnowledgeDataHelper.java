/*
 * Reads and writes the AI label rows of standard resumes (tsirm_stdrsmailabl). Each row holds one
 * label of a resume (stdrsm) in one knowledge config (knowledgeconfig, which gives the dimension
 * and the schema number); the same row id is the knowledge data id in that schema. One eager
 * instance is shared via getInstance.
 */
package kd.tsc.tsirm.business.domain.knowledge;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历AI标签
 */
public class StdRsmKnowledgeDataHelper {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper("tsirm_stdrsmailabl");

    private static final StdRsmKnowledgeDataHelper STD_RSM_KNOWLEDGE_DATA_HELPER = new StdRsmKnowledgeDataHelper();

    private StdRsmKnowledgeDataHelper() {
    }

    public static StdRsmKnowledgeDataHelper getInstance() {
        return STD_RSM_KNOWLEDGE_DATA_HELPER;
    }

    /**
     * 查询已保存的全部标签（含知识库编码），用于重新初始化前删除
     */
    public DynamicObject[] getSuccessData() {
        return SERVICE_HELPER.query("id,knowledgeconfig.schemanumber", new QFilter[0]);
    }

    public DynamicObject[] queryByFilter(String fields, QFilter[] filters) {
        return SERVICE_HELPER.query(fields, filters);
    }

    /**
     * 查询一份标准简历的标签
     *
     * @param stdRsmId 标准简历id
     * @param fields   查询字段
     * @return 标签
     */
    public DynamicObject[] getByStdRsm(long stdRsmId, String fields) {
        return SERVICE_HELPER.query(fields, new QFilter[]{new QFilter("stdrsm", "=", stdRsmId)});
    }

    public DynamicObject generateEmptyDynamicObject() {
        return SERVICE_HELPER.generateEmptyDynamicObject();
    }

    public void save(DynamicObject[] labels) {
        SERVICE_HELPER.save(labels);
    }
}
