/*
 * Tests of the AI knowledge matching on the matching data file. They cover the knowledge-base
 * calls, the init task, batch and per-record relabelling, fit results by label type, label
 * deletion behind the switches, feature labels, guess-you-fit, and AI talent selection with its
 * match trail. Label rows are read back by owner through labels, and the knowledge row behind a
 * label through knowledgeRow, by its data id. Work the services hand to thread pools is awaited
 * with ThreadPools.awaitAll before the asserts.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.orm.store.DataStore;
import kd.bos.schedule.executor.TaskRunner;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.application.external.ExtKnowledgeAiService;
import kd.tsc.tsirm.business.domain.task.KnowledgeDataInitTask;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;

/** The AI knowledge matching jobs on src/test/resources/knowledge/matching.json. */
class KnowledgeMatchingTest {

    /**
     * The labels expected for resume 1001 and for the labelled positions.
     */
    private static final Set<String> RESUME_1001_LABELS = setOf("后端开发", "Java", "SQL", "英语", "计算机科学与技术");
    private static final Set<String> POSITION_LABELS = setOf("后端开发", "Java", "Python", "计算机科学", "英语");

    private final KnowledgeService knowledge = KnowledgeService.getInstance();
    private final TalentSelectionService talents = TalentSelectionService.getInstance();

    @BeforeEach
    void load() throws Exception {
        // Waiting first lets tasks left by an earlier test finish before the data is reloaded
        // under them.
        ThreadPools.awaitAll();
        DataFileLoader.load(Paths.get("src/test/resources/knowledge/matching.json"));
        RequestContext.create(1L);
    }

    @Test
    void knowledgeBaseCallsReachTheServices() {
        ExtKnowledgeAiService ai = ExtKnowledgeAiService.getInstance();
        // An empty schema array adds no schema row.
        ai.addSchema(new DynamicObject[0]);
        assertTrue(DataStore.get().query("gai_knowledgeschema", null, null).isEmpty());
        List<String> keys = Arrays.asList("label", "businessId", "id");
        // The row's values follow keys in order, so Kotlin is the label, 2002 the owner and 970
        // the row id.
        ai.batchAddKnowledge("SK85", keys, Collections.singletonList(Arrays.asList("Kotlin", "2002", 970L)));
        List<SearchTargetDataResult> hits = ai.search("SK85", "Kotlin");
        assertEquals(1, hits.size());
        // An exact text hit scores 1.0, and its data holds the row's values by key.
        assertEquals(1.0f, hits.get(0).getScore());
        assertEquals("2002", hits.get(0).getData().get("businessId"));
        // Deleting by id 970 takes the row out of later searches.
        ai.batchDeleteKnowledgeData("SK85", Collections.singletonList(970L));
        assertTrue(ai.search("SK85", "Kotlin").isEmpty());
        // a failing remote call is logged, not thrown
        ai.batchAddKnowledge("SK85", keys, null);

        Map<String, Object> params = new HashMap<>();
        params.put("query", "计算机科学");
        params.put("documents", Arrays.asList("计算机科学与技术", "计算机科学"));
        // Rerank returns a status and the result as JSON text. Its best result here is index 1,
        // the document equal to the query, with relevance 1.0.
        Map<String, String> reranked = ai.rerank(Collections.singletonMap("stream", "false"), "RR01", params);
        assertEquals("success", reranked.get("status"));
        JSONObject best = JSON.parseObject(reranked.get("result")).getJSONArray("results").getJSONObject(0);
        assertEquals(1, best.getIntValue("index"));
        assertEquals(1.0f, best.getFloatValue("relevance_score"));
    }

