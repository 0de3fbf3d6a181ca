/*
 * Stand-in for the host platform's form view: an open page with its show parameter, data model,
 * page cache, controls, parent and child pages, and the actions it sends to the client.
 */
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    IPageCache getPageCache();

    IFormView getParentView();

    /** The page opened from this one under the page id, or null. */
    IFormView getView(String pageId);

    Control getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showTipNotification(String message);

    void showSuccessNotification(String message);

    void showFieldTip(FieldTip fieldTip);

    String getPageId();

    String getEntityId();

    /** Keeps the show parameter as it is now for the page's later requests. */
    void cacheFormShowParameter();

    /** Sends the pending actions of the given page (such as visibility changes) to the client. */
    void sendFormAction(IFormView view);

    void showForm(FormShowParameter parameter);
}
