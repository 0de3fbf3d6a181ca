/*
 * Stand-in for the HR platform's data helper bound to one entity: reads, saves and deletes rows
 * of the in-memory store. Reads give whole rows (the select list is not needed to navigate them);
 * a save stores each row under its own entity, whichever helper saves it.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

/**
 * Every method goes to the shared DataStore.get() store: queryOne by key calls loadById, the other
 * single-row reads take the first row of an unordered filtered query (null when none match), and
 * update saves through the same store call as save.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }


    public DynamicObject queryOne(Object pk) {
        return DataStore.get().loadById(entityName, pk);
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return queryOne(pk);
    }

    public DynamicObject queryOne(String selectFields, QFilter filter) {
        return first(new QFilter[]{filter}, null);
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return first(filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return query(selectFields, filters, null);
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.get().query(entityName, filters, orderBy).toArray(new DynamicObject[0]);
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return first(new QFilter[]{filter}, null);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        return first(filters, null);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(null, filters);
    }

    public DynamicObject generateEmptyDynamicObject() {
        return generateEmptyDynamicObject(entityName);
    }

    public DynamicObject generateEmptyDynamicObject(String entity) {
        return new DynamicObject(EntityMetadata.get(entity));
    }

    public Object save(DynamicObject[] rows) {
        return DataStore.get().save(rows);
    }

    public Object saveOne(DynamicObject row) {
        return DataStore.get().save(new DynamicObject[]{row})[0];
    }

    public void update(DynamicObject[] rows) {
        DataStore.get().save(rows);
    }

    public void deleteByFilter(QFilter[] filters) {
        DataStore.get().delete(entityName, filters);
    }

    public void delete(Object[] pks) {
        DataStore.get().deleteByIds(entityName, pks);
    }

    public int count(String entity, QFilter[] filters) {
        return DataStore.get().query(entity, filters, null).size();
    }

    public boolean isExists(Object pk) {
        return queryOne(pk) != null;
    }

    private DynamicObject first(QFilter[] filters, String orderBy) {
        List<DynamicObject> rows = DataStore.get().query(entityName, filters, orderBy);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
