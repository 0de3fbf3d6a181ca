/*
 * Page helpers for the talent pages. setDataChangedFieldInPageCache notes in a page cache that the
 * data behind a field changed, keeping the field names as a comma-separated set under
 * "dataChangedFields", so the page that opened this one can tell what to refresh.
 */
package kd.tsc.tsirm.common.util.talentpool;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.form.IPageCache;
import kd.hr.hbp.common.util.HRStringUtils;

public class ViewUtils {

    public static final String DATA_CHANGED_FIELDS = "dataChangedFields";

    private ViewUtils() {
    }

    /**
     * A field already noted is not added twice; the order of first change is kept.
     */
    public static void setDataChangedFieldInPageCache(IPageCache pageCache, String field) {
        String changed = pageCache.get(DATA_CHANGED_FIELDS);
        Set<String> fields = new LinkedHashSet<>();
        if (HRStringUtils.isNotEmpty(changed)) {
            for (String name : changed.split(",")) {
                fields.add(name);
            }
        }
        fields.add(field);
        pageCache.put(DATA_CHANGED_FIELDS, String.join(",", fields));
    }
}