    @Test
    void initTaskRegistersSchemasLabelsQualifyingRecordsAndDisablesItself() throws Exception {
        TaskRunner.run(KnowledgeDataInitTask.class.getName(), new HashMap<>());

        // The task writes schema numbers into the knowledge configs.
        assertEquals("SK81", row("tsirm_knowledgeconfig", 81).getString("schemanumber"));
        String language = row("tsirm_knowledgeconfig", 83).getString("schemanumber");
        JSONObject schema = JSON.parseObject(new HRBaseServiceHelper("gai_knowledgeschema")
                .queryOne("param", new QFilter("number", "=", language)).getString("param"));
        // The registered schema carries only the label and businessId fields, without id, and the
        // config's repository number.
        assertEquals(Arrays.asList("label", "businessId"), schema.getJSONArray("fields").stream()
                .map(field -> ((JSONObject) field).getString("fieldKey")).collect(Collectors.toList()));
        assertEquals("P_LANG", schema.getString("repoNumber"));
        assertEquals(RESUME_1001_LABELS, labels("tsirm_stdrsmailabl", "stdrsm", 1001));
        assertEquals(setOf("后端开发", "Java", "SQL", "日语", "电子信息"), labels("tsirm_stdrsmailabl", "stdrsm", 1002));
        // Resume 1003 and position 2004 get no labels.
        assertTrue(labels("tsirm_stdrsmailabl", "stdrsm", 1003).isEmpty());
        assertEquals(POSITION_LABELS, labels("tsirm_positionailabl", "position", 2006));
        assertTrue(labels("tsirm_positionailabl", "position", 2004).isEmpty());
        // Each label row's knowledge row has the id of the label row as data id, and is stored
        // under its config's schema.
        for (DynamicObject label : new HRBaseServiceHelper("tsirm_stdrsmailabl").query("id", null)) {
            assertEquals(label.getString("knowledgeconfig.schemanumber"), knowledgeRow(label.getLong("id")).getString("schemanumber"));
        }
        assertNull(knowledgeRow(901));
        // After a run the task disables both its job and its schedule.
        assertFalse(new HRBaseServiceHelper("sch_job").queryOne("enable", (QFilter) null).getBoolean("enable"));
        assertFalse(new HRBaseServiceHelper("sch_schedule").queryOne("enable", (QFilter) null).getBoolean("enable"));
    }

    @Test
    void initTaskWithBothSwitchesOffStaysEnabled() throws Exception {
        set("tsrbd_bizconfig", "data", "{\"personmatch\":false}");
        TaskRunner.run(KnowledgeDataInitTask.class.getName(), new HashMap<>());
        assertEquals("", row("tsirm_knowledgeconfig", 83).getString("schemanumber"));
        assertTrue(new HRBaseServiceHelper("sch_job").queryOne("enable", (QFilter) null).getBoolean("enable"));
    }

    @Test
    void batchInitRelabelsButSkipsRecordsStillLabelledOrWithoutRequirement() {
        // The batch work runs on pools, so it is awaited before the labels are read.
        knowledge.batchInitKnowledgeData();
        ThreadPools.awaitAll();
        // 1002's label sits in a config without schema: it is not deleted, so 1002 counts as labelled
        assertEquals(setOf("日语"), labels("tsirm_stdrsmailabl", "stdrsm", 1002));
        assertEquals(RESUME_1001_LABELS, labels("tsirm_stdrsmailabl", "stdrsm", 1001));
        assertEquals(POSITION_LABELS, labels("tsirm_positionailabl", "position", 2001));
        assertTrue(labels("tsirm_positionailabl", "position", 2004).isEmpty());
        // The old knowledge row of 951 is removed when its record is relabelled.
        assertNull(knowledgeRow(951));
    }

    @Test
    void fitResultsWithStoredLabelsAreReranked() {
        set("tsrbd_dicconfig", "enablereranker", true);
        Map<String, List<SearchTargetDataResult>> fit = knowledge.getFitResultMap(row("tsirm_stdrsm", 1001), "tsirm_stdrsm");
        // Only label types with results appear as keys for resume 1001.
        assertEquals(setOf("skill", "experience", "major"), fit.keySet());
        // 2005's MySQL (0.67) and 2001's 计算机科学 (0.73) fall under the rerank threshold 0.8
        assertEquals(Arrays.asList("2001", "2003", "2002"), owners(fit.get("skill")));
        assertEquals(Collections.singletonList("2003"), owners(fit.get("major")));
        // A null record gives an empty map.
        assertTrue(knowledge.getFitResultMap(null, "tsirm_stdrsm").isEmpty());
    }

    @Test
    void positionWithoutLabelsIsLabelledBeforeMatching() {
        Map<String, List<SearchTargetDataResult>> fit = knowledge.getFitResultMap(row("tsirm_positiontpl", 2006), "tsirm_positiontpl");
        ThreadPools.awaitAll();
        // The skill hits belong to 1001 once and 1002 twice. They are sorted because their order
        // is not asserted, and language is present as an empty list.
        assertEquals(Arrays.asList("1001", "1002", "1002"), owners(fit.get("skill")).stream().sorted().collect(Collectors.toList()));
        assertEquals(Collections.singletonList("1001"), owners(fit.get("major")));
        assertTrue(fit.get("language").isEmpty());
        // Matching also stored the position's new labels.
        assertEquals(POSITION_LABELS, labels("tsirm_positionailabl", "position", 2006));
    }

