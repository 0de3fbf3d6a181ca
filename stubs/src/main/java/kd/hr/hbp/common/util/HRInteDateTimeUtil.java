/*
 * Stand-in for the HR platform's display formatting of date fields: every date field of the
 * stand-in metadata is a plain date, so it is shown as yyyy-MM-dd.
 */
package kd.hr.hbp.common.util;

import java.util.Date;

public class HRInteDateTimeUtil {

    private HRInteDateTimeUtil() {
    }

    /** The date as the given field of the entity shows it (yyyy-MM-dd); null for null. */
    public static String formatDate(String entity, String field, Date date) {
        return date == null ? null : HRDateTimeUtils.format(date, "yyyy-MM-dd");
    }
}
