/*
 * Stand-in for the host platform's scheduler query helper: reads a task run from its sch_task row.
 */
package kd.bos.servicehelper.schedule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.api.TaskInfo;

public final class ScheduleServiceHelper {

    private ScheduleServiceHelper() {
    }

    /** The job and schedule of the task run with this id, or null when there is no such run. */
    public static TaskInfo queryTask(String taskId) {
        List<DynamicObject> rows = DataStore.get().query("sch_task", new QFilter("number", "=", taskId).toArray(), null);
        return rows.isEmpty() ? null : new TaskInfo(rows.get(0).getString("job"), rows.get(0).getString("schedule"));
    }
}
