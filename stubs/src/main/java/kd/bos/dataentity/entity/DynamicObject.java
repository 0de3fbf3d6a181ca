/*
 * Stand-in for the host platform's data row: a property bag typed by its entity's metadata.
 * References hold a row of another entity (set with an id or a row, read back as the row from the
 * store), multi-select references and entries hold collections of rows, localized texts hold one
 * value per language. Dotted paths follow references; property names ignore case.
 */
package kd.bos.dataentity.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;
import kd.bos.orm.store.DataStore;

public class DynamicObject implements JSONAware {

    private static final String ID_SUFFIX = "_id";

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (DynamicProperty property : type.getPropertyList()) {
            Object initial = property.isCollection() ? new DynamicObjectCollection(property.getItemType())
                    : property.getKind() == Kind.MLTEXT ? new LocaleString() : property.defaultValue();
            values.put(key(property), initial);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public boolean containsProperty(String name) {
        return type.getProperty(name) != null || refOfIdAlias(name) != null;
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(path.substring(dot + 1)) : null;
        }
        DynamicProperty idAlias = refOfIdAlias(path);
        if (idAlias != null) {
            long id = refId(values.get(key(idAlias)));
            return id == 0 ? null : id;
        }
        DynamicProperty property = property(path);
        Object value = values.get(key(property));
        if (property.getKind() == Kind.REF && value instanceof Long) {
            value = DataStore.get().loadReference(property.getTarget(), (Long) value);
            values.put(key(property), value);
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty idAlias = refOfIdAlias(name);
        DynamicProperty property = idAlias != null ? idAlias : property(name);
        Object stored;
        switch (property.getKind()) {
            case REF:
                stored = value instanceof DynamicObject ? value : refId(value) == 0 ? null : (Object) refId(value);
                break;
            case MULREF:
                stored = toMultiRef(property, value);
                break;
            case ENTRY:
                DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType());
                if (value instanceof Collection) {
                    ((Collection<?>) value).forEach(row -> rows.add((DynamicObject) row));
                }
                stored = rows;
                break;
            case MLTEXT:
                stored = value instanceof Map ? new LocaleString((Map<String, String>) value)
                        : new LocaleString(value == null ? null : String.valueOf(value));
                break;
            default:
                stored = property.convert(value);
        }
        values.put(key(property), stored);
    }

    public String getString(String path) {
        Object value = getValueOrId(path);
        if (value instanceof ILocaleString) {
            return ((ILocaleString) value).getLocaleValue();
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String path) {
        Object value = getValueOrId(path);
        return value == null ? 0L : DynamicProperty.toNumber(value).longValue();
    }

    public int getInt(String path) {
        Object value = getValueOrId(path);
        return value == null ? 0 : DynamicProperty.toNumber(value).intValue();
    }

    public boolean getBoolean(String path) {
        Object value = get(path);
        return value != null && DynamicProperty.toBoolean(value);
    }

    public Date getDate(String path) {
        Object value = get(path);
        return value == null ? null : DynamicProperty.toDate(value);
    }

    public BigDecimal getBigDecimal(String path) {
        Object value = getValueOrId(path);
        return value == null ? null : new BigDecimal(DynamicProperty.toNumber(value).toString());
    }

    public DynamicObject getDynamicObject(String path) {
        return (DynamicObject) get(path);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String path) {
        return (DynamicObjectCollection) get(path);
    }

    public ILocaleString getLocaleString(String path) {
        Object value = get(path);
        if (value instanceof LocaleString && !((LocaleString) value).isBlank()) {
            return (ILocaleString) value;
        }
        return value instanceof String && !((String) value).isEmpty() ? new LocaleString((String) value) : null;
    }

    /** Reads a reference as its id, without loading the row; other values as they are. */
    private Object getValueOrId(String path) {
        int dot = path.lastIndexOf('.');
        DynamicObject owner = this;
        if (dot > 0) {
            Object head = get(path.substring(0, dot));
            if (!(head instanceof DynamicObject)) {
                return null;
            }
            owner = (DynamicObject) head;
        }
        String name = path.substring(dot + 1);
        DynamicProperty property = owner.type.getProperty(name);
        if (property != null && property.getKind() == Kind.REF) {
            long id = refId(owner.values.get(key(property)));
            return id == 0 ? null : id;
        }
        return owner.get(name);
    }

    private DynamicObjectCollection toMultiRef(DynamicProperty property, Object value) {
        DynamicObjectCollection rows = new DynamicObjectCollection(property.getItemType());
        if (value instanceof Collection) {
            for (Object item : (Collection<?>) value) {
                Object target = item;
                if (item instanceof DynamicObject && ((DynamicObject) item).containsProperty("fbasedataid")
                        && !((DynamicObject) item).getDataEntityType().getName().equals(property.getTarget())) {
                    target = ((DynamicObject) item).get("fbasedataid");
                }
                rows.addNew().set("fbasedataid", target);
            }
        }
        return rows;
    }

    private DynamicProperty property(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
        }
        return property;
    }

