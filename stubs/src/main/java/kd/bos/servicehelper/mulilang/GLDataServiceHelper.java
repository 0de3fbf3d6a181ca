/*
 * Stand-in for the host platform's multilingual data repair: for each row of the entity, fills
 * each listed localized field's missing or blank languages with the text the field has (the
 * current language's, else the first one present) and saves the rows it changed.
 */
package kd.bos.servicehelper.mulilang;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.orm.store.DataStore;

public final class GLDataServiceHelper {

    private GLDataServiceHelper() {
    }

    public static void repairData(String entity, List<String> fields) {
        List<DynamicObject> changed = new ArrayList<>();
        for (DynamicObject row : DataStore.get().query(entity, null, null)) {
            boolean rowChanged = false;
            for (String field : fields) {
                Object value = row.get(field);
                if (!(value instanceof LocaleString) || ((LocaleString) value).isBlank()) {
                    continue;
                }
                LocaleString text = new LocaleString((LocaleString) value);
                String source = text.getLocaleValue();
                for (String language : LocaleString.LANGUAGES) {
                    String current = text.get(language);
                    if (current == null || current.trim().isEmpty()) {
                        text.put(language, source);
                        rowChanged = true;
                    }
                }
                row.set(field, text);
            }
            if (rowChanged) {
                changed.add(row);
            }
        }
        DataStore.get().save(changed.toArray(new DynamicObject[0]));
    }
}
