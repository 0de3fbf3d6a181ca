/*
 * Stand-in for the host platform's scheduled task: the scheduler sets taskId and calls execute.
 * Progress and custom data fed back by the task are recorded for the runner and tests to read.
 */
package kd.bos.schedule.executor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;

public abstract class AbstractTask {

    protected String taskId;

    private final List<Map<String, Object>> progress = new ArrayList<>();
    private final Map<String, Object> customData = new LinkedHashMap<>();

    public abstract void execute(RequestContext requestContext, Map<String, Object> params) throws KDException;

    public void feedbackProgress(int percent) {
        feedbackProgress(percent, null, null);
    }

    /** Records the percentage with its description; custom data given here is recorded too. */
    public void feedbackProgress(int percent, String description, Map<String, Object> custom) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("percent", percent);
        entry.put("desc", description);
        progress.add(entry);
        if (custom != null) {
            feedbackCustomdata(custom);
        }
    }

    public void feedbackCustomdata(Map<String, Object> data) {
        customData.putAll(data);
    }

    /** The progress fed back, in order: maps of "percent" and "desc". */
    public List<Map<String, Object>> getProgress() {
        return progress;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }
}
