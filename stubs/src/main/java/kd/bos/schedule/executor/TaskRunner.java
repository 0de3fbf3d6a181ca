/*
 * Stand-in for the host platform's scheduler, run from the command line:
 *   TaskRunner dataFile taskClassName [paramsJson] [userId]
 * It loads the data file into the store, starts a request context for the user (default 1),
 * registers the task class as a job, schedule and task run (sch_job, sch_schedule, sch_task),
 * runs it with the parameters, waits for its background work and prints one JSON object: the
 * task, its progress and custom data, and all rows of every entity the task changed.
 */
package kd.bos.schedule.executor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.orm.store.DataStore;
import kd.bos.threads.ThreadPools;

public final class TaskRunner {

    private TaskRunner() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: TaskRunner dataFile taskClassName [paramsJson] [userId]");
            System.exit(2);
        }
        DataFileLoader.load(Paths.get(args[0]));
        RequestContext.create(args.length > 3 ? Long.parseLong(args[3]) : 1L);
        Map<String, Object> params = args.length > 2 ? JSON.parseObject(args[2]) : new HashMap<>();
        AbstractTask task = run(args[1], params);
        Map<String, Object> changed = new LinkedHashMap<>();
        for (String entity : DataStore.get().getChangedEntities()) {
            changed.put(entity, DataStore.get().query(entity, null, null).stream()
                    .map(DynamicObject::toRaw).collect(Collectors.toList()));
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("task", args[1]);
        out.put("progress", task.getProgress());
        out.put("customData", task.getCustomData());
        out.put("changed", changed);
        System.out.println(JSON.toJSONString(out, SerializerFeature.WriteDateUseDateFormat,
                SerializerFeature.DisableCircularReferenceDetect));
    }

    /**
     * Registers the task class (its sch_job row by taskclassname, a schedule of that job, a new
     * sch_task run), then runs it in the current request context and waits for its background
     * work. The registration is not counted among the entities the run changed.
     */
    public static AbstractTask run(String taskClassName, Map<String, Object> params) throws ReflectiveOperationException {
        AbstractTask task = (AbstractTask) Class.forName(taskClassName).getDeclaredConstructor().newInstance();
        String job = findOrCreate("sch_job", new QFilter("taskclassname", "=", taskClassName),
                "taskclassname", taskClassName).getString("number");
        String schedule = findOrCreate("sch_schedule", new QFilter("job", "=", job), "job", job).getString("number");
        DynamicObject run = newRow("sch_task", String.valueOf(ID.genLongId()));
        run.set("job", job);
        run.set("schedule", schedule);
        DataStore.get().save(new DynamicObject[]{run});
        DataStore.get().resetChanged();
        task.taskId = run.getString("number");
        task.execute(RequestContext.get(), params == null ? new HashMap<>() : params);
        ThreadPools.awaitAll();
        return task;
    }

    private static DynamicObject findOrCreate(String entity, QFilter filter, String key, String value) {
        List<DynamicObject> rows = DataStore.get().query(entity, filter.toArray(), null);
        if (!rows.isEmpty()) {
            return rows.get(0);
        }
        DynamicObject row = newRow(entity, Long.toString(ID.genLongId(), 36).toUpperCase());
        row.set(key, value);
        row.set("enable", true);
        return DataStore.get().save(new DynamicObject[]{row})[0];
    }

    private static DynamicObject newRow(String entity, String number) {
        DynamicObject row = new DynamicObject(EntityMetadata.get(entity));
        row.set("number", number);
        return row;
    }
}
