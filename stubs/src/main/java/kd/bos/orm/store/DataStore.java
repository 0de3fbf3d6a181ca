/*
 * Stand-in for the host platform's database: one in-memory table per entity (entities declared
 * with "same" share a table). Rows are kept in their stored form, so a read gives the caller its
 * own copy and only a save changes the table. Records which entities a run changed.
 */
package kd.bos.orm.store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final DataStore INSTANCE = new DataStore();

    private final Map<String, Map<Long, Map<String, Object>>> tables = new LinkedHashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();

    private DataStore() {
    }

    public static DataStore get() {
        return INSTANCE;
    }

    public synchronized void clear() {
        tables.clear();
        changed.clear();
    }

    public synchronized List<DynamicObject> query(String entity, QFilter[] filters, String orderBy) {
        DynamicObjectType type = EntityMetadata.get(entity);
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> raw : table(type).values()) {
            DynamicObject row = DynamicObject.fromRaw(type, raw);
            if (filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.matches(row))) {
                rows.add(row);
            }
        }
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            rows.sort(comparator(orderBy));
        }
        return rows;
    }

    public synchronized DynamicObject loadById(String entity, Object pk) {
        DynamicObjectType type = EntityMetadata.get(entity);
        Map<String, Object> raw = pk == null ? null : table(type).get(DynamicObject.refId(pk));
        return raw == null ? null : DynamicObject.fromRaw(type, raw);
    }

    /** The referenced row, or a row holding only the id when the store has none. */
    public DynamicObject loadReference(String entity, long id) {
        DynamicObject row = loadById(entity, id);
        if (row == null) {
            row = new DynamicObject(EntityMetadata.get(entity));
            row.set("id", id);
        }
        return row;
    }

    /** Inserts or replaces each row under its own entity, giving new rows and entry rows ids. */
    public synchronized DynamicObject[] save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            assignIds(row);
            DynamicObjectType type = row.getDataEntityType();
            table(type).put(row.getLong("id"), row.toRaw());
            changed.add(type.getName());
        }
        return rows;
    }

    /** Stores a row of a data file as it is, without counting it as a change. */
    public synchronized void insertLoaded(DynamicObject row) {
        assignIds(row);
        table(row.getDataEntityType()).put(row.getLong("id"), row.toRaw());
    }

    public synchronized int delete(String entity, QFilter[] filters) {
        List<Object> ids = query(entity, filters, null).stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
        return deleteByIds(entity, ids.toArray());
    }

    public synchronized int deleteByIds(String entity, Object[] pks) {
        Map<Long, Map<String, Object>> table = table(EntityMetadata.get(entity));
        int count = 0;
        for (Object pk : pks) {
            if (table.remove(DynamicObject.refId(pk)) != null) {
                count++;
            }
        }
        if (count > 0) {
            changed.add(entity);
        }
        return count;
    }

    public synchronized Set<String> getChangedEntities() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(changed));
    }

    public synchronized void resetChanged() {
        changed.clear();
    }

    private Map<Long, Map<String, Object>> table(DynamicObjectType type) {
        return tables.computeIfAbsent(type.getTable(), t -> new LinkedHashMap<>());
    }

    private static void assignIds(DynamicObject row) {
        if (row.getLong("id") == 0) {
            row.set("id", ID.genLongId());
        } else {
            ID.reserve(row.getLong("id"));
        }
        for (DynamicProperty property : row.getDataEntityType().getPropertyList()) {
            if (property.getKind() == DynamicProperty.Kind.ENTRY) {
                ((DynamicObjectCollection) row.get(property.getName())).forEach(DataStore::assignIds);
            }
        }
    }

    private static Comparator<DynamicObject> comparator(String orderBy) {
        Comparator<DynamicObject> result = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<Comparable> order = desc ? Comparator.reverseOrder() : Comparator.naturalOrder();
            Comparator<DynamicObject> next = Comparator.comparing(row -> (Comparable) QFilter.comparable(row.get(words[0])),
                    Comparator.nullsLast(order));
            result = result == null ? next : result.thenComparing(next);
        }
        return result;
    }
}
