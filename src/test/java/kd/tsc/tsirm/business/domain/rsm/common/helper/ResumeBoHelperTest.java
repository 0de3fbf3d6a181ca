/*
 * Exercises ResumeBoHelper against an in-memory store, with the resumes fixture loaded before each
 * test and user 7 as the request context. Each test builds or loads an AppResumeBo, which pairs a
 * resume row with its delivery row and a map of sub-page collections keyed by entity name. The
 * test passes that object through a save, batch rewrite, copy, link or upload call, then reads the
 * store back to check the outcome. Save tests call ThreadPools.awaitAll before asserting, since
 * part of a save may run on pools. Small helpers build rows from name/value pairs and query stored
 * sub-page rows by their rsm field.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.orm.store.DataStore;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

class ResumeBoHelperTest {

    @BeforeEach
    void load() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/rsm/resumes.json"));
        // User 7 becomes the current user; the copy test later expects this id as the creator of
        // the copied resume.
        RequestContext.create(7L);
    }

    @Test
    void saveStoresDeliveryFirstThenNumberedResumeFileSubPagesAndCvAttachments() {
        // Fields come in name/value pairs. This new resume points at standard resume 7 and
        // application file 5001, and the save is expected to fill that file with the name, number
        // and back-links.
        DynamicObject rsm = row("tsirm_rsm", "fullname", "Lucy", "stdrsm", 7L, "appfile", 5001L);
        DynamicObject delivery = row("tsirm_srrdelivery", "isfiledisplay", true, "applytime", "2024-06-01");
        AppResumeBo bo = new AppResumeBo(rsm, delivery);
        // Two job relations with different start dates. The 2019 one (company 502, position 602)
        // is newer, so it should supply the recent company and position and be stored ahead of the
        // 2015 one.
        bo.setEntry("tsirm_srrsmposorgrel", coll(
                row("tsirm_srrsmposorgrel", "postype", 1020L, "company", 501L, "startdate", "2015-01-01"),
                row("tsirm_srrsmposorgrel", "postype", 1010L, "company", 502L, "position", 602L, "startdate", "2019-01-01")));
        // The row flagged as highest education is the source for the resume's highest school,
        // education and specialty fields checked below.
        bo.setEntry("tsirm_srrsmeduexp", coll(row("tsirm_srrsmeduexp", "ishighestedu", true, "schoolname", 701L,
                "education", 802L, "specialtyname", "Math")));

        ResumeBoHelper.save(bo);
        // Part of the save may run on thread pools; waiting here lets the reads below see those
        // writes.
        ThreadPools.awaitAll();

        long rsmId = rsm.getLong("id");
        DynamicObject saved = ResumeBoHelper.getOne(rsmId);
        // A non-zero id on the caller's delivery object shows the delivery was stored and its id
        // written back, which the resume then references in its delivery field.
        assertNotEquals(0L, delivery.getLong("id"));
        assertEquals(delivery.getLong("id"), saved.getLong("delivery"));
        // The save assigns a generated number and a type to a new resume; these are the values
        // expected for this one.
        assertEquals("RSM000042", saved.getString("number"));
        assertEquals("A", saved.getString("type"));
        assertEquals(502L, saved.getLong("recentcompany"));
        assertEquals(602L, saved.getLong("recentposition"));
        assertEquals(701L, saved.getLong("highesteduschool"));
        assertEquals(802L, saved.getLong("highesteducation"));
        assertEquals("Math", saved.getString("highestspecialty"));
        // The linked application file is updated with the candidate's name, its own number and
        // links back to the new resume and its delivery.
        DynamicObject appFile = new HRBaseServiceHelper("tsirm_appfile").queryOne(5001L);
        assertEquals("Lucy", appFile.getString("fullname"));
        assertEquals("AF0001", appFile.getString("number"));
        assertEquals(rsmId, appFile.getLong("appres"));
        assertEquals(delivery.getLong("id"), appFile.getLong("deliveryrec"));
        // current job first: relations are stored newest first
        assertEquals(Arrays.asList(502L, 501L), longs(stored("tsirm_srrsmposorgrel", rsmId), "company"));
        // Attachments land on the new resume's attachment panel in the order cv then photo, which
        // the list comparison checks.
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_srrsm", rsmId, "attachmentpanelap");
        assertEquals(Arrays.asList("/tsirm/cv.pdf", "/tsirm/photo.png"),
                attachments.stream().map(a -> a.get("url")).collect(Collectors.toList()));
    }

    @Test
    void saveRewritesEverySubPageOfTheResumeOnly() {
        // Stored resume 9001 is loaded with every sub-page, then work experience is replaced by
        // one row and education by an empty collection.
        AppResumeBo bo = ResumeBoHelper.getAppResumeBo(9001L);
        ResumeBoHelper.loadAllListData(bo);
        bo.setEntry("tsirm_srrsmworkexp", coll(row("tsirm_srrsmworkexp", "unitname", "Delta")));
        bo.setEntry("tsirm_srrsmeduexp", new DynamicObjectCollection());

        ResumeBoHelper.save(bo);
        ThreadPools.awaitAll();

        // Work experience now holds only the new row, the untouched position relations keep row
        // 9201, and the emptied education page leaves nothing stored.
        assertEquals(Collections.singletonList("Delta"), stored("tsirm_srrsmworkexp", 9001L).stream()
                .map(r -> r.getString("unitname")).collect(Collectors.toList()));
        assertEquals(Collections.singletonList(9201L), longs(stored("tsirm_srrsmposorgrel", 9001L), "id"));
        assertTrue(stored("tsirm_srrsmeduexp", 9001L).isEmpty());
        // Work rows of resume 9002 are unchanged, and 9001 keeps its number and attachments, so
        // the rewrite stays within the sub-pages of the saved resume.
        assertEquals(Collections.singletonList(9102L), longs(stored("tsirm_srrsmworkexp", 9002L), "id"));
        assertEquals("RSM-9001", ResumeBoHelper.getOne(9001L).getString("number"));
        assertEquals(Arrays.asList("cv.pdf", "photo.png"), AttachmentServiceHelper
                .getAttachments("tsirm_srrsm", 9001L, "attachmentpanelap").stream().map(a -> a.get("name")).collect(Collectors.toList()));
    }

    @Test
    void saveWithoutDeliveryFileOrCvStoresTheResumeAlone() {
        // No delivery and no appfile are set, so the save has no delivery to store and no file to
        // update.
        DynamicObject rsm = row("tsirm_rsm", "fullname", "Kate", "stdrsm", 8L);
        AppResumeBo bo = new AppResumeBo(rsm, null);
        bo.setEntry("tsirm_srrsmworkexp", new DynamicObjectCollection());
        // A null resume and a bo with no resume must pass through these calls without throwing,
        // before the real save.
        ResumeBoHelper.saveOneRsm(null);
        ResumeBoHelper.handlerSubForm(new AppResumeBo(null, null));

        ResumeBoHelper.save(bo);
        ThreadPools.awaitAll();

        DynamicObject saved = ResumeBoHelper.getOne(rsm.getLong("id"));
        assertEquals("Kate", saved.getString("fullname"));
        // The delivery link stays 0, file 5001 keeps an empty name, no attachments appear and the
        // delivery entity is not written at all.
        assertEquals(0L, saved.getLong("delivery"));
        assertEquals("", new HRBaseServiceHelper("tsirm_appfile").queryOne(5001L).getString("fullname"));
        assertTrue(AttachmentServiceHelper.getAttachments("tsirm_srrsm", rsm.getLong("id"), "attachmentpanelap").isEmpty());
        assertFalse(DataStore.get().getChangedEntities().contains("tsirm_srrdelivery"));
    }

    @Test
    void batchRewriteReplacesOnlyTheNamedSubPagesOfTheGivenResumes() {
        AppResumeBo first = ResumeBoHelper.getAppResumeBo(9001L);
        // Each work row carries its resume id in rsm, which is how the stored rows are found again
        // below.
        first.setEntry("tsirm_srrsmworkexp", coll(row("tsirm_srrsmworkexp", "rsm", 9001L, "unitname", "W1")));
        AppResumeBo second = ResumeBoHelper.getAppResumeBo(9002L);
        second.setEntry("tsirm_srrsmworkexp", coll(row("tsirm_srrsmworkexp", "rsm", 9002L, "unitname", "W2"),
                row("tsirm_srrsmworkexp", "rsm", 9002L, "unitname", "W3")));
        second.setEntry("tsirm_srrsmposorgrel", new DynamicObjectCollection());
        // Only work experience is named, so pages not listed, such as the emptied relations of
        // 9002, fall outside the rewrite.
        String[] names = {"tsirm_srrsmworkexp"};

        // A list holding only a bo with no resume must leave the store unchanged.
        ResumeBoHelper.batchHandlerSubForm(Collections.singletonList(new AppResumeBo(null, null)), names);
        assertTrue(DataStore.get().getChangedEntities().isEmpty());
        // The empty bo in the list is passed over while both real resumes get their work pages
        // replaced: 9001 ends with W1, and 9002 with W2 then W3.
        ResumeBoHelper.batchHandlerSubForm(Arrays.asList(first, second, new AppResumeBo(null, null)), names);

        assertEquals(Collections.singletonList("W1"), texts(stored("tsirm_srrsmworkexp", 9001L), "unitname"));
        assertEquals(Arrays.asList("W2", "W3"), texts(stored("tsirm_srrsmworkexp", 9002L), "unitname"));
        // Relations of 9001 still hold row 9201, confirming that pages outside names are kept.
        assertEquals(Collections.singletonList(9201L), longs(stored("tsirm_srrsmposorgrel", 9001L), "id"));
    }

    @Test
    void linkingAFileHidesTheFileAreaOfItsOtherDeliveries() {
        AppResumeBo bo = ResumeBoHelper.getAppResumeBo(9002L);
        // Delivery 4002 belongs to resume 9002 (see the delivery test below). Linking file 5001
        // sets the resume's appfile and hides the file area of delivery 4001 while 4002 stays
        // visible.
        ResumeBoHelper.setDeliveryIsDisplayNew(5001L, bo);

        assertEquals(5001L, bo.getRsm().getLong("appfile"));
        HRBaseServiceHelper deliveries = new HRBaseServiceHelper("tsirm_srrdelivery");
        assertFalse(deliveries.queryOne(4001L).getBoolean("isfiledisplay"));
        assertTrue(deliveries.queryOne(4002L).getBoolean("isfiledisplay"));

        AppResumeBo unlinked = ResumeBoHelper.getAppResumeBo(9003L);
        // An id of 0 leaves appfile at 0 and hides the file area on the resume's own delivery in
        // memory, while stored delivery 4003 still reads visible.
        ResumeBoHelper.setDeliveryIsDisplayNew(0L, unlinked);
        assertEquals(0L, unlinked.getRsm().getLong("appfile"));
        assertFalse(unlinked.getDelivery().getBoolean("isfiledisplay"));
        assertTrue(deliveries.queryOne(4003L).getBoolean("isfiledisplay"));
    }

    @Test
    void copyGivesAnUnsavedResumeWithFreshIdsAndSubRowsOnTheNewResume() {
        AppResumeBo bo = ResumeBoHelper.getAppResumeBo(9001L);

        // copy only builds objects; the empty changed-entity set at the end shows nothing was
        // stored.
        AppResumeBo copy = ResumeBoHelper.copy(bo);

        DynamicObject rsm = copy.getRsm();
        long newId = rsm.getLong("id");
        // The copy gets a fresh id above the source's and keeps the name. It drops the file and
        // delivery links, takes user 7 as creator, and clears modifier and modify time.
        assertTrue(newId > 9001L);
        assertEquals("Li Lei", rsm.getString("fullname"));
        assertEquals(0L, rsm.getLong("appfile"));
        assertEquals(0L, rsm.getLong("delivery"));
        assertEquals(7L, rsm.getLong("creator"));
        assertEquals(0L, rsm.getLong("modifier"));
        assertNull(rsm.getDate("modifytime"));
        // The copied delivery gets a new id, and its apply time equals the copy's create time.
        assertNotEquals(4001L, copy.getDelivery().getLong("id"));
        assertEquals(rsm.getDate("createtime"), copy.getDelivery().getDate("applytime"));
        // Sub-rows are cloned with new ids and their rsm set to the copy's id; three sub-pages are
        // carried over.
        DynamicObject work = copy.getDyoCollMap().get("tsirm_srrsmworkexp").get(0);
        assertEquals("Acme", work.getString("unitname"));
        assertEquals(newId, work.getLong("rsm"));
        assertNotEquals(9101L, work.getLong("id"));
        assertEquals(3, copy.getDyoCollMap().size());
        assertTrue(DataStore.get().getChangedEntities().isEmpty());
    }

    @Test
    void resumePartsLoadFromTheStoreExceptThePageTheCallerKeeps() {
        AppResumeBo bo = ResumeBoHelper.getAppResumeBo(9001L);
        bo.setEntry("tsirm_srrsmworkexp", coll(row("tsirm_srrsmworkexp", "unitname", "Draft")));

        // The named page keeps the caller's draft row, while the other pages of 9001 are loaded
        // from the store.
        ResumeBoHelper.setResumeBoExp(bo, "tsirm_srrsmworkexp");

        assertEquals(Collections.singletonList("Draft"), texts(bo.getDyoCollMap().get("tsirm_srrsmworkexp"), "unitname"));
        assertEquals(Collections.singletonList(9201L), longs(bo.getDyoCollMap().get("tsirm_srrsmposorgrel"), "id"));
        assertEquals(Collections.singletonList(9301L), longs(bo.getDyoCollMap().get("tsirm_srrsmeduexp"), "id"));
        // getDelivery accepts either a bo or a plain resume row: resume 9001 maps to delivery
        // 4001, and 9002 to 4002.
        assertEquals(4001L, ResumeBoHelper.getDelivery(bo).getLong("id"));
        assertEquals(4002L, ResumeBoHelper.getDelivery(ResumeBoHelper.getOne(9002L)).getLong("id"));
    }

    @Test
    void resumesOfStandardResumesComeNewestApplicationFirst() {
        // Resumes of standard resume 7 come newest application first, 9002 before 9001. The second
        // query, over 7 and 8, returns only resumes that have a linked application file.
        assertEquals(Arrays.asList(9002L, 9001L), longs(Arrays.asList(ResumeBoHelper.getRsmByStdRsmIds(Arrays.asList(7L))), "id"));
        assertEquals(Arrays.asList(9001L, 9003L), longs(Arrays.asList(
                ResumeBoHelper.getAppFileNotNullOfRsmByStdRsmIds(Arrays.asList(7L, 8L))), "id"));
    }

    @Test
    void uploadReplacesTheResumeAttachmentsWithTheSourceOnes() {
        // Taking the time before the upload lets the last check confirm that the copied
        // attachments get a fresh modified time.
        long start = System.currentTimeMillis();
        // Uploading from source 78 leaves resume 9001 with no attachments, so the ones it had are
        // replaced rather than merged.
        ResumeBoHelper.uploadRsmAttachment("tsirm_empcv", 78L, "attachmentpanelap", 9001L);
        assertTrue(AttachmentServiceHelper.getAttachments("tsirm_srrsm", 9001L, "attachmentpanelap").isEmpty());

        // Source 77 then supplies the cv and photo files, in that order.
        ResumeBoHelper.uploadRsmAttachment("tsirm_empcv", 77L, "attachmentpanelap", 9001L);

        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tsirm_srrsm", 9001L, "attachmentpanelap");
        assertEquals(Arrays.asList("/tsirm/cv.pdf", "/tsirm/photo.png"),
                attachments.stream().map(a -> a.get("url")).collect(Collectors.toList()));
        assertTrue((Long) attachments.get(0).get("lastModified") >= start);
    }

    /**
     * Values alternate name and value: row(e, "a", 1, "b", 2) sets a=1 and b=2 on a new row of
     * entity e.
     */
    private static DynamicObject row(String entity, Object... values) {
        DynamicObject row = new DynamicObject(EntityMetadata.get(entity));
        for (int i = 0; i < values.length; i += 2) {
            row.set((String) values[i], values[i + 1]);
        }
        return row;
    }

    private static DynamicObjectCollection coll(DynamicObject... rows) {
        DynamicObjectCollection coll = new DynamicObjectCollection();
        coll.addAll(Arrays.asList(rows));
        return coll;
    }

    /**
     * Reads sub-page rows straight from the store by their rsm field, independent of the helper
     * under test.
     */
    private static List<DynamicObject> stored(String entity, long rsmId) {
        return DataStore.get().query(entity, new QFilter("rsm", "=", rsmId).toArray(), null);
    }

    /**
     * Keeps list order, so equality checks on the result also check the order of the rows.
     */
    private static List<Long> longs(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getLong(field)).collect(Collectors.toList());
    }

    private static List<String> texts(List<DynamicObject> rows, String field) {
        return rows.stream().map(r -> r.getString(field)).collect(Collectors.toList());
    }
}
