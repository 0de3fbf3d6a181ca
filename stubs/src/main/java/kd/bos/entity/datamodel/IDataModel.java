/*
 * Stand-in for the host platform's form data model: the form's main row and its field values.
 */
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;

public interface IDataModel {

    DynamicObject getDataEntity();

    /** The main row; the flag (also read entry rows) changes nothing, as rows are always whole. */
    DynamicObject getDataEntity(boolean includeEntry);

    void setValue(String key, Object value);

    Object getValue(String key);
}
