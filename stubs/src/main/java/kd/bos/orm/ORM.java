/*
 * Stand-in for the host platform's ORM: ids and result-set queries over the in-memory store.
 * A reference field in the select list reads as its id.
 */
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.ListDataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithEntityEntryDistinctable;
import kd.bos.orm.store.DataStore;

public class ORM {

    public static ORM create() {
        return new ORM();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = ID.genLongId();
        }
        return ids;
    }

    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy) {
        return queryDataSet(algoKey, entity, selectFields, filters, orderBy, 0, Integer.MAX_VALUE, null);
    }

    /**
     * This stub ignores algoKey and distinctable and applies start and limit to the filtered,
     * ordered rows in memory, rather than in a database query as the platform does.
     */
    public DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters, String orderBy,
                                int start, int limit, WithEntityEntryDistinctable distinctable) {
        String[] fields = Arrays.stream(selectFields.split(",")).map(String::trim).toArray(String[]::new);
        List<Map<String, Object>> rows = new ArrayList<>();
        List<DynamicObject> found = DataStore.get().query(entity, filters, orderBy);
        for (DynamicObject row : found.subList(Math.min(start, found.size()), (int) Math.min((long) start + limit, found.size()))) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (String field : fields) {
                Object value = row.get(field);
                values.put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
            }
            rows.add(values);
        }
        return new ListDataSet(fields, rows);
    }
}
