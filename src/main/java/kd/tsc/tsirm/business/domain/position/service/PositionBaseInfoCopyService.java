/*
 * Fills a new position form from an existing tsirm_position record chosen by the "copyId" form
 * parameter. copy loads the source and clears the fields listed by noNeedProps. It then hands over
 * to modify, which resets status, ownership and version and copies selected values. copyManage
 * separately copies principals and recruitment process from the source's tsirm_positionmanage
 * record.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.tsc.tsirm.extpoint.position.IDynamicObjectCopyService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionBaseInfoCopyService implements IDynamicObjectCopyService {

    @Override
    public void copy(IFormView view, IDataModel model) {
        String copyId = (String)view.getFormShowParameter().getCustomParam("copyId");
        HRBaseServiceHelper serviceHelper  = new HRBaseServiceHelper("tsirm_position");
        // The copyId string is passed to queryOne unchecked, unlike in copyManage.
        DynamicObject src = serviceHelper.queryOne(copyId);
        List<String> noNeed = noNeedProps();
        if(noNeed != null){
            noNeed.forEach(p -> {
                // Only properties that exist on the form's entity type are cleared, so unknown
                // names in the list are ignored.
                if (model.getDataEntity().getDataEntityType().getProperties().get(p) != null) {
                    model.setValue(p,null);
                }
            });
        }
        this.modify(src, model);
    }

    @Override
    public void copyManage(IFormView view, IDataModel model) {
        String copyIdStr = (String)view.getFormShowParameter().getCustomParam("copyId");
        if(HRStringUtils.isEmpty(copyIdStr)){
           return;
        }
        // A non-numeric copyId throws NumberFormatException here.
        Long copyId = Long.valueOf(copyIdStr);
        HRBaseServiceHelper serviceHelper  = new HRBaseServiceHelper("tsirm_positionmanage");
        QFilter filter = new QFilter("position","=",copyId);
        DynamicObject positionManageDyn = serviceHelper.queryOne("posprin,recruproc,intvevlqunr"
                , new QFilter[]{filter});
        if(null != positionManageDyn){
            model.setValue("posprin",positionManageDyn.getDynamicObjectCollection("posprin"));
            model.setValue("recruproc",positionManageDyn.getDynamicObject("recruproc"));
        }
    }

    //需要置空的字段
    public List<String> noNeedProps() {
        // Returning null skips the clearing loop in copy entirely. An override can return field
        // keys to blank on the copy.
        return null;
    }

    //需要赋值的字段
    @Override
    public void modify(DynamicObject src, IDataModel model) {
        model.setValue("name", src.getLocaleString("name"));
        // The char 'B' is set here, not the string "B".
        model.setValue("positionstatus", 'B');
        model.setValue("creator", TSCRequestContext.getUserId());
        model.setValue("modifier", TSCRequestContext.getUserId());
        model.setValue("positionpriority", 1);
        model.setValue("vid", null);
        model.setValue("workaddrs", src.getDynamicObjectCollection("workaddrs"));
        model.setValue("adminorgsdpt", src.getDynamicObjectCollection("adminorgsdpt"));
        model.setValue("adminorgs", src.getDynamicObjectCollection("adminorgs"));
        DynamicObject jobOrg = src.getDynamicObject("joborg");
        // The job fields from PositionHelper are copied only when the source has a job org.
        // Without one, those fields keep their form values.
        if(null != jobOrg){
            model.setValue("joborg",jobOrg);
            PositionHelper.getJobField().forEach(val -> model.setValue(val,src.get(val)));
        }
        PositionHelper.getNeedCopyFields().forEach(val -> model.setValue(val,src.get(val)));
    }
}
