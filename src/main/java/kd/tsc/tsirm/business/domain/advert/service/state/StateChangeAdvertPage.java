/*
 * The states of an advert page. An implementation decides what the page shows once its data has
 * loaded, and which toolbar buttons are visible for the bill status and the form's status.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.form.IFormView;

public interface StateChangeAdvertPage {

    /**
     * 数据加载后控制页面显示及提示
     */
    void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus);

    /**
     * 按钮栏根据不同状态显示
     */
    void showPageBar(IFormView formView, OperationStatus operationStatus);
}
