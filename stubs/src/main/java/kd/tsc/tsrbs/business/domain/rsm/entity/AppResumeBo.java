/*
 * Stand-in for the sibling resume app's resume business object: holds a resume, its delivery and
 * the collections of its sub-pages by entity name, in the order they were set.
 */
package kd.tsc.tsrbs.business.domain.rsm.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class AppResumeBo {

    private final DynamicObject rsm;
    private final DynamicObject delivery;
    private final Map<String, DynamicObjectCollection> dyoCollMap = new LinkedHashMap<>();

    public AppResumeBo(DynamicObject rsm, DynamicObject delivery) {
        this.rsm = rsm;
        this.delivery = delivery;
    }

    public DynamicObject getRsm() {
        return rsm;
    }

    public DynamicObject getDelivery() {
        return delivery;
    }

    /** The live map of sub-page collections that setEntry fills. */
    public Map<String, DynamicObjectCollection> getDyoCollMap() {
        return dyoCollMap;
    }

    public void setEntry(String entity, DynamicObjectCollection rows) {
        dyoCollMap.put(entity, rows);
    }
}
