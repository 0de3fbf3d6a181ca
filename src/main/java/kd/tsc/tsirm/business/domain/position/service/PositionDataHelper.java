/*
 * Reads and updates tsirm_position records. queryPositionByQFilter returns the positions matching
 * the filters, positionJobGradeDesc describes a position's job-grade range from its low and high
 * grades, and updatePositionInfo writes field values onto positions by id, the i-th value of each
 * field going to the i-th id.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionDataHelper {

    private static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_position");

    private PositionDataHelper() {
    }

    /**
     * The id is read along with the listed fields; no match gives an empty array.
     */
    public static DynamicObject[] queryPositionByQFilter(String fields, QFilter[] filters) {
        return POSITION_HELPER.query("id," + fields, filters);
    }

    /**
     * 职等范围：低职等~高职等
     * For example "P3~P5"; with only one grade set, that grade alone; with neither, "".
     */
    public static String positionJobGradeDesc(DynamicObject position) {
        String lowJobGrade = jobGradeName(position, "lowjobgrade");
        String highJobGrade = jobGradeName(position, "highjobgrade");
        if (!lowJobGrade.isEmpty() && !highJobGrade.isEmpty()) {
            return lowJobGrade + "~" + highJobGrade;
        }
        return lowJobGrade.isEmpty() ? highJobGrade : lowJobGrade;
    }

    private static String jobGradeName(DynamicObject position, String field) {
        DynamicObject jobGrade = position.getDynamicObject(field);
        String name = jobGrade == null ? null : jobGrade.getString("name");
        return name == null ? "" : name;
    }

    /**
     * 批量更新职位字段
     * Each list in fieldValues lines up with ids. An id without a stored record is skipped.
     */
    public static void updatePositionInfo(String entityId, List<Long> ids, Map<String, List<Object>> fieldValues) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityId);
        List<DynamicObject> positions = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            DynamicObject position = serviceHelper.queryOne(ids.get(i));
            if (position == null) {
                continue;
            }
            int index = i;
            fieldValues.forEach((field, values) -> position.set(field, values.get(index)));
            positions.add(position);
        }
        serviceHelper.save(positions.toArray(new DynamicObject[0]));
    }
}