    private DynamicProperty refOfIdAlias(String name) {
        if (type.getProperty(name) != null || !name.toLowerCase().endsWith(ID_SUFFIX)) {
            return null;
        }
        DynamicProperty ref = type.getProperty(name.substring(0, name.length() - ID_SUFFIX.length()));
        return ref != null && ref.getKind() == Kind.REF ? ref : null;
    }

    private static String key(DynamicProperty property) {
        return property.getName().toLowerCase();
    }

    /** The id of a reference value: a row's primary key, a number or a numeric text; 0 when empty. */
    public static long refId(Object value) {
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return pk == null ? 0L : DynamicProperty.toNumber(pk).longValue();
        }
        if (value == null || "".equals(value)) {
            return 0L;
        }
        return DynamicProperty.toNumber(value).longValue();
    }

    /** The row as stored: references as ids, multi-select values as id lists, entries as row lists. */
    public Map<String, Object> toRaw() {
        Map<String, Object> raw = new LinkedHashMap<>();
        for (DynamicProperty property : type.getPropertyList()) {
            Object value = values.get(key(property));
            switch (property.getKind()) {
                case REF:
                    long id = refId(value);
                    raw.put(property.getName(), id == 0 ? null : id);
                    break;
                case MULREF:
                    List<Long> ids = new ArrayList<>();
                    ((DynamicObjectCollection) value).forEach(row -> ids.add(row.getLong("fbasedataid")));
                    raw.put(property.getName(), ids);
                    break;
                case ENTRY:
                    List<Map<String, Object>> rows = new ArrayList<>();
                    ((DynamicObjectCollection) value).forEach(row -> rows.add(row.toRaw()));
                    raw.put(property.getName(), rows);
                    break;
                case MLTEXT:
                    raw.put(property.getName(), new LinkedHashMap<>((Map<String, String>) value));
                    break;
                default:
                    raw.put(property.getName(), value);
            }
        }
        return raw;
    }

    /** Builds a row from its stored form (or a data file's row), converting each value by type. */
    public static DynamicObject fromRaw(DynamicObjectType type, Map<String, Object> raw) {
        DynamicObject row = new DynamicObject(type);
        raw.forEach((name, value) -> {
            DynamicProperty property = type.getProperty(name);
            if (property == null && row.refOfIdAlias(name) == null) {
                throw new IllegalArgumentException("entity " + type.getName() + " has no property " + name);
            }
            if (property != null && property.getKind() == Kind.ENTRY) {
                DynamicObjectCollection rows = row.getDynamicObjectCollection(name);
                if (value != null) {
                    ((List<Map<String, Object>>) value).forEach(item -> rows.add(fromRaw(property.getItemType(), item)));
                }
            } else {
                row.set(name, value);
            }
        });
        return row;
    }

    @Override
    public String toJSONString() {
        return JSON.toJSONString(toRaw());
    }

    @Override
    public String toString() {
        return type.getName() + toJSONString();
    }
}
