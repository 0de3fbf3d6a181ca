/*
 * Stand-in for the HR platform's row copier: copies each property of the source that the target
 * also has (references by id, entries row by row), skipping the ignored names.
 */
package kd.hr.hbp.common.util;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class HRDynamicObjectUtils {

    private HRDynamicObjectUtils() {
    }

    public static void copy(DynamicObject source, DynamicObject target) {
        copy(source, target, Collections.emptySet());
    }

    /** Entry rows are copied with the same ignored names. */
    public static void copy(DynamicObject source, DynamicObject target, Set<String> ignoreKeys) {
        Map<String, Object> raw = source.toRaw();
        for (DynamicProperty property : source.getDataEntityType().getPropertyList()) {
            String name = property.getName();
            DynamicProperty targetProperty = target.getDataEntityType().getProperty(name);
            if (targetProperty == null || ignoreKeys.contains(name)) {
                continue;
            }
            if (property.getKind() != DynamicProperty.Kind.ENTRY) {
                target.set(name, raw.get(name));
            } else if (targetProperty.getKind() == DynamicProperty.Kind.ENTRY) {
                DynamicObjectCollection rows = target.getDynamicObjectCollection(name);
                rows.clear();
                source.getDynamicObjectCollection(name).forEach(row -> copy(row, rows.addNew(), ignoreKeys));
            }
        }
    }
}
