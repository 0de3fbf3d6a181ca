/*
 * Runs InterviewerAiTask through TaskRunner against AI test data loaded before each test, then
 * checks the application files it changed. The first test expects highlight and concern texts and
 * labels on files in progress, and counts the calls recorded under ids 101 and 102. The second
 * test turns the interviewerairesume switch off and expects no writes. It then turns the switch on
 * and makes the call under 101 fail, checking that the texts still arrive while the labels stay
 * empty.
 */
package kd.tsc.tsirm.business.domain.task;

import static kd.tsc.tsirm.AiTestData.calls;
import static kd.tsc.tsirm.AiTestData.labelNames;
import static kd.tsc.tsirm.AiTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.executor.TaskRunner;
import kd.tsc.tsirm.AiTestData;

class InterviewerAiTaskTest {

    @BeforeEach
    void load() throws Exception {
        AiTestData.load();
    }

    @Test
    void recordsHighlightsConcernsAndLabelsOnFilesInProgress() throws Exception {
        // The task runs with an empty parameter map.
        TaskRunner.run(InterviewerAiTask.class.getName(), new HashMap<>());

        DynamicObject fresh = row("tsirm_appfile", 4001L);
        // A file with no texts or labels gets both texts, each ending in a newline, and both label
        // lists.
        assertEquals("十年Java经验\n", fresh.getString("talenthighlight_tag"));
        assertEquals("近三年换了三份工作\n", fresh.getString("talentconcern_tag"));
        assertEquals(Arrays.asList("Java专家", "团队管理"), labelNames(fresh, "talenthighlightlabel"));
        assertEquals(Collections.singletonList("跳槽频繁"), labelNames(fresh, "talentconcernlabel"));
        // a file whose label rows exist: no label call, its stored names feed the texts and stay
        DynamicObject labelled = row("tsirm_appfile", 4002L);
        assertEquals("十年Java经验\n", labelled.getString("talenthighlight_tag"));
        assertEquals(Collections.singletonList("沟通能力"), labelNames(labelled, "talenthighlightlabel"));
        assertEquals(Collections.singletonList("经验不足"), labelNames(labelled, "talentconcernlabel"));
        // Stored label names reach the second recorded call under 102 as JSON in var003, keyed by
        // label kind.
        assertEquals("{\"简历亮点标签\":[\"沟通能力\"],\"简历关注点标签\":[\"经验不足\"]}", calls(102L).get(1).getString("var003"));
        assertEquals(3, calls(101L).size());
        assertEquals(2, calls(102L).size());
        // texts already present, or a closed file: left as they were
        assertEquals("已有亮点", row("tsirm_appfile", 4003L).getString("talenthighlight_tag"));
        assertEquals("", row("tsirm_appfile", 4005L).getString("talenthighlight_tag"));
    }

    @Test
    void switchOffDoesNothingAndAFailedLabelCallStillGivesTheTexts() throws Exception {
        AiTestData.switches("{\"interviewerairesume\":false}");
        TaskRunner.run(InterviewerAiTask.class.getName(), new HashMap<>());
        assertTrue(DataStore.get().getChangedEntities().isEmpty());

        AiTestData.switches("{\"interviewerairesume\":true}");
        // A null reply with an error code under 101 stands for a failed label call. The texts
        // still arrive, the labels stay empty, and var003 carries empty arrays.
        AiTestData.reply(101L, null, "ai.gai.10009");
        TaskRunner.run(InterviewerAiTask.class.getName(), new HashMap<>());
        DynamicObject fresh = row("tsirm_appfile", 4001L);
        assertEquals("十年Java经验\n", fresh.getString("talenthighlight_tag"));
        assertTrue(labelNames(fresh, "talenthighlightlabel").isEmpty());
        assertEquals("{\"简历亮点标签\":[],\"简历关注点标签\":[]}", calls(102L).get(0).getString("var003"));
        assertEquals("近三年换了三份工作\n", row("tsirm_appfile", 4002L).getString("talentconcern_tag"));
    }
}