    @Test
    void approvedPositionIsRelabelledUnlessItHasNoRequirement() {
        knowledge.positionNewOrUpdateAfterAuditPass(2004L);
        knowledge.positionNewOrUpdateAfterAuditPass(2001L);
        ThreadPools.awaitAll();
        // 2004 is labelled Go, and 2001 is labelled again, with its old row 951 gone from the
        // knowledge base.
        assertEquals(setOf("Go"), labels("tsirm_positionailabl", "position", 2004));
        assertEquals(POSITION_LABELS, labels("tsirm_positionailabl", "position", 2001));
        assertNull(knowledgeRow(951));
    }

    @Test
    void candidateRelabelsOwnResume() {
        RequestContext.create(2L);
        // User 2 has no resume, so the lookup gives null and relabelling has no visible effect.
        assertNull(knowledge.getStdRsmByUserId());
        knowledge.candidateLabelNewOrUpdate();
        RequestContext.create(1L);
        assertEquals(1001L, knowledge.getStdRsmByUserId().getLong("id"));
        knowledge.candidateLabelNewOrUpdate();
        ThreadPools.awaitAll();
        // User 1's resume 1001 keeps the expected labels, and its old knowledge row 901 is gone.
        assertEquals(RESUME_1001_LABELS, labels("tsirm_stdrsmailabl", "stdrsm", 1001));
        assertNull(knowledgeRow(901));
    }

    @Test
    void deleteAiLabelRemovesRowsAndKnowledgeOnlyWithASwitchOn() {
        set("tsrbd_bizconfig", "data", "{}");
        // With empty switch data the call deletes nothing: the four label rows of 2001 stay.
        knowledge.deleteAiLabel(Collections.singletonList(2001L), "tsirm_positiontpl");
        assertEquals(4, labels("tsirm_positionailabl", "position", 2001).size());
        set("tsrbd_bizconfig", "data", "{\"positionmatch\":true}");
        knowledge.deleteAiLabel(Collections.singletonList(2001L), "tsirm_positiontpl");
        // With positionmatch on, the rows of 2001 and the knowledge row 951 go, while row 956
        // stays.
        assertTrue(labels("tsirm_positionailabl", "position", 2001).isEmpty());
        assertNull(knowledgeRow(951));
        assertEquals(956L, knowledgeRow(956).getLong("dataid"));
    }

    @Test
    void employeeFeatureLabelsComeFromTheResume() {
        GuessYouFitService guess = GuessYouFitService.getInstance();
        DynamicObject resume = row("tsirm_stdrsm", 1001);
        Map<String, List<String>> labels = guess.getAiEmpLabel(resume, InterviewAiService.getInstance().getStdRsmAttachmentData(resume));
        // Skill labels from a resume keep duplicates, and the prompt input holds the work text,
        // the skills and 11.5 years.
        assertEquals(Arrays.asList("Java", "SQL", "Java"), labels.get("skill"));
        String input = lastPromptInput();
        assertTrue(input.contains("订单系统") && input.contains("SQL") && input.contains("11.5 年"), input);
        labels = guess.getAiEmpLabel(new BigDecimal(30), InterviewAiService.getInstance().getStdRsmAttachmentData(resume));
        // Given BigDecimal 30 instead of the resume, the skills come without duplicates, and the
        // input holds 2.5 years.
        assertEquals(setOf("Java", "SQL"), new HashSet<>(labels.get("skill")));
        assertEquals(2, labels.get("skill").size());
        assertTrue(lastPromptInput().contains("2.5 年"));
        set("tsrbd_dicconfig", "empfeature", 109);
        // With empfeature set to 109 and empty attachment data, no labels come back.
        assertTrue(guess.getAiEmpLabel(resume, new HashMap<>()).isEmpty());
    }

    @Test
    void guessYouFitRanksRuleFittingPositionsUpToTopK() {
        // 2003 scores 1.0 but wants ages up to 28, 2005 (0.37) is past topK 2
        assertEquals(Arrays.asList(2001L, 2002L), GuessYouFitService.getInstance().showGuessFitEntryList());
        RequestContext.create(2L);
        // User 2 gets no suggestions.
        assertTrue(GuessYouFitService.getInstance().showGuessFitEntryList().isEmpty());
    }

    @Test
    void talentSelectionKeepsFittingCandidatesWithScores() {
        // 1002 (0.5) intends another job class
        List<Map<String, Object>> talents = this.talents.talentSelectByAI(2001L);
        assertEquals(1, talents.size());
        assertEquals(1001L, talents.get(0).get("stdRsmId"));
        // The score is compared with compareTo, so only its value counts, not its scale.
        assertEquals(0, new BigDecimal("0.946").compareTo((BigDecimal) talents.get(0).get("score")));
        // An unknown position id gives an empty list.
        assertTrue(this.talents.talentSelectByAI(2999L).isEmpty());
    }

