/*
 * Writes AI highlights and concerns onto application files (tsirm_appfile): the two summary texts
 * and the two multi-select label fields, whose rows point at the label base data
 * tsirm_talentlight and tsirm_talentconcern. updateLabel turns label names into base-data rows,
 * creating any that do not exist yet, and replaces a record's label collection with them; it
 * also serves tsirm_stdposition records, which carry the same label fields.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 应聘档案AI亮点、关注点工具类
 */
public class AppFileHelper {

    private static final HRBaseServiceHelper APPFILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");

    private AppFileHelper() {
    }

    /**
     * 设置档案的AI亮点、关注点及其标签，不保存（由调用方保存）。
     * A null text or label list leaves that field as it is.
     *
     * @param appFile       应聘档案
     * @param light         亮点
     * @param lightLabels   亮点标签
     * @param concern       关注点
     * @param concernLabels 关注点标签
     */
    public static void updateAiHighLightAndConcernBefore(DynamicObject appFile, String light, List<String> lightLabels,
                                                         String concern, List<String> concernLabels) {
        if (null != light) {
            appFile.set("talenthighlight_tag", light);
        }
        if (null != concern) {
            appFile.set("talentconcern_tag", concern);
        }
        if (null != lightLabels) {
            updateLabel(lightLabels, appFile, "tsirm_talentlight", "talenthighlightlabel");
        }
        if (null != concernLabels) {
            updateLabel(concernLabels, appFile, "tsirm_talentconcern", "talentconcernlabel");
        }
    }

    /**
     * 设置档案的AI亮点、关注点及其标签，并保存档案
     */
    public static void updateAiHighLightAndConcern(DynamicObject appFile, String light, List<String> lightLabels,
                                                   String concern, List<String> concernLabels) {
        updateAiHighLightAndConcernBefore(appFile, light, lightLabels, concern, concernLabels);
        APPFILE_HELPER.saveOne(appFile);
    }

    /**
     * 用标签名称替换目标对象的多选标签，不存在的标签基础资料先新增。
     * Blank names are skipped and repeated names kept once, in their first position.
     *
     * @param labels        标签名称
     * @param target        目标对象（应聘档案、简历职位关系）
     * @param labelEntity   标签基础资料实体
     * @param labelProperty 目标对象上的多选标签字段
     */
    public static void updateLabel(List<String> labels, DynamicObject target, String labelEntity, String labelProperty) {
        HRBaseServiceHelper labelHelper = new HRBaseServiceHelper(labelEntity);
        List<DynamicObject> labelRows = new ArrayList<>(labels.size());
        for (String label : new LinkedHashSet<>(labels)) {
            if (HRStringUtils.isBlank(label)) {
                continue;
            }
            DynamicObject labelRow = labelHelper.loadDynamicObject(new QFilter("name", "=", label));
            if (null == labelRow) {
                labelRow = labelHelper.generateEmptyDynamicObject();
                labelRow.set("number", label);
                labelRow.set("name", label);
                labelRow.set("enable", "1");
                labelHelper.saveOne(labelRow);
            }
            labelRows.add(labelRow);
        }
        DynamicObjectCollection collection = target.getDynamicObjectCollection(labelProperty);
        collection.clear();
        labelRows.forEach(labelRow -> collection.addNew().set("fbasedataid", labelRow));
    }
}
