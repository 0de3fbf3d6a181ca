/*
 * Lookups for the tsirm_positionmanage record of a position and the filters of its manage page.
 * getManageInfoByPositionBo finds a position's manage record by position id. generateQFilterMap
 * builds, per manage field, the filter that picks its choices from the position page: under
 * "recruproc", the recruitment processes of the page's recruiting category and scene.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class PositionManageServiceHelper {

    private static final HRBaseServiceHelper POSITION_MANAGE_HELPER = new HRBaseServiceHelper("tsirm_positionmanage");

    private PositionManageServiceHelper() {
    }

    /**
     * 根据职位id查询职位管理信息，不存在时返回 null
     */
    public static DynamicObject getManageInfoByPositionBo(Long positionId) {
        return POSITION_MANAGE_HELPER.queryOne("id", new QFilter[]{new QFilter("position", "=", positionId)});
    }

    /**
     * 职位管理字段的过滤条件
     * The recruitment process filter (tsrbd_rqmtproc) matches the category and scene the parent
     * page holds; an unset one matches only processes that leave it unset too.
     */
    public static Map<String, Object> generateQFilterMap(IDataModel parentModel) {
        DynamicObject position = parentModel.getDataEntity();
        long recCategoryId = HistoryEntityUtils.getDynamicObjectFieldId(position, "reccategory");
        long recruSceneId = HistoryEntityUtils.getDynamicObjectFieldId(position, "recruscene");
        Map<String, Object> filterMap = new HashMap<>(4);
        filterMap.put("recruproc", new QFilter("reccategory", "=", recCategoryId).and("recruscene", "=", recruSceneId));
        return filterMap;
    }
}
