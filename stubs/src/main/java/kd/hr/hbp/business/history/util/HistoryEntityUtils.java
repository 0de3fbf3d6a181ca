/*
 * Stand-in for the HR platform's history-entity utilities: reads the id of a reference field.
 */
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    private HistoryEntityUtils() {
    }

    /** The id held by a reference field (a row or a raw id); 0 when empty. */
    public static long getDynamicObjectFieldId(DynamicObject dynamicObject, String field) {
        return dynamicObject.getLong(field);
    }
}
