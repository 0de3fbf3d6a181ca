/*
 * Runs two scheduled tasks through TaskRunner against the example recruitment data and checks what
 * they leave in the store. Before each test the data file is loaded and a request context for user
 * 1 is created, and only then is a task run by class name with its parameter map. The first test
 * reads localized fields back and expects a job and a schedule disabled; the second checks the
 * task's progress reports, its JSON report and the resulting application file rows.
 */
package kd.tsc.tsirm.business.domain.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.executor.TaskRunner;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

class ScheduledTaskTest {

    @BeforeEach
    void loadExample() throws Exception {
        DataFileLoader.load(Paths.get("examples/recruitment.json"));
        // Created after the data load so that the task runs with user 1 as the current user.
        RequestContext.create(1L);
    }

    @Test
    void multilingualDataSyncFillsMissingLanguagesAndDisablesItsSchedule() throws Exception {
        TaskRunner.run(MultilingualDataSyncTask.class.getName(), new HashMap<>());

        DynamicObject rule = new HRBaseServiceHelper("tsirm_chedupruler").queryOne(11L);
        assertEquals("学历查重规则", rule.getLocaleString("name").get("en_US"));
        assertEquals("Duplicate check by education", rule.getLocaleString("description").get("zh_CN"));
        DynamicObject position = new HRBaseServiceHelper("tsirm_positiontpl").queryOne(2001L);
        assertEquals("Shenzhen", position.getLocaleString("workaddress").get("en_US"));
        assertEquals("本科及以上", position.getLocaleString("posqual").get("en_US"));
        assertFalse(new HRBaseServiceHelper("sch_job").queryOne("enable", new QFilter("number", "=", "4E9DXMPUNEN/")).getBoolean("enable"));
        assertFalse(new HRBaseServiceHelper("sch_schedule").queryOne("enable", new QFilter("number", "=", "4E9EJ2JUV2C7")).getBoolean("enable"));
    }

    @Test
    void recommendToPositionCreatesApplicationFilesAndReportsThem() throws Exception {
        // Three candidates and two positions give six candidate-position pairs, which the report
        // below splits as 3 successes and 3 failures.
        Map<String, Object> params = JSON.parseObject("{\"candidateIdList\":[1001,1002,1003],\"positionIdList\":[2001,2002]}");
        AbstractTask task = TaskRunner.run(RecommendToPositionTask.class.getName(), params);

        // Exactly two progress reports are expected, 0 then 100, with no steps in between.
        assertEquals(Arrays.asList(0, 100), task.getProgress().stream().map(p -> p.get("percent")).collect(Collectors.toList()));
        JSONObject message = JSON.parseObject((String) task.getCustomData().get("data"));
        assertEquals(3, message.getIntValue("successCount"));
        assertEquals(3, message.getIntValue("failCount"));
        List<String> files = Arrays.stream(new HRBaseServiceHelper("tsirm_appfile").query("appres,position", null))
                .map(file -> file.getLong("appres") + "/" + file.getLong("position") + "/" + file.getString("filestatus"))
                .collect(Collectors.toList());
        // List equality is ordered, so this also fixes the order in which the store returns the
        // four rows, each with filestatus 1.
        assertEquals(Arrays.asList("3201/2002/1", "3102/2001/1", "3102/2002/1", "3201/2001/1"), files);
    }
}
