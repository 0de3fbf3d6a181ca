/*
 * Stand-in for the host platform's data model of an open form, headless: it holds the form's
 * main row, typed by the form's entity metadata, and reads and writes its fields.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;

public class FormDataModel extends AbstractFormDataModel {

    private final DynamicObject dataEntity;

    public FormDataModel(String formId) {
        this(new DynamicObject(EntityMetadata.get(formId)));
    }

    public FormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public void setValue(String key, Object value) {
        dataEntity.set(key, value);
    }

    @Override
    public Object getValue(String key) {
        return dataEntity.get(key);
    }
}
