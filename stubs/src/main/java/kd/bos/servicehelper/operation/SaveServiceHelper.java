/*
 * Stand-in for the host platform's operation service: runs the "save" operation, which stores
 * each row under its own entity.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;

public final class SaveServiceHelper {

    private SaveServiceHelper() {
    }

    /** Saves the rows and returns them with their ids; only the "save" operation exists here. */
    public static DynamicObject[] saveOperate(String operationKey, String entity, DynamicObject[] rows, OperateOption option) {
        if (!"save".equals(operationKey)) {
            throw new IllegalArgumentException("unsupported operation " + operationKey + " on " + entity);
        }
        return DataStore.get().save(rows);
    }
}
