/*
 * Tests how TalentSelectionService asks the AI prompts first for highlight labels and then for
 * highlight and concern texts of a standard resume against a position. It also tests how
 * StdRsmPositionHelper stores and reads the result for each resume and position pair. AiTestData
 * loads the rows, sets the prompt replies and records each call's parameters under its prompt id,
 * and its switches call replaces the AI config.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static kd.tsc.tsirm.AiTestData.calls;
import static kd.tsc.tsirm.AiTestData.reply;
import static kd.tsc.tsirm.AiTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.AiTestData;
import kd.tsc.tsirm.business.domain.advert.service.stdposition.StdRsmPositionHelper;
import kd.tsc.tsirm.common.entity.LightConcernEntity;

class StdRsmLightConcernTest {

    private static final TalentSelectionService SERVICE = TalentSelectionService.getInstance();
    private static final StdRsmPositionHelper HELPER = StdRsmPositionHelper.getInstance();

    @BeforeEach
    void load() throws Exception {
        AiTestData.load();
    }

    @Test
    void highlightsOfAStandardResumeForAPositionAreStoredOnce() {
        DynamicObject stdRsm = row("tsirm_stdrsm", 1001L);
        // One update runs both prompts: the call under 101 gets the company and position data in
        // var001 and var002, and the call under 102 gets that first call's labels as JSON in
        // var003, so the label prompt has to run first.
        SERVICE.updateAllStdRsmLightAndConcern(stdRsm, row("tsirm_position", 2001L));

        LightConcernEntity stored = HELPER.showStdRsmLightConcern(1001L, 2001L);
        // Each stored text ends with a newline, and the label lists keep the order of the first
        // reply.
        assertEquals("十年Java经验\n", stored.getLight());
        assertEquals("近三年换了三份工作\n", stored.getConcern());
        assertEquals(Arrays.asList("Java专家", "团队管理"), stored.getLightLabelList());
        assertEquals(Collections.singletonList("跳槽频繁"), stored.getConcernLabelList());
        JSONObject labelParams = calls(101L).get(0);
        assertTrue(labelParams.getString("var001").contains("\"企业名称\":\"丙公司\""));
        assertTrue(labelParams.getString("var002").contains("\"招聘职位名称\":\"Java 开发工程师\""));
        assertEquals("{\"简历亮点标签\":[\"Java专家\",\"团队管理\"],\"简历关注点标签\":[\"跳槽频繁\"]}", calls(102L).get(0).getString("var003"));
        // the pair exists, no position, or the switch off: no further prompt call
        SERVICE.updateAllStdRsmLightAndConcern(stdRsm, row("tsirm_position", 2001L));
        SERVICE.updateAllStdRsmLightAndConcern(stdRsm, null);
        AiTestData.switches("{}");
        SERVICE.updateAllStdRsmLightAndConcern(stdRsm, row("tsirm_position", 2002L));
        // Across all four updates only one call was recorded under 101, and with the switches
        // emptied nothing is stored for position 2002.
        assertEquals(1, calls(101L).size());
        assertNull(HELPER.showStdRsmLightConcern(1001L, 2002L));
    }

    @Test
    void failedRepliesGiveEmptyMapsAndEmptyPartsStayUnset() {
        DynamicObject stdRsm = row("tsirm_stdrsm", 1001L);
        DynamicObject position = row("tsirm_position", 2002L);
        // A reply with no content and an error code gives the label call an empty map, and an
        // empty reply does the same for the text call.
        reply(101L, null, "ai.gai.10009");
        assertTrue(SERVICE.getAiLabelFromStdRsm(stdRsm, position).isEmpty());
        reply(102L, "", null);
        assertTrue(SERVICE.getAILightAndConcernFromStdRsm(stdRsm, position, new HashMap<>()).isEmpty());

        Map<String, String> texts = new HashMap<>();
        texts.put("concern", "经验偏少\n");
        // Light labels are given as an empty list and no light text is given; the stored light
        // text reads as empty while both label lists read as null.
        HELPER.addStdRsmPositionLightAndConcern(1001L, 2002L, Collections.singletonMap("light", Collections.emptyList()), texts);
        LightConcernEntity stored = HELPER.showStdRsmLightConcern(1001L, 2002L);
        assertEquals("经验偏少\n", stored.getConcern());
        assertEquals("", stored.getLight());
        assertNull(stored.getLightLabelList());
        assertNull(stored.getConcernLabelList());
    }
}
