/*
 * Tests how ExtHRPIPersonService reads person data from the HR records in the resumes data file,
 * and how PersonAttachmentService turns it into resume entries grouped by entity name. Each test
 * first reloads the file and creates a request context for user 7. Person 100 has work, project,
 * language, skill and reward records. Person 200 has no previous-work rows but one education row,
 * and its attachment map holds five empty lists.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.store.DataFileLoader;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsirm.business.application.external.ExtHRPIPersonService;

class PersonAttachmentServiceTest {

    @BeforeEach
    void load() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/rsm/resumes.json"));
        RequestContext.create(7L);
    }

    @Test
    void personHeaderDataComesFromTheHrRecords() {
        // Base info is a map of fields per person id and is null for an unknown id; the primary
        // relation map gives its company as company_id.
        assertEquals("Zhang San", ExtHRPIPersonService.getPersonBaseInfo(100L).get("name"));
        Map<String, Object> relation = ExtHRPIPersonService.getPrimaryEmpposorgrel(100L);
        assertEquals(111L, relation.get("id"));
        assertEquals(501L, relation.get("company_id"));
        assertNull(ExtHRPIPersonService.getPersonBaseInfo(999L));
    }

    @Test
    void personSubRecordsAreListedPerEntityAndEducationByItsEntityNumber() {
        // An entity with no rows gives an empty list, not null; education is read by its own
        // method, with the fields education_id and specialtyname.
        List<Map<String, Object>> works = ExtHRPIPersonService.listPersonAttachs(200L, "hrpi_preworkexp");
        assertTrue(works.isEmpty());
        List<Map<String, Object>> edu = ExtHRPIPersonService.getPersonEduExp(200L);
        assertEquals(1, edu.size());
        assertEquals("Law", edu.get(0).get("specialtyname"));
        assertEquals(802L, edu.get(0).get("education_id"));
    }

    @Test
    void cvEntriesAreBuiltSortedWithDatesAndLengths() throws Exception {
        // The second argument is the resume id, which shows up as the rsm field of the work
        // entries.
        Map<String, List<DynamicObject>> map = PersonAttachmentService.getInstance().getPersonAttachmentFromHRPI(100L, 77L);

        // work: the row without dates first, then newest start; dates win over tenure; until now ends 2999-12-31
        List<DynamicObject> works = map.get("tsirm_empcvworkexp");
        // Gamma has no dates and comes first; the others follow newest start first, and index
        // numbers the entries 0, 1, 2 in that order.
        assertEquals(Arrays.asList("Gamma", "Acme", "Beta"), names(works, "unitname"));
        assertEquals(Arrays.asList(0, 1, 2), works.stream().map(w -> w.getInt("index")).collect(Collectors.toList()));
        // Without dates, the length of 30 comes from the stored tenure; with dates, the length is
        // counted in whole months.
        assertEquals(30, works.get(0).getInt("lengthofwork"));
        assertNull(works.get(0).getDate("startdate"));
        // ChronoUnit.MONTHS counts whole months, so a start on 1 August 2020 gives the months
        // completed up to today.
        long sinceAug2020 = ChronoUnit.MONTHS.between(LocalDate.of(2020, 8, 1), LocalDate.now());
        assertEquals(sinceAug2020, works.get(1).getInt("lengthofwork"));
        assertTrue(works.get(1).getBoolean("isuntilnow"));
        // The until-now job gets the end date 2999-12-31 and its flag set, while its length still
        // stops at today.
        assertEquals("2999-12-31", HRDateTimeUtils.format(works.get(1).getDate("enddate"), "yyyy-MM-dd"));
        // Beta's 30 months come from its dates, which end on 2020-07-01; its trade comes from the
        // record and rsm from the call.
        assertEquals(30, works.get(2).getInt("lengthofwork"));
        assertEquals("2020-07-01", HRDateTimeUtils.format(works.get(2).getDate("enddate"), "yyyy-MM-dd"));
        assertEquals(901L, works.get(2).getLong("trade"));
        assertEquals(77L, works.get(2).getLong("rsm"));
        assertEquals(1L, works.get(2).getLong("creator"));

        // projects: days and months units when the dates are incomplete
        List<DynamicObject> projects = map.get("tsirm_empcvproexp");
        assertEquals(Arrays.asList("Billing", "Portal", "Search"), names(projects, "name"));
        // Search has no end date and keeps a null one; which unit a duration is counted in depends
        // on which dates are present.
        assertEquals(Arrays.asList(2, 2, 8), projects.stream().map(p -> p.getInt("projectduration")).collect(Collectors.toList()));
        assertNull(projects.get(2).getDate("enddate"));

        // Language entries keep their language ids in this order, 912 before 911.
        assertEquals(Arrays.asList(912L, 911L), map.get("tsirm_empcvlangskill").stream().map(l -> l.getLong("language")).collect(Collectors.toList()));
        List<DynamicObject> skills = map.get("tsirm_empcvproskl");
        assertEquals(Arrays.asList("Go", "Java"), names(skills, "name"));
        // Go stores a zero duration and Java 36; the reward record keeps its date and its type id.
        assertEquals(0, BigDecimal.ZERO.compareTo(skills.get(0).getBigDecimal("duration")));
        assertEquals(0, new BigDecimal(36).compareTo(skills.get(1).getBigDecimal("duration")));
        DynamicObject record = map.get("tsirm_empcvperrprecord").get(0);
        assertEquals("2022-12-01", HRDateTimeUtils.format(record.getDate("rewarddate"), "yyyy-MM-dd"));
        assertEquals(931L, record.getLong("type"));
    }

    @Test
    void aPersonWithoutRecordsGivesEmptyLists() {
        Map<String, List<DynamicObject>> map = PersonAttachmentService.getInstance().getPersonAttachmentFromHRPI(200L, 78L);
        // All five entity keys are present even with no rows, so each list can be read without a
        // null check.
        assertEquals(5, map.size());
        assertTrue(map.values().stream().allMatch(List::isEmpty));
    }

    private static List<String> names(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }
}
