/*
 * Stand-in for the host platform's query filter: "property op value" with the operators =, !=,
 * in and not in, and filters joined by and/or, applied left to right. and/or change this filter
 * and return it; and(null) does nothing. Paths follow references and multi-select rows (a row
 * matches when any value on the path does); a reference compares by its id, "1" and true both
 * match a boolean.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> joined = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            joined.add(new Object[]{Boolean.TRUE, filter});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            joined.add(new Object[]{Boolean.FALSE, filter});
        }
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public boolean matches(DynamicObject row) {
        boolean result = test(row);
        for (Object[] join : joined) {
            boolean other = ((QFilter) join[1]).matches(row);
            result = (Boolean) join[0] ? result && other : result || other;
        }
        return result;
    }

    private boolean test(DynamicObject row) {
        List<Object> actual = new ArrayList<>();
        collect(row, property, actual);
        switch (cp) {
            case "=":
                return actual.stream().anyMatch(a -> same(a, value));
            case "!=":
                return actual.stream().noneMatch(a -> same(a, value));
            case "in":
                return actual.stream().anyMatch(a -> values().stream().anyMatch(v -> same(a, v)));
            case "not in":
                return actual.stream().noneMatch(a -> values().stream().anyMatch(v -> same(a, v)));
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return java.util.Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    /** The values on a path; a multi-select collection on the way gives one value per row. */
    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof Collection) {
            ((Collection<?>) current).forEach(item -> collect(item, path, out));
            return;
        }
        if (!(current instanceof DynamicObject)) {
            if (path.isEmpty()) {
                out.add(current);
            }
            return;
        }
        if (path.isEmpty()) {
            out.add(current);
            return;
        }
        int dot = path.indexOf('.');
        String head = dot < 0 ? path : path.substring(0, dot);
        collect(((DynamicObject) current).get(head), dot < 0 ? "" : path.substring(dot + 1), out);
    }

    private static boolean same(Object actual, Object expected) {
        Object a = comparable(actual);
        Object e = comparable(expected);
        // an empty reference or number is stored as 0
        if (a == null && e instanceof BigDecimal) {
            a = BigDecimal.ZERO;
        }
        if (a instanceof Boolean || e instanceof Boolean) {
            return a != null && e != null && DynamicProperty.toBoolean(a) == DynamicProperty.toBoolean(e);
        }
        if (a instanceof BigDecimal || e instanceof BigDecimal) {
            try {
                return a != null && e != null && ((BigDecimal) comparable(DynamicProperty.toNumber(a)))
                        .compareTo((BigDecimal) comparable(DynamicProperty.toNumber(e))) == 0;
            } catch (NumberFormatException ex) {
                return false;
            }
        }
        return Objects.equals(a, e);
    }

    /** A value made comparable: a row by its id, numbers as decimals, localized text as its text. */
    public static Comparable<?> comparable(Object value) {
        if (value instanceof DynamicObject) {
            return comparable(((DynamicObject) value).getPkValue());
        }
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Boolean || value instanceof Date || value instanceof String || value == null) {
            return (Comparable<?>) value;
        }
        return value.toString();
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (joined.isEmpty() ? "" : " " + joined.size() + " more");
    }
}
