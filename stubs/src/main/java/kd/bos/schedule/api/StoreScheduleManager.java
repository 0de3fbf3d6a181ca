/*
 * Stand-in for the host platform's scheduler administration over the store: jobs are sch_job rows
 * and schedules sch_schedule rows, found by number. Disabling saves enable=false; a number without
 * a row gets a new disabled row, so the disabling is recorded.
 */
package kd.bos.schedule.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public class StoreScheduleManager implements ScheduleManager {

    @Override
    public void disableJob(String jobNumber) {
        disable("sch_job", jobNumber);
    }

    @Override
    public void disableSchedule(String scheduleNumber) {
        disable("sch_schedule", scheduleNumber);
    }

    private static void disable(String entity, String number) {
        List<DynamicObject> rows = DataStore.get().query(entity, new QFilter("number", "=", number).toArray(), null);
        DynamicObject row = rows.isEmpty() ? new DynamicObject(EntityMetadata.get(entity)) : rows.get(0);
        row.set("number", number);
        row.set("enable", false);
        DataStore.get().save(new DynamicObject[]{row});
    }
}
