/*
 * Tests talent pool reservation on IReserveService, with the position fixture loaded, user 7 as
 * context, and business units BU1 and BU2 registered before each test. The resume helper collects
 * a standard resume and its education rows into the entity-to-rows map that reserveTalentPool
 * takes. The two read helpers then list the pools found in reservation records and in the resume's
 * talentpool field. The last test checks the message templates of TalentPoolMgtEnum.
 */
package kd.tsc.tsirm.business.domain.talentpool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.modal.IReserveService;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtEnum;

class TalentPoolTest {

    /**
     * JUnit 5 creates a new test instance per test by default, so each test starts with its own
     * service and its own two registered units.
     */
    private final IReserveService service = new IReserveService();

    @BeforeEach
    void loadData() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/position/data.json"));
        RequestContext.create(7L);
        service.addBuNumber("BU1");
        service.addBuNumber("BU2");
    }

    /**
     * Map keyed by entity name: tsirm_stdrsm rows are matched by id, and tsirm_stdeduexp rows by
     * their stdrsm field.
     */
    private static Map<String, DynamicObjectCollection> resume(long id) {
        Map<String, DynamicObjectCollection> resumes = new HashMap<>();
        for (String entity : new String[]{"tsirm_stdrsm", "tsirm_stdeduexp"}) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            rows.addAll(Arrays.asList(new HRBaseServiceHelper(entity).query("id",
                    new QFilter[]{new QFilter(entity.equals("tsirm_stdrsm") ? "id" : "stdrsm", "=", id)})));
            resumes.put(entity, rows);
        }
        return resumes;
    }

    private static List<Long> reservedPools(long stdRsmId) {
        return Arrays.stream(new HRBaseServiceHelper("tsirm_reservere").query("talentpool", new QFilter[]{new QFilter("stdrsm", "=", stdRsmId)}))
                .map(record -> record.getLong("talentpool")).collect(Collectors.toList());
    }

    private static List<Long> resumePools(long stdRsmId) {
        // Pool ids sit in fbasedataid of each talentpool entry on the resume.
        return new HRBaseServiceHelper("tsirm_stdrsm").queryOne(stdRsmId).getDynamicObjectCollection("talentpool").stream()
                .map(pool -> pool.getLong("fbasedataid")).collect(Collectors.toList());
    }

    @Test
    void rulesOfEveryBusinessUnitChooseThePoolsOnce() {
        // A null pool array lets the rules of both units choose. Resume 1001 ends in pools 2 and
        // 3, each recorded once.
        service.reserveTalentPool(resume(1001L), null);

        assertEquals(Arrays.asList(2L, 3L), reservedPools(1001L));
        DynamicObject[] records = new HRBaseServiceHelper("tsirm_reservere").query("id", null);
        for (DynamicObject record : records) {
            // Each record has user 7 as creator, modifier and reserver, ismerge "1", and a reserve
            // time equal to its create time.
            assertEquals(Arrays.asList(7L, 7L, 7L, "1"), Arrays.asList(record.getLong("creator"), record.getLong("modifier"),
                    record.getLong("reserveper"), record.getString("ismerge")));
            assertEquals(record.getDate("createtime"), record.getDate("reservetime"));
        }
        assertTrue(records[0].getLong("id") != records[1].getLong("id"));
        // The resume lists the same pools, and it is marked as modified by user 7, no earlier than
        // the records were created.
        DynamicObject stdRsm = new HRBaseServiceHelper("tsirm_stdrsm").queryOne(1001L);
        assertEquals(Arrays.asList(2L, 3L), resumePools(1001L));
        assertEquals(7L, stdRsm.getLong("modifier"));
        assertTrue(!stdRsm.getDate("modifytime").before(records[0].getDate("createtime")));
    }

    @Test
    void noRuleHitFallsBackToTheDefaultPool() {
        // An empty array leaves the rules in charge; resume 1002 matches none and goes to default
        // pool 1.
        service.reserveTalentPool(resume(1002L), new DynamicObject[0]);
        assertEquals(Collections.singletonList(1L), reservedPools(1002L));
        assertEquals(Collections.singletonList(1L), resumePools(1002L));
    }

    @Test
    void givenPoolsSkipTheRules() {
        // Passing pools skips the rules: resume 1001 goes only into the pool numbered 1010_S, id
        // 1.
        DynamicObject[] given = new HRBaseServiceHelper("tsirm_talentpool").query("id", new QFilter[]{new QFilter("number", "=", "1010_S")});
        service.reserveTalentPool(resume(1001L), given);
        assertEquals(Collections.singletonList(1L), reservedPools(1001L));
    }

    @Test
    void talentPoolTextsAreTemplatesWithoutCodes() {
        // Values are MessageFormat patterns with numbered slots and no codes. The enum yields 37
        // distinct texts, and TPM_0 has a null code.
        assertEquals("“张三”不属于“本科人才库”，请调整。", MessageFormat.format(TalentPoolMgtEnum.TPM_4.getValue(), "张三", "本科人才库"));
        assertEquals("“admin”把人才库“P”的保密等级从“低”调整为“高”", MessageFormat.format(TalentPoolMgtEnum.TPM_32.getValue(), "admin", "P", "低", "高"));
        assertEquals(37, Arrays.stream(TalentPoolMgtEnum.values()).map(TalentPoolMgtEnum::getValue).distinct().count());
        assertNull(TalentPoolMgtEnum.TPM_0.getCode());
    }
}