    @Test
    void dataFilterKeepsResumesTheUserMaySee() {
        List<Long> ids = new ArrayList<>(Arrays.asList(1001L, 1002L, 1003L));
        // dataFilter removes the other ids from the given list in place.
        talents.dataFilter(ids, "47150e89000000ac");
        assertEquals(Collections.singletonList(1001L), ids);
    }

    @Test
    void positionFeatureLabelsComeFromTheRequirement() {
        Map<String, List<String>> labels = talents.getAiPositionLabel(row("tsirm_positiontpl", 2001));
        // Skills are sorted because their order is not asserted.
        assertEquals(Arrays.asList("Java", "Python"), labels.get("skill").stream().sorted().collect(Collectors.toList()));
        assertEquals(Collections.singletonList("计算机科学"), labels.get("major"));
        assertEquals(Collections.singletonList("英语"), labels.get("language"));
        // The prompt input is the requirement text alone, as var001.
        assertEquals("{\"var001\":\"熟悉 Java 与 Spring，计算机专业本科\"}", lastPromptInput());
        assertTrue(talents.getAiPositionLabel(row("tsirm_positiontpl", 2004)).isEmpty());
        // Only one prompt call was stored, so position 2004 returned its empty map without calling
        // the prompt.
        assertEquals(1, DataStore.get().query("gai_promptcall", null, null).size());
    }

    @Test
    void matchTrailIsWrittenOnlyWhenSwitchedOn() {
        set("tsrbd_cfgparam", "value", "false");
        // With the trail switch off, no trail is stored, yet setLabels still returns the request's
        // trace id.
        talents.talentSelectByAI(2001L);
        assertTrue(DataStore.get().query("tsirm_aimatchlog", null, null).isEmpty());
        assertEquals(RequestContext.get().getTraceId(), AIMatchLogUtil.setLabels(new ArrayList<>()));

        set("tsrbd_cfgparam", "value", "true");
        talents.talentSelectByAI(2001L);
        DynamicObject trail = DataStore.get().query("tsirm_aimatchlog", null, null).get(0);
        assertEquals("Java 开发工程师", trail.getString("name"));
        assertEquals("position", trail.getString("type"));
        assertTrue(trail.getString("labels").contains("后端开发"));
        // Each stored label row ties a label to the knowledge row it hit, e.g. 后端开发 to 903.
        assertTrue(trail.getDynamicObjectCollection("spentryentity").stream()
                .anyMatch(row -> "后端开发".equals(row.getString("splabel")) && row.getLong("spknow") == 903));
        Map<Long, String> scores = trail.getDynamicObjectCollection("mpentryentity").stream()
                .collect(Collectors.toMap(row -> row.getLong("mpstd"), row -> row.getString("mpres")));
        assertEquals("0.946", scores.get(1001L));
        // The trail keeps 1002's score of 0.5 even though selection dropped 1002.
        assertEquals("0.5", scores.get(1002L));
        // a later request on the same thread gets a record of its own
        RequestContext.create(1L);
        talents.talentSelectByAI(2001L);
        assertEquals(2, DataStore.get().query("tsirm_aimatchlog", null, null).size());
    }

    static DynamicObject row(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    /** Sets a field on the (only) row of a configuration entity. */
    static void set(String entity, String field, Object value) {
        DynamicObject row = DataStore.get().query(entity, null, null).get(0);
        row.set(field, value);
        // Saving writes the changed row back for the services to read.
        DataStore.get().save(new DynamicObject[]{row});
    }

    private static Set<String> labels(String entity, String owner, long id) {
        // Labels come back as a set, so neither order nor duplicates count.
        return Arrays.stream(new HRBaseServiceHelper(entity).query("label", new QFilter[]{new QFilter(owner, "=", id)}))
                .map(row -> row.getString("label")).collect(Collectors.toSet());
    }

    private static DynamicObject knowledgeRow(long dataId) {
        // Null when no knowledge row holds that data id.
        return new HRBaseServiceHelper("gai_knowledgerow").queryOne("schemanumber", new QFilter("dataid", "=", dataId));
    }

    private static List<String> owners(List<SearchTargetDataResult> hits) {
        // The owner of a hit is its businessId value, a string.
        return hits.stream().map(hit -> (String) hit.getData().get("businessId")).collect(Collectors.toList());
    }

    private static String lastPromptInput() {
        // Sorting by id descending puts the latest prompt call first.
        List<DynamicObject> calls = DataStore.get().query("gai_promptcall", null, "id desc");
        return calls.get(0).getString("params");
    }

    private static Set<String> setOf(String... values) {
        return new HashSet<>(Arrays.asList(values));
    }
}
