/*
 * Stand-in for the SDK's position copy extension point: fills a new position form from an
 * existing position (copy), copies its management data (copyManage), and sets the copied values
 * on the form's model (modify).
 */
package kd.sdk.tsc.tsirm.extpoint.position;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public interface IDynamicObjectCopyService {

    void copy(IFormView view, IDataModel model);

    void copyManage(IFormView view, IDataModel model);

    void modify(DynamicObject src, IDataModel model);
}
