/*
 * Tests the single-criterion checks of StdRsmPositionMatchService (age, work years, education,
 * intention), the weighted per-owner scoring and ordering in KnowledgeService, and how
 * AiConfigHelper reads its switches. Before every test the matching data file is loaded and a
 * request context for user 1 is created, so rows that a test overwrites or deletes are back for
 * the next one. Resume and position rows come from HRBaseServiceHelper queries by resume id or
 * from the row and set helpers of KnowledgeMatchingTest. Search hits are built locally, with their
 * owner id in the hit data.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import static kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeMatchingTest.row;
import static kd.tsc.tsirm.business.domain.intv.service.ai.KnowledgeMatchingTest.set;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;

/** The rules the matching rests on: resume-vs-position bounds, dimension scores and AI switches. */
class MatchRulesTest {

    private final StdRsmPositionMatchService match = StdRsmPositionMatchService.getInstance();

    @BeforeEach
    void load() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/knowledge/matching.json"));
        RequestContext.create(1L);
    }

    @Test
    void ageBoundsAreInclusiveAndNeedABirthday() {
        // The birthday is midnight, in the system zone, exactly 30 years before today, so the
        // resume age is 30 whatever the run date.
        Date born30YearsAgo = ago(30, 0);
        // Bounds 25..30 accept age 30, so the upper bound is inclusive; a 0 on either side means
        // that side has no limit, which is why 31..open and open..29 both fail.
        assertTrue(match.ageFit(25, 30, false, born30YearsAgo));
        assertFalse(match.ageFit(31, 0, false, born30YearsAgo));
        assertFalse(match.ageFit(0, 29, false, born30YearsAgo));
        // With a bound set and no birthday the check fails; with both bounds 0 no birthday is
        // needed, and a third argument of true passes whatever the bounds.
        assertFalse(match.ageFit(25, 35, false, null));
        assertTrue(match.ageFit(0, 0, false, null));
        assertTrue(match.ageFit(25, 35, true, null));
    }

    @Test
    void workYearsAreRoundedMonthsFromPartWt() {
        // 30 months is 2.5 years and counts as 3, while 29 months (about 2.42) counts as 2 and
        // misses a minimum of 3; the same 30 months exceeds a maximum of 2 but fits 1..3.
        assertTrue(match.workYearsFit(3, 0, false, ago(0, 30)));
        assertFalse(match.workYearsFit(3, 0, false, ago(0, 29)));
        assertFalse(match.workYearsFit(0, 2, false, ago(0, 30)));
        assertTrue(match.workYearsFit(1, 3, false, ago(0, 30)));
        // A missing start date fails a bounded check unless the third argument is true.
        assertFalse(match.workYearsFit(1, 3, false, null));
        assertTrue(match.workYearsFit(1, 3, true, null));
    }

    @Test
    void highestEducationMustReachThePositionsLevel() {
        // Resume 1101's education rows; with diploma row 11 as the position's level the check
        // fails, with row 12 it passes.
        DynamicObjectCollection bachelor = rows("tsirm_stdeduexp", 1101);
        assertFalse(match.eduFit(bachelor, row("hbss_diploma", 11), false));
        assertTrue(match.eduFit(bachelor, row("hbss_diploma", 12), false));
        // A third argument of true accepts even the diploma that failed above.
        assertTrue(match.eduFit(bachelor, row("hbss_diploma", 11), true));
        // No education rows fail a required diploma, but a null diploma requires nothing.
        assertFalse(match.eduFit(new DynamicObjectCollection(), row("hbss_diploma", 13), false));
        assertTrue(match.eduFit(new DynamicObjectCollection(), null, false));
        // Once the first row is no longer marked as the highest education, the check for diploma
        // 13 fails as well.
        bachelor.get(0).set("ishighestedu", false);
        assertFalse(match.eduFit(bachelor, row("hbss_diploma", 13), false));
    }

    @Test
    void intentionMustMeetJobClassAndCityOfThePosition() {
        // Resume 1101's intention row; position templates 2001 and 2006 supply the job class and
        // work addresses, mixed across the calls below so that one side fails at a time.
        DynamicObject developerInShenzhen = rows("tsirm_stdrsmintention", 1101).get(0);
        DynamicObject java = row("tsirm_positiontpl", 2001);
        DynamicObject test = row("tsirm_positiontpl", 2006);
        assertTrue(match.fitIntention(developerInShenzhen, java.getDynamicObject("jobclass"), java.getDynamicObjectCollection("workaddrs")));
        // The job class matches but the addresses of template 2006 do not, so both class and city
        // have to match.
        assertFalse(match.fitIntention(developerInShenzhen, java.getDynamicObject("jobclass"), test.getDynamicObjectCollection("workaddrs")));
        // A null job class or a null address list drops that side of the check; with both null, or
        // with no intention at all, the check passes.
        assertTrue(match.fitIntention(developerInShenzhen, null, java.getDynamicObjectCollection("workaddrs")));
        // Here the job class of template 2006 alone fails, even though the addresses are null.
        assertFalse(match.fitIntention(developerInShenzhen, test.getDynamicObject("jobclass"), null));
        assertTrue(match.fitIntention(developerInShenzhen, null, null));
        assertTrue(match.fitIntention(null, test.getDynamicObject("jobclass"), null));
    }

    @Test
    void scoresAverageEachDimensionAndWeighUnsearchedOnesFull() {
        Map<String, List<SearchTargetDataResult>> fit = new HashMap<>();
        // Owner 2001 has two skill hits, averaged as (0.8 + 0.75) / 2 = 0.775 and rounded to 0.78
        // before weighting.
        fit.put("skill", Arrays.asList(hit(2001, 0.8f), hit(2001, 0.75f), hit(2002, 0.9f)));
        fit.put("experience", Collections.singletonList(hit(2002, 1f)));
        fit.put("language", Collections.emptyList());
        Map<Long, BigDecimal> scores = KnowledgeService.getInstance().calculateDimensionScore(fit);
        // 2001: 0.78 x 0.4 skill + 0 experience + 0 language (searched, no hit) + 1 x 0.2 major (not searched)
        assertEquals(0, new BigDecimal("0.512").compareTo(scores.get(2001L)));
        // For 2002: 0.9 x 0.4 skill + 1 x w experience + 0 language + 0.2 major = 0.86, which
        // gives an experience weight of 0.3.
        assertEquals(0, new BigDecimal("0.86").compareTo(scores.get(2002L)));
        // sortByScore lists owners by falling score, 0.86 before 0.512.
        assertEquals(Arrays.asList(2002L, 2001L), KnowledgeService.getInstance().sortByScore(scores));
        // A hit with no data has no owner; with experience removed and language empty, nothing is
        // left to score, so the map is empty.
        fit.put("skill", Collections.singletonList(new SearchTargetDataResult()));
        fit.remove("experience");
        assertTrue(KnowledgeService.getInstance().calculateDimensionScore(fit).isEmpty());
    }

    @Test
    void switchesAreOnOnlyForJsonTrue() {
        AiConfigHelper config = AiConfigHelper.getInstance();
        set("tsrbd_bizconfig", "data", "{\"personmatch\":true,\"positionmatch\":\"true\"}");
        // Only a JSON boolean true turns a switch on; the string "true" and a missing key both
        // read as off.
        assertTrue(config.getIfOpen("personmatch"));
        assertFalse(config.getIfOpen("positionmatch"));
        assertFalse(config.getIfOpen("havechance"));
        set("tsrbd_bizconfig", "data", "personmatch");
        assertFalse(config.getIfOpen("personmatch"));
        DataStore.get().delete("tsrbd_bizconfig", null);
        assertFalse(config.getIfOpen("personmatch"));
    }

    /**
     * Midnight in the system zone on the date that many years and months before today;
     * LocalDate.minusMonths moves to the last valid day of the month when needed.
     */
    private static Date ago(int years, int months) {
        return Date.from(LocalDate.now().minusYears(years).minusMonths(months).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Copies the resume's rows of the given entity, filtered on the stdrsm field, into a new
     * collection that a test can then change.
     */
    private static DynamicObjectCollection rows(String entity, long stdRsm) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.addAll(Arrays.asList(new HRBaseServiceHelper(entity).query("id", new QFilter[]{new QFilter("stdrsm", "=", stdRsm)})));
        return rows;
    }

    /**
     * Every hit carries the same data id 951; only the score and businessId, which is the owner as
     * a string, vary.
     */
    private static SearchTargetDataResult hit(long owner, float score) {
        SearchTargetDataResult hit = new SearchTargetDataResult();
        hit.setScore(score);
        Map<String, Object> data = new HashMap<>();
        data.put("businessId", String.valueOf(owner));
        data.put("id", 951L);
        hit.setData(data);
        return hit;
    }
}
