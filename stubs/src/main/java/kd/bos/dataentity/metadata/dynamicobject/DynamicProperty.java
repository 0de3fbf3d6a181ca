/*
 * Stand-in for the host platform's entity property metadata: one field of an entity type, with
 * its kind, the entity a reference points at, and the row type of an entry or multi-select field.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.ILocaleString;

public class DynamicProperty {

    public enum Kind { TEXT, MLTEXT, LONG, INT, BOOL, DATE, DECIMAL, REF, MULREF, ENTRY }

    private final String name;
    private final Kind kind;
    private final String target;
    private DynamicObjectType itemType;

    public DynamicProperty(String name, Kind kind, String target) {
        this.name = name;
        this.kind = kind;
        this.target = target;
    }

    public String getName() {
        return name;
    }

    public Kind getKind() {
        return kind;
    }

    /** The entity number a REF or MULREF field points at. */
    public String getTarget() {
        return target;
    }

    /** The row type of an ENTRY or MULREF field. */
    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    public boolean isCollection() {
        return kind == Kind.ENTRY || kind == Kind.MULREF;
    }

    /** Converts a value given by code or a data file to the field's stored form. */
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        switch (kind) {
            case TEXT:
                return value instanceof ILocaleString ? ((ILocaleString) value).getLocaleValue() : String.valueOf(value);
            case LONG:
                return toNumber(value).longValue();
            case INT:
                return toNumber(value).intValue();
            case DECIMAL:
                return new BigDecimal(toNumber(value).toString());
            case BOOL:
                return toBoolean(value);
            case DATE:
                return toDate(value);
            default:
                return value;
        }
    }

    public Object defaultValue() {
        switch (kind) {
            case TEXT:
                return "";
            case LONG:
                return 0L;
            case INT:
                return 0;
            case DECIMAL:
                return BigDecimal.ZERO;
            case BOOL:
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    public static Number toNumber(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? 0 : new BigDecimal(text);
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        String text = String.valueOf(value).trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = String.valueOf(value).trim();
        String pattern = text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + text, e);
        }
    }
}
