/*
 * Serves a position's portrait: its AI labels as a JSON object of dimension (experience, skill,
 * major, language) to label list. getLabelByPositionInfo has the labels generated from the
 * position's requirement text, getLabelByPositionId reads the labels stored for a position in
 * tsirm_positionailabl, and savePositionLabelToAi replaces a position's stored labels, and their
 * knowledge-base copies, with a new portrait, through the knowledge service's own delete and add.
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeService;
import kd.tsc.tsirm.business.domain.intv.service.ai.TalentSelectionService;
import kd.tsc.tsirm.business.domain.knowledge.PositionKnowledgeDataHelper;

public class PositionLabelServiceHelper {

    private static final String POSITION_ENTITY = "tsirm_position";

    private static final PositionLabelServiceHelper POSITION_LABEL_SERVICE_HELPER = new PositionLabelServiceHelper();

    private PositionLabelServiceHelper() {
    }

    public static PositionLabelServiceHelper getInstance() {
        return POSITION_LABEL_SERVICE_HELPER;
    }

    /**
     * 根据职位信息生成职位画像
     * The position info is the position's JSON, whose anoposrequirement (a text, or a localized
     * text by language) is the requirement; any other text is taken as the requirement itself.
     * Returns null when no label comes back.
     */
    public JSONObject getLabelByPositionInfo(String positionInfo) {
        Map<String, List<String>> labelMap = TalentSelectionService.getInstance().getAiPositionLabel(getRequirement(positionInfo));
        if (labelMap == null || labelMap.isEmpty()) {
            return null;
        }
        JSONObject portrait = new JSONObject();
        portrait.putAll(labelMap);
        return portrait;
    }

    /**
     * 保存职位画像到AI标签
     * With infoIsRaw TRUE, info is the position info and the portrait is generated from it as in
     * getLabelByPositionInfo; with FALSE, info is the portrait JSON itself. The position's old
     * labels are deleted, then the portrait's labels are added (in the background). Nothing
     * happens while position matching is switched off.
     */
    public void savePositionLabelToAi(Long positionId, String info, Boolean infoIsRaw) {
        if (!AiConfigHelper.getInstance().getIfOpen(AiConfigHelper.AI_POSITION_MATCH_PERSON)) {
            return;
        }
        JSONObject portrait = Boolean.TRUE.equals(infoIsRaw) ? getLabelByPositionInfo(info) : JSON.parseObject(info);
        Map<String, List<String>> labelMap = new HashMap<>();
        if (portrait != null) {
            portrait.keySet().forEach(dimension -> labelMap.put(dimension, portrait.getJSONArray(dimension).toJavaList(String.class)));
        }
        KnowledgeService.getInstance().deleteAiLabel(Collections.singletonList(positionId), POSITION_ENTITY);
        KnowledgeService.getInstance().addLabel(labelMap, positionId, POSITION_ENTITY);
    }

    /**
     * 根据职位id获取职位画像
     * The stored labels grouped by their knowledge config's dimension; an empty object when the
     * position has none.
     */
    public JSONObject getLabelByPositionId(Long positionId) {
        DynamicObject[] labels = PositionKnowledgeDataHelper.getInstance().getByPosition(positionId, "id,knowledgeconfig.dimension,label");
        JSONObject portrait = new JSONObject();
        for (DynamicObject label : labels) {
            String dimension = label.getString("knowledgeconfig.dimension");
            JSONArray dimensionLabels = portrait.getJSONArray(dimension);
            if (dimensionLabels == null) {
                dimensionLabels = new JSONArray();
                portrait.put(dimension, dimensionLabels);
            }
            dimensionLabels.add(label.getString("label"));
        }
        return portrait;
    }

    private String getRequirement(String positionInfo) {
        if (HRStringUtils.isBlank(positionInfo) || !positionInfo.trim().startsWith("{")) {
            return positionInfo;
        }
        Object requirement = JSON.parseObject(positionInfo).get("anoposrequirement");
        if (requirement instanceof Map) {
            return new LocaleString((Map<String, String>) requirement).getLocaleValue();
        }
        return requirement == null ? positionInfo : requirement.toString();
    }
}
