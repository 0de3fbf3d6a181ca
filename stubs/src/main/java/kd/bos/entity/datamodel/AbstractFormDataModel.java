/*
 * Stand-in for the host platform's base form data model: adds entry rows in bulk to the main row.
 */
package kd.bos.entity.datamodel;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public abstract class AbstractFormDataModel implements IDataModel {

    /** Appends one row to the entry per setter row, setting the setter's fields in order. */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getDataEntity().getDynamicObjectCollection(entryKey);
        List<String> fields = setter.getFields();
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < fields.size(); i++) {
                row.set(fields.get(i), values[i]);
            }
        }
    }
}
