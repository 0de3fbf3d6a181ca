/*
 * Manages tsirm_positionmanage records that hang off positions. It opens the manage page inside a
 * container of the host form and records that page's id in the host page cache under the form id,
 * so that the child view can be looked up later. It also saves, deletes and links manage records,
 * toggles the position's "A" status rule from whether the entry grid has rows, and refreshes the
 * recruitment process when the category changes. setDefaultRecCategory depends on the page having
 * been opened with formId "tsirm_positionmanage".
 */
package kd.tsc.tsirm.business.domain.position.service;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.business.domain.config.service.BizConfigParamHelper;

import org.apache.commons.collections4.CollectionUtils;

public class PositionManageService {

    private PositionManageService() {

    }

    private final static BizConfigParamHelper BIZ_CONFIG = new BizConfigParamHelper();

    public static PositionManageService getInstance() {
        return new PositionManageService();
    }

    public void openPositionManagePage(String formId, String targetKey, IFormView view, Map<String, Object> customParams) {
        openPositionManagePage(formId, targetKey, view, null, null, null, customParams);
    }

    /**
     * Null billStatus, status, pkId or customParams leave the corresponding parameter defaults
     * untouched.
     */
    public void openPositionManagePage(String formId, String targetKey, IFormView view, BillOperationStatus billStatus, OperationStatus status, Long pkId, Map<String, Object> customParams) {
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setTargetKey(targetKey);
        parameter.getOpenStyle().setShowType(ShowType.InContainer);
        if (billStatus != null) {
            parameter.setBillStatus(billStatus);
        }
        if (status != null) {
            parameter.setStatus(status);
        }
        if (pkId != null) {
            parameter.setPkId(pkId);
        }
        if (customParams != null) {
            customParams.forEach((key, val) -> parameter.setCustomParam(key, val));
        }
        // The page id is taken from the parameter before showForm. It is stored under formId
        // afterwards, and view.getView can then resolve the child page from it.
        String pageId = parameter.getPageId();
        view.showForm(parameter);
        view.getPageCache().put(formId, pageId);
    }

    public void savePositionManage(DynamicObject[] dys) {
        Arrays.stream(dys).forEach(dynamicObject -> {
            DynamicObjectCollection entryentity = dynamicObject.getDynamicObjectCollection("entryentity");
            long positionId = HistoryEntityUtils.getDynamicObjectFieldId(dynamicObject, "position");
            // Nothing is persisted here; only statusChange runs. For example, an empty entryentity
            // calls statusChange(positionId, "A", false), while one or more rows call it with
            // true.
            if (entryentity.size() == 0) {
                PositionResumeRuleHelper.statusChange(positionId, "A", false);
            } else {
                PositionResumeRuleHelper.statusChange(positionId, "A", true);
            }
        });
    }

    public static DynamicObject[] savePositionManageInfo(DynamicObject[] manageDyns) {
        HRBaseServiceHelper positionManageHelper = new HRBaseServiceHelper("tsirm_positionmanage");
        return (DynamicObject[]) positionManageHelper.save(manageDyns);
    }

    public void setPositionManageToPosition(Long positionId) {
        DynamicObject manageInfo = PositionManageServiceHelper.getManageInfoByPositionBo(positionId);
        // A position without manage info is left unchanged.
        if (manageInfo == null) {
            return;
        }
        // The single "manageinfo" value list lines up with the single position id passed to
        // updatePositionInfo.
        Map<String, List<Object>> map = Maps.newHashMapWithExpectedSize(16);
        map.put("manageinfo", Collections.singletonList(manageInfo.getLong("id")));
        PositionDataHelper.updatePositionInfo("tsirm_position", Collections.singletonList(positionId), map);
    }

    public void deletePositionManages(DynamicObject[] positions) {
        if (positions == null) {
            return;
        }
        HRBaseServiceHelper manageService = new HRBaseServiceHelper("tsirm_positionmanage");
        // The records are matched by the "id" of each passed position through the "position"
        // reference. A null array returns before any delete.
        QFilter qFilter = new QFilter("position", "in", Arrays.stream(positions).map(wa -> wa.getLong("id")).collect(Collectors.toList()));
        manageService.deleteByFilter(qFilter.toArray());
    }

    public void deletePositionManageByPositionIds(List<Long> positionIds) {
        if (CollectionUtils.isEmpty(positionIds)) {
            return;
        }
        HRBaseServiceHelper manageService = new HRBaseServiceHelper("tsirm_positionmanage");
        manageService.deleteByFilter(new QFilter("position", "in", positionIds).toArray());
    }


    public void recCategoryChanged(Long recCategoryId, Long recruscene, IFormView childView, IDataModel model) {
        // A child view is needed because the recruitment process is written into the child model,
        // not the parent.
        if (childView == null || recCategoryId.equals(0L)) {
            return;
        }
        IDataModel childModel = childView.getModel();
        recProcChange(recCategoryId, recruscene, childModel, model);
    }

    private void recProcChange(Long recCategoryId, Long recruscene, IDataModel model, IDataModel parentModel) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");
        QFilter filter = (QFilter) PositionManageServiceHelper.generateQFilterMap(parentModel).get("recruproc");
        DynamicObject[] recProcs = serviceHelper.query("id", filter.toArray());
        // The process is filled in automatically only when exactly one process matches the filter
        // built from the parent model. Zero matches or several matches clear the field.
        if (recProcs.length == 1) {
            model.setValue("recruproc", recProcs[0].getLong("id"));
        } else {
            model.setValue("recruproc", null);
        }
    }


    public void setDefaultRecCategory(IFormView view) {
        // This page id is the one cached by openPositionManagePage when formId was
        // "tsirm_positionmanage". Without that prior call, getView has nothing to resolve.
        String pageIdCache = view.getPageCache().get("tsirm_positionmanage");
        IFormView childView = view.getView(pageIdCache);
        long recCategoryId = HistoryEntityUtils.getDynamicObjectFieldId(view.getModel().getDataEntity(), "reccategory");
        long recruscene = HistoryEntityUtils.getDynamicObjectFieldId(view.getModel().getDataEntity(), "recruscene");
        recCategoryChanged(recCategoryId, recruscene, childView, view.getModel());
        view.sendFormAction(childView);
    }

    public Long getPositionId(IFormView formView) {
        Object position = formView.getModel().getValue("position");
        Long positionId;
        // The field may hold either the referenced object or its raw id. A null value is returned
        // as null.
        if (position instanceof DynamicObject) {
            positionId = ((DynamicObject) position).getLong("id");
        } else {
            positionId = (Long) position;
        }
        return positionId;
    }

    public List<Long> getManageInfoIdByCurrentUser(Long userId) {
        HRBaseServiceHelper manageService = new HRBaseServiceHelper("tsirm_positionmanage");
        // The match is on the user id inside the multi-valued "posprin" principal field. No
        // matches gives an empty list, never null.
        DynamicObject[] dynamicObjects = manageService.query("id", new QFilter[]{new QFilter("posprin.fbasedataid.id", "=", userId)});
        if (null == dynamicObjects || dynamicObjects.length == 0) {
            return new ArrayList<>();
        }
        return Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
    }
}
