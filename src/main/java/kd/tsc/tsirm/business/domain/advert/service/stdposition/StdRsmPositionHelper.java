/*
 * Stores and reads one highlight/concern record per (resume, position) pair in tsirm_stdposition,
 * through a single shared HRBaseServiceHelper. addStdRsmPositionLightAndConcern only inserts: it
 * loads the pair first and returns if a record exists, so later AI results for the same pair are
 * dropped. showStdRsmLightConcern loads the same pair and copies the tag text and base-data label
 * names into a LightConcernEntity. Callers reach the one instance through getInstance, since the
 * constructor is private.
 */
package kd.tsc.tsirm.business.domain.advert.service.stdposition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.common.entity.LightConcernEntity;

public class StdRsmPositionHelper {

    private static final HRBaseServiceHelper SERVICE_HELPER = new HRBaseServiceHelper(
            "tsirm_stdposition");
    private static final StdRsmPositionHelper STD_RSM_POSITION_HELPER = new StdRsmPositionHelper();

    private StdRsmPositionHelper() {
    }

    public static StdRsmPositionHelper getInstance() {
        return STD_RSM_POSITION_HELPER;
    }

    /**
     * 往中间表记录简历在职位下的高亮和关注，已存在则不处理
     */
    public void addStdRsmPositionLightAndConcern(long stdRsmId, long positionId,
                                                 Map<String, List<String>> aiLabelMap, Map<String, String> aiLightAndConcernMap) {
        // The pair lookup is the duplicate guard, so a second call for the same stdRsmId and
        // positionId never updates the saved tags or labels.
        DynamicObject dynamicObject = SERVICE_HELPER
                .loadDynamicObject(new QFilter[]{
                        new QFilter("stdrsm.id", "=", stdRsmId)
                                .and("position.id", "=", positionId)
                });
        if (null != dynamicObject) {
            return;
        }
        dynamicObject = SERVICE_HELPER
                .generateEmptyDynamicObject();
        // Both maps are read directly, so they must be non-null; a missing "light" or "concern"
        // key or an empty value leaves that field unset.
        String light = aiLightAndConcernMap.get("light");
        String concern = aiLightAndConcernMap.get("concern");
        dynamicObject.set("stdrsm", stdRsmId);
        dynamicObject.set("position", positionId);
        if (HRStringUtils.isNotEmpty(light)) {
            dynamicObject.set("talenthighlight_tag", light);
        }
        if (HRStringUtils.isNotEmpty(concern)) {
            dynamicObject.set("talentconcern_tag", concern);
        }
        List<String> lightLabelList = aiLabelMap.get("light");
        List<String> concernLabelList = aiLabelMap.get("concern");
        // Null or empty label lists are skipped, so a record can be saved with tag text but no
        // label entries.
        if (!CollectionUtils.isEmpty(lightLabelList)) {
            AppFileHelper.updateLabel(lightLabelList, dynamicObject, "tsirm_talentlight",
                    "talenthighlightlabel");
        }
        if (!CollectionUtils.isEmpty(concernLabelList)) {
            AppFileHelper.updateLabel(concernLabelList, dynamicObject, "tsirm_talentconcern",
                    "talentconcernlabel");
        }
        // The record is saved only on the insert path; the early return means nothing is written
        // for an existing pair.
        SERVICE_HELPER.save(new DynamicObject[]{dynamicObject});
    }

    /**
     * 查询简历在职位下的高亮和关注，无记录时返回 null
     */
    public LightConcernEntity showStdRsmLightConcern(long stdRsmId, long positionId) {
        DynamicObject dynamicObject = SERVICE_HELPER
                .loadDynamicObject(new QFilter[]{
                        new QFilter("stdrsm.id", "=", stdRsmId)
                                .and("position.id", "=", positionId)
                });
        if (null == dynamicObject) {
            return null;
        }
        // The tag strings and label lists can stay null when the stored record has none.
        LightConcernEntity entity = new LightConcernEntity();
        String light = dynamicObject.getString("talenthighlight_tag");
        String concern = dynamicObject.getString("talentconcern_tag");
        setLabel(entity, "talenthighlightlabel", dynamicObject);
        setLabel(entity, "talentconcernlabel", dynamicObject);
        entity.setLight(light);
        entity.setConcern(concern);
        return entity;
    }

    /**
     * A null or empty collection leaves the entity's list untouched; otherwise names from
     * fbasedataid.name are collected in order, and any property other than talenthighlightlabel
     * fills the concern list.
     */
    private void setLabel(LightConcernEntity entity, String labelPropertyName, DynamicObject labelDynamicObject) {
        DynamicObjectCollection labelCollection = labelDynamicObject.getDynamicObjectCollection(labelPropertyName);
        Optional.ofNullable(labelCollection)
                .filter(collection -> !CollectionUtils.isEmpty(collection))
                .ifPresent(labelCollections -> {
                    List<String> labelList = new ArrayList<>(labelCollections.size());
                    labelCollections.forEach(dynamicObject -> labelList.add(dynamicObject.getString("fbasedataid.name")));
                    if ("talenthighlightlabel".equals(labelPropertyName)) {
                        entity.setLightLabelList(labelList);
                    } else {
                        entity.setConcernLabelList(labelList);
                    }
                });
    }
}
