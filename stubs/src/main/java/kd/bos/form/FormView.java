/*
 * Stand-in for the host platform's form view, headless: a page of one form whose model holds a
 * row of the form's entity. It records what callers do to the page (visible flags per key,
 * notifications, field tips, forms shown and the pages whose actions were sent), keeps its page
 * cache and the pages opened from it, and gives plain getters so tests can read the results.
 * Controls are declared with addControl, as the form's layout would declare them.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.FormDataModel;
import kd.bos.form.control.Control;
import kd.bos.orm.store.DataStore;

public class FormView implements IFormView {

    private final FormShowParameter showParameter;
    private final FormView parent;
    private final FormDataModel model;
    private final IPageCache pageCache = new IPageCache() {
        private final Map<String, String> values = new HashMap<>();

        @Override
        public String get(String key) {
            return values.get(key);
        }

        @Override
        public void put(String key, String value) {
            values.put(key, value);
        }
    };
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, FormView> children = new LinkedHashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<String> tipNotifications = new ArrayList<>();
    private final List<String> successNotifications = new ArrayList<>();
    private final List<FieldTip> fieldTips = new ArrayList<>();
    private final List<IFormView> sentViews = new ArrayList<>();
    private Map<String, Object> cachedCustomParams;

    public FormView(String formId) {
        this(newParameter(formId), null);
    }

    private FormView(FormShowParameter showParameter, FormView parent) {
        this.showParameter = showParameter;
        this.parent = parent;
        Object pkId = showParameter instanceof BaseShowParameter ? ((BaseShowParameter) showParameter).getPkId() : null;
        DynamicObject row = pkId == null ? null : DataStore.get().loadById(showParameter.getFormId(), pkId);
        this.model = row == null ? new FormDataModel(showParameter.getFormId()) : new FormDataModel(row);
    }

    private static FormShowParameter newParameter(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        return parameter;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    public FormDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return children.get(pageId);
    }

    /** Declares a control of the page, as the form's layout does. */
    public void addControl(Control control) {
        controls.put(control.getKey(), control);
    }

    /** The declared control, else a plain control kept under the key. */
    @Override
    public Control getControl(String key) {
        return controls.computeIfAbsent(key, Control::new);
    }

    @Override
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    /** The last visible flag set for the key, or null when none was set. */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    @Override
    public void showTipNotification(String message) {
        tipNotifications.add(message);
    }

    public List<String> getTipNotifications() {
        return tipNotifications;
    }

    @Override
    public void showSuccessNotification(String message) {
        successNotifications.add(message);
    }

    public List<String> getSuccessNotifications() {
        return successNotifications;
    }

    @Override
    public void showFieldTip(FieldTip fieldTip) {
        fieldTips.add(fieldTip);
    }

    public List<FieldTip> getFieldTips() {
        return fieldTips;
    }

    @Override
    public String getPageId() {
        return showParameter.getPageId();
    }

    @Override
    public String getEntityId() {
        return showParameter.getFormId();
    }

    @Override
    public void cacheFormShowParameter() {
        cachedCustomParams = new HashMap<>(showParameter.getCustomParams());
    }

    /** The custom parameters as last cached, or null when never cached. */
    public Map<String, Object> getCachedCustomParams() {
        return cachedCustomParams;
    }

    @Override
    public void sendFormAction(IFormView view) {
        sentViews.add(view);
    }

    public List<IFormView> getSentViews() {
        return sentViews;
    }

    /** Opens a page of the parameter's form as a child of this page, under the parameter's page id. */
    @Override
    public void showForm(FormShowParameter parameter) {
        children.put(parameter.getPageId(), new FormView(parameter, this));
    }

    public List<FormShowParameter> getShownForms() {
        return children.values().stream().map(FormView::getFormShowParameter).collect(Collectors.toList());
    }
}
