/*
 * Stand-in for the HR platform's emptiness test of any value.
 */
package kd.hr.hbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import kd.bos.dataentity.entity.ILocaleString;

public class HRObjectUtils {

    private HRObjectUtils() {
    }

    /** True for null, empty text (a localized text without a value), an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof ILocaleString) {
            return HRStringUtils.isEmpty(((ILocaleString) value).getLocaleValue());
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
