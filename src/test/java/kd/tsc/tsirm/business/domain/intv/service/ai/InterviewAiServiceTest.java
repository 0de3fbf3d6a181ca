/*
 * Tests of InterviewAiService on the interview AI data. They cover the label and text prompts for
 * an application file, how model replies are parsed, formatResult, storing texts and labels on the
 * file behind the AI switch, interview questions, and application advice for a standard resume.
 * Replies are set per prompt id with AiTestData.reply, and the parameters each call sent are read
 * back with AiTestData.calls. Prompt ids 101 to 104 serve, in these tests, the labels, the
 * highlight and concern texts, the questions and the advice.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static kd.tsc.tsirm.AiTestData.calls;
import static kd.tsc.tsirm.AiTestData.labelNames;
import static kd.tsc.tsirm.AiTestData.reply;
import static kd.tsc.tsirm.AiTestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.tsc.tsirm.AiTestData;

class InterviewAiServiceTest {

    /**
     * One service instance serves every test; only the data is reloaded before each.
     */
    private static final InterviewAiService SERVICE = InterviewAiService.getInstance();

    @BeforeEach
    void load() throws Exception {
        AiTestData.load();
    }

    @Test
    void labelsAndTextsOfAFileFromItsResumeAndPosition() {
        // The label reply maps to light and concern lists. Prompt 101 receives the resume as JSON
        // with Chinese keys in var001 and the position in var002.
        Map<String, List<String>> labels = SERVICE.getAiResumeLabel(row("tsirm_appfile", 4001L));
        assertEquals(Arrays.asList("Java专家", "团队管理"), labels.get("light"));
        assertEquals(Collections.singletonList("跳槽频繁"), labels.get("concern"));
        assertEquals(JSON.parseObject("{\"任职经历\":[\"2020-01至至今  在甲公司 深圳研发中心 任职： 高级工程师 \"],"
                + "\"教育经历\":[\"2010-09至2014-07  在深圳大学  计算机科学  学习， 学历：本科，学历性质：全日制 \"],"
                + "\"工作年限\":\"2.5 年\",\"前工作经历\":[{\"工作时长\":\"2年2个月\",\"企业名称\":\"乙公司\","
                + "\"开始日期\":\"2017-10-01\",\"任职职位\":\"工程师\",\"海外工作背景\":\"否\"}],"
                + "\"专业技能\":[{\"技能名称\":\"Java\",\"掌握程度\":\"精通\"}]}"), JSON.parseObject(calls(101L).get(0).getString("var001")));
        assertEquals(JSON.parseObject("{\"招聘职位名称\":\"Java 开发工程师\",\"工作职责\":\"负责核心系统开发\","
                + "\"任职要求\":\"5年以上Java开发经验\"}"), JSON.parseObject(calls(101L).get(0).getString("var002")));

        // The labels found before go into prompt 102 as var003, and each returned text ends with a
        // newline.
        Map<String, String> texts = SERVICE.getAILightAndConcern(row("tsirm_appfile", 4001L), labels);
        assertEquals("十年Java经验\n", texts.get("light"));
        assertEquals("近三年换了三份工作\n", texts.get("concern"));
        assertEquals("{\"简历亮点标签\":[\"Java专家\",\"团队管理\"],\"简历关注点标签\":[\"跳槽频繁\"]}", calls(102L).get(0).getString("var003"));
        // a file without a position sends no resume or position
        SERVICE.getAiResumeLabel(row("tsirm_appfile", 4004L));
        // A file with no position still calls prompt 101, but with no parameters at all.
        assertTrue(calls(101L).get(1).isEmpty());
    }

    @Test
    void labelAndTextReplyParsing() {
        // A bare JSON reply works: advTags fill light and disadvTags fill concern.
        reply(101L, "{\"advTags\":[\"A\"],\"disadvTags\":[\"B\"]}", null);
        DynamicObject file = row("tsirm_appfile", 4001L);
        Map<String, List<String>> bare = SERVICE.getAiResumeLabel(file);
        assertEquals(Collections.singletonList("A"), bare.get("light"));
        assertEquals(Collections.singletonList("B"), bare.get("concern"));
        reply(101L, "```json{\"advTags\":[\"A\"]}```", null);
        // A fenced reply with only advTags gives a map with the light key alone.
        assertEquals("{light=[A]}", SERVICE.getAiResumeLabel(file).toString());
        reply(101L, "标签如下：```json{\"advTags\":[\"精通\\\"Java\\\"\"]}```", null);
        // Text before the fence is dropped, and escaped quotes inside the JSON are kept.
        assertEquals("{light=[精通\"Java\"]}", SERVICE.getAiResumeLabel(file).toString());
        reply(101L, "抱歉，无法生成", null);
        // A reply that is not JSON, a blank reply and a failed call each give an empty map instead
        // of an exception.
        assertTrue(SERVICE.getAiResumeLabel(file).isEmpty());
        reply(101L, " ", null);
        assertTrue(SERVICE.getAiResumeLabel(file).isEmpty());
        reply(101L, null, "ai.gai.10009");
        assertTrue(SERVICE.getAiResumeLabel(file).isEmpty());

        reply(102L, "{\"reason_advTags\":[\"x\",\"y\"]}", null);
        // Each reason_advTags entry becomes one line of the light text, e.g. x and y give x\ny\n.
        assertEquals("{light=x\ny\n}", SERVICE.getAILightAndConcern(file, new HashMap<>()).toString());
        reply(102L, null, "ai.gai.10009");
        assertTrue(SERVICE.getAILightAndConcern(file, new HashMap<>()).isEmpty());
    }

    @Test
    void formatResultTakesTheFencedPayload() {
        // Only the text between the json fence and the closing fence is kept, inner newlines
        // included.
        assertEquals("{\"a\":1}", SERVICE.formatResult("```json{\"a\":1}```", false));
        assertEquals("\n{\"a\":1}\n", SERVICE.formatResult("前言```json\n{\"a\":1}\n```后记", false));
        // With true, newlines become </br>. A blank string comes back as it is, and null gives
        // null.
        assertEquals("第一条</br>第二条", SERVICE.formatResult("第一条\n第二条", true));
        assertEquals(" ", SERVICE.formatResult(" ", true));
        assertNull(SERVICE.formatResult(null, false));
    }

    @Test
    void updateAllAppFileAiStoresTextsAndLabelsWhenSwitchedOn() {
        // The switch as the string "true" does not count: no prompt is called and the highlight
        // text stays empty.
        AiTestData.switches("{\"interviewerairesume\":\"true\"}");
        SERVICE.updateAllAppFileAi(row("tsirm_appfile", 4001L));
        assertTrue(calls(101L).isEmpty());
        assertEquals("", row("tsirm_appfile", 4001L).getString("talenthighlight_tag"));

        // With a boolean true, the file gets the concern text and both label lists, stored as
        // labels whose names match the label reply.
        AiTestData.switches("{\"interviewerairesume\":true}");
        SERVICE.updateAllAppFileAi(row("tsirm_appfile", 4001L));
        DynamicObject file = row("tsirm_appfile", 4001L);
        assertEquals("近三年换了三份工作\n", file.getString("talentconcern_tag"));
        assertEquals(Arrays.asList("Java专家", "团队管理"), labelNames(file, "talenthighlightlabel"));
        assertEquals(Collections.singletonList("跳槽频繁"), labelNames(file, "talentconcernlabel"));
    }

    @Test
    void interviewQuestionsForAFileAndTheme() {
        // Each question of the reply becomes one line ending in a newline.
        assertEquals("1. 讲讲JVM调优\n2. 如何带团队\n", SERVICE.getAiQuestion(row("tsirm_appfile", 4001L), "Java"));
        Map<String, Object> params = calls(103L).get(0);
        // For questions, the position part carries the name, managing organization, grade range,
        // duties and requirement. The theme goes as var003, and the resume as var001, with the
        // work years.
        assertEquals(JSON.parseObject("{\"招聘职位名称\":\"Java 开发工程师\",\"招聘管理组织\":\"深圳研发中心\",\"职等范围\":\"P5~P7\","
                + "\"工作职责\":\"负责核心系统开发\",\"任职要求\":\"5年以上Java开发经验\"}"), JSON.parseObject((String) params.get("var002")));
        assertEquals("Java", params.get("var003"));
        assertTrue(((String) params.get("var001")).contains("2.5 年"));
        // a position loaded with only its id and name is reloaded whole for the prompt
        DynamicObjectType narrow = new DynamicObjectType("tsirm_position", "tsirm_position");
        narrow.addProperty(new DynamicProperty("id", DynamicProperty.Kind.LONG, null));
        narrow.addProperty(new DynamicProperty("name", DynamicProperty.Kind.MLTEXT, null));
        DynamicObject position = new DynamicObject(narrow);
        position.set("id", 2001L);
        DynamicObject file = row("tsirm_appfile", 4001L);
        file.set("position", position);
        // The narrow position holds only an id, yet gives the same var002, so the position is read
        // again by its id.
        assertEquals(params.get("var002"), SERVICE.getAIQuestionParam(file, "Java").get("var002"));

        // Text before the fence is dropped here too.
        reply(103L, "问题如下：```json{\"Question\":[\"1\"]}```", null);
        assertEquals("1\n", SERVICE.getAiQuestion(row("tsirm_appfile", 4001L), "Java"));
        // A reply without a Question list, an empty reply and a failed call all give an empty
        // string.
        reply(103L, "```json{\"Answer\":[\"1\"]}```", null);
        assertEquals("", SERVICE.getAiQuestion(row("tsirm_appfile", 4001L), "Java"));
        reply(103L, "", null);
        assertEquals("", SERVICE.getAiQuestion(row("tsirm_appfile", 4001L), "Java"));
        reply(103L, null, "ai.gai.10009");
        assertEquals("", SERVICE.getAiQuestion(row("tsirm_appfile", 4001L), "Java"));
    }

    @Test
    void applicationAdviceForAStandardResume() {
        // The duties text given is sent alone as var002.
        Map<String, String> advice = SERVICE.getHaveChanceGptResult(row("tsirm_stdrsm", 1001L), "负责核心系统开发", null);
        assertEquals("技能匹配\n", advice.get("advantage"));
        assertEquals("缺少管理经验\n", advice.get("inferior"));
        assertEquals("{\"工作职责\":\"负责核心系统开发\"}", calls(104L).get(0).getString("var002"));
        // Empty resume values leave gaps in the texts, as in the education line that starts with
        // 至.
        assertEquals(JSON.parseObject("{\"前工作经历\":[{\"工作时长\":\"1年2个月\",\"企业名称\":\"丙公司\",\"海外工作背景\":\"否\"}],"
                + "\"专业技能\":[{\"技能名称\":\"Spring\",\"掌握程度\":\"精通\"}],"
                + "\"教育经历\":[\"至  在某夜大  软件工程  学习， 学历：本科，学历性质： \"],"
                + "\"任职经历\":[\"2019-03至至今  在甲公司  任职： 高级工程师 \"],\"工作年限\":\"5.0 年\"}"),
                JSON.parseObject(calls(104L).get(0).getString("var001")));

        reply(104L, null, "ai.gai.10009");
        // A failed advice call gives an empty map.
        assertTrue(SERVICE.getHaveChanceGptResult(row("tsirm_stdrsm", 1001L), null, "x").isEmpty());
    }
}
