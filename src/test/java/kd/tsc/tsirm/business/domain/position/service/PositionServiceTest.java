/*
 * Tests position copying, the manage sub-page, default recruitment processes, manage records and
 * rules, edit locks and AI portraits, across PositionManageService, PositionBaseInfoCopyService,
 * PositionLockService and PosPortraitHelper. Before each test the position data file is reloaded
 * and a request context for user 1 is created. The cache keys of positions 2001 and 2002 are also
 * removed, because the app cache is static and outlives a test. Child pages open into a container
 * of a FormView and are found again through the parent's page cache under the child's form id.
 * Portrait saves and commits run on thread pools, so tests call ThreadPools.awaitAll before
 * reading stored labels.
 */
package kd.tsc.tsirm.business.domain.position.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.sdk.tsc.common.vo.BizResult;
import kd.tsc.tsirm.business.domain.position.service.enums.PosPortraitOperateEnum;

class PositionServiceTest {

    /**
     * The "tsc" app cache used by the lock and portrait code; tests put and read its keys
     * directly.
     */
    private static final IHRAppCache CACHE = HRAppCache.get("tsc");

    private final PositionManageService manageService = PositionManageService.getInstance();

    @BeforeEach
    void loadData() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/position/data.json"));
        RequestContext.create(1L);
        // Lock, portrait and portrait-status keys are kept per position id; left in place, a value
        // put by one test would change the result of another.
        for (long id : new long[]{2001, 2002}) {
            CACHE.remove("[tscposition11]" + id);
            CACHE.remove("portrait_id_" + id);
            CACHE.remove("portrait_status_" + id);
        }
    }

    /**
     * Multi-select base data rows hold the referenced id in fbasedataid; this returns those ids in
     * row order.
     */
    private static List<Long> ids(DynamicObject row, String field) {
        return row.getDynamicObjectCollection(field).stream().map(r -> r.getLong("fbasedataid")).collect(Collectors.toList());
    }

    /**
     * Opening stores the child's page id in the parent's page cache under the form id, which is
     * then used to fetch the child view.
     */
    private static IFormView openManagePage(FormView parent, Map<String, Object> params) {
        PositionManageService.getInstance().openPositionManagePage("tsirm_positionmanage", "manageflex", parent, params);
        return parent.getView(parent.getPageCache().get("tsirm_positionmanage"));
    }

    @Test
    void copyFillsNewPositionAndItsManagePage() {
        FormView parent = new FormView("tsirm_position");
        // copyId names the source position; noNeedProps lists fields to skip, and an unknown name
        // such as nosuchfield is tolerated.
        parent.getFormShowParameter().setCustomParam("copyId", "2001");
        parent.getModel().setValue("number", "P-NEW");
        new PositionBaseInfoCopyService() {
            @Override
            public List<String> noNeedProps() {
                return Arrays.asList("number", "nosuchfield");
            }
        }.copy(parent, parent.getModel());

        DynamicObject position = parent.getModel().getDataEntity();
        assertEquals("Java developer", position.getLocaleString("name").get("en_US"));
        // A skipped field ends up null rather than keeping the P-NEW the form held; the copy also
        // sets status B, sets the creator to the context user and clears vid.
        assertNull(position.get("number"));
        assertEquals("B", position.getString("positionstatus"));
        assertEquals(1L, position.getLong("creator"));
        assertEquals(1, position.getInt("positionpriority"));
        assertNull(position.get("vid"));
        // Multi-select fields are copied as id lists and single base data fields as ids.
        assertEquals(Arrays.asList(21L, 22L), ids(position, "workaddrs"));
        assertEquals(Collections.singletonList(11L), ids(position, "adminorgsdpt"));
        assertEquals(Arrays.asList(10L, 31L, 41L, 42L), Arrays.asList(position.getLong("joborg"), position.getLong("jobclass"),
                position.getLong("lowjobgrade"), position.getLong("highjobgrade")));
        assertEquals(Arrays.asList(51L, 25000L, 3), Arrays.asList(position.getLong("education"), position.getLong("salaryup"), position.getInt("workexpdown")));
        assertEquals("负责后端开发", position.getString("posrespon"));

        IFormView manage = openManagePage(parent, Collections.singletonMap("copyId", "2001"));
        // The manage page opens inside the manageflex container, in add-new status.
        assertEquals(ShowType.InContainer, parent.getShownForms().get(0).getOpenStyle().getShowType());
        assertEquals("manageflex", parent.getShownForms().get(0).getOpenStyle().getTargetKey());
        assertEquals(OperationStatus.ADDNEW, manage.getFormShowParameter().getStatus());
        // copyManage takes principals 7 and 1 and process 81 from the source's manage record.
        new PositionBaseInfoCopyService().copyManage(manage, manage.getModel());
        assertEquals(Arrays.asList(7L, 1L), ids(manage.getModel().getDataEntity(), "posprin"));
        assertEquals(81L, manage.getModel().getDataEntity().getLong("recruproc"));

        // Without params there is no copyId, and copyManage leaves the principals empty.
        IFormView blank = openManagePage(parent, null);
        new PositionBaseInfoCopyService().copyManage(blank, blank.getModel());
        assertTrue(ids(blank.getModel().getDataEntity(), "posprin").isEmpty());
    }

    @Test
    void copyWithoutJobOrgKeepsTheFormsJobFields() {
        FormView parent = new FormView("tsirm_position");
        parent.getFormShowParameter().setCustomParam("copyId", "2002");
        // When the source has no job org, the job class already on the form stays 31, while other
        // fields such as isrecnumlimit are still copied.
        parent.getModel().setValue("jobclass", 31L);
        new PositionBaseInfoCopyService().copy(parent, parent.getModel());
        assertEquals(31L, parent.getModel().getDataEntity().getLong("jobclass"));
        assertTrue(parent.getModel().getDataEntity().getBoolean("isrecnumlimit"));
    }

    @Test
    void defaultRecruitmentProcessFollowsTheParentsCategoryAndScene() {
        FormView parent = new FormView("tsirm_position");
        parent.getModel().setValue("reccategory", 61L);
        parent.getModel().setValue("recruscene", 71L);
        // The page opens in edit status on manage record 2102, whose position, 2002, getPositionId
        // reads back from the child.
        manageService.openPositionManagePage("tsirm_positionmanage", "manageflex", parent,
                BillOperationStatus.EDIT, OperationStatus.EDIT, 2102L, new HashMap<>());
        IFormView child = parent.getView(parent.getPageCache().get("tsirm_positionmanage"));
        assertEquals(2002L, manageService.getPositionId(child));
        assertEquals(Arrays.asList(OperationStatus.EDIT, BillOperationStatus.EDIT), Arrays.asList(child.getFormShowParameter().getStatus(),
                ((BaseShowParameter) child.getFormShowParameter()).getBillStatus()));

        // Category 61 with scene 71 matches the single process 81, which is set on the child, and
        // the child is listed among the parent's sent views.
        manageService.setDefaultRecCategory(parent);
        assertEquals(81L, child.getModel().getDataEntity().getLong("recruproc"));
        assertEquals(Collections.singletonList(child), parent.getSentViews());

        // Two processes match the campus category: none is chosen.
        parent.getModel().setValue("reccategory", 62L);
        manageService.setDefaultRecCategory(parent);
        assertNull(child.getModel().getValue("recruproc"));

        // No category: the child keeps its process.
        child.getModel().setValue("recruproc", 83L);
        parent.getModel().setValue("reccategory", null);
        // A category id of 0 counts as no category, so the child's process is left unchanged.
        manageService.recCategoryChanged(0L, 71L, child, parent.getModel());
        assertEquals(83L, child.getModel().getDataEntity().getLong("recruproc"));
    }

    @Test
    void savingManageRecordsSwitchesRulesAndLinksPositions() {
        HRBaseServiceHelper manage = new HRBaseServiceHelper("tsirm_positionmanage");
        HRBaseServiceHelper rules = new HRBaseServiceHelper("tsirm_positionrule");
        // Saving both manage records switches the rules' enable flags; the rule rows read back as
        // 1, 0, 0 in query order.
        manageService.savePositionManage(new DynamicObject[]{manage.queryOne(2101L), manage.queryOne(2102L)});
        assertEquals(Arrays.asList("1", "0", "0"), Arrays.stream(rules.query("enable", null))
                .map(rule -> rule.getString("enable")).collect(Collectors.toList()));

        HRBaseServiceHelper positions = new HRBaseServiceHelper("tsirm_position");
        // With no manage record for 2003 the manageinfo link is 0; after a record is saved, the
        // same call links its new id.
        manageService.setPositionManageToPosition(2003L);
        assertEquals(0L, positions.queryOne(2003L).getLong("manageinfo"));
        DynamicObject record = manage.generateEmptyDynamicObject();
        record.set("position", 2003L);
        long newId = PositionManageService.savePositionManageInfo(new DynamicObject[]{record})[0].getLong("id");
        manageService.setPositionManageToPosition(2003L);
        assertEquals(newId, positions.queryOne(2003L).getLong("manageinfo"));
    }

    @Test
    void principalsFindAndDeleteManageRecords() {
        HRBaseServiceHelper manage = new HRBaseServiceHelper("tsirm_positionmanage");
        // User 7 is a principal only of record 2101, user 1 of both; an unknown user gets an empty
        // list.
        assertEquals(Collections.singletonList(2101L), manageService.getManageInfoIdByCurrentUser(7L));
        assertEquals(Arrays.asList(2101L, 2102L), manageService.getManageInfoIdByCurrentUser(1L));
        assertTrue(manageService.getManageInfoIdByCurrentUser(99L).isEmpty());

        // A null array and an empty id list delete nothing, and both records remain.
        manageService.deletePositionManages(null);
        manageService.deletePositionManageByPositionIds(Collections.emptyList());
        assertEquals(2, manage.query("id", null).length);
        // deletePositionManages takes position rows and removes the manage record of position
        // 2001; deleting by ids then removes the one for 2002.
        manageService.deletePositionManages(new DynamicObject[]{new HRBaseServiceHelper("tsirm_position").queryOne(2001L)});
        assertNull(manage.queryOne(2101L));
        manageService.deletePositionManageByPositionIds(Collections.singletonList(2002L));
        assertEquals(0, manage.query("id", null).length);
    }

    @Test
    void lockHoldsUntilItsInvalidTime() {
        PositionLockService locks = PositionLockService.getInstance();
        // A lock is a JSON entry holding invalidTime in epoch milliseconds, under [tscposition11]
        // followed by the position id; 2001 expires a minute from now, 2002 expired a second ago.
        CACHE.put("[tscposition11]2001", JSON.toJSONString(Collections.singletonMap("invalidTime", System.currentTimeMillis() + 60000)), 600);
        CACHE.put("[tscposition11]2002", JSON.toJSONString(Collections.singletonMap("invalidTime", System.currentTimeMillis() - 1000)), 600);
        assertTrue(locks.positionTokenIsExist(2001L));
        // An expired entry reads as absent and is removed from the cache; an empty entry also
        // reads as absent.
        assertFalse(locks.positionTokenIsExist(2002L));
        assertNull(CACHE.get("[tscposition11]2002", String.class));
        CACHE.put("[tscposition11]2002", "", 600);
        assertFalse(locks.positionTokenIsExist(2002L));

        // releaseLock removes the entry even before its invalid time.
        locks.releaseLock(2001L);
        assertFalse(locks.positionTokenIsExist(2001L));
    }

    private static List<String> storedLabels(long positionId) {
        // Labels stored for a position, sorted so that the comparison does not depend on row
        // order.
        return Arrays.stream(new HRBaseServiceHelper("tsirm_positionailabl").query("label", new QFilter[]{new QFilter("position", "=", positionId)}))
                .map(label -> label.getString("label")).sorted().collect(Collectors.toList());
    }

    @Test
    void portraitIsBuiltCachedAndPushed() {
        PosPortraitHelper portraits = new PosPortraitHelper();
        // The portrait button builds a portrait from the requirement text, returns it as JSON with
        // a skill list and caches it under portrait_id_2001; the stored labels stay the C++ from
        // the data file until a save.
        BizResult<?> built = portraits.operate(2001L, "{\"anoposrequirement\":{\"zh_CN\":\"五年以上 Java 经验\"}}", PosPortraitOperateEnum.POS_PORTRAIT_BTN);
        assertEquals(Collections.singletonList("Java"), JSON.parseObject((String) built.getData()).getJSONArray("skill"));
        assertEquals(built.getData(), CACHE.get("portrait_id_2001", String.class));
        assertEquals(Collections.singletonList("C++"), storedLabels(2001L));

        // While the status key reads edit, SAVE is refused with code -10 and the stored labels
        // stay as they were.
        CACHE.put("portrait_status_2001", "edit", 600);
        BizResult<?> refused = portraits.operate(2001L, null, PosPortraitOperateEnum.SAVE);
        assertEquals(Arrays.asList(false, -10, "please save portrait first"), Arrays.asList(refused.isSuccess(), refused.getCode(), refused.getMessage()));
        assertEquals(Collections.singletonList("C++"), storedLabels(2001L));

        CACHE.remove("portrait_status_2001");
        // With the status cleared, SAVE succeeds; the stored labels change to Java once the thread
        // pools have been awaited.
        assertTrue(portraits.operate(2001L, null, PosPortraitOperateEnum.SAVE).isSuccess());
        ThreadPools.awaitAll();
        assertEquals(Collections.singletonList("Java"), storedLabels(2001L));

        Map<Long, String> raw = Collections.singletonMap(2002L, "五年以上 Java 经验");
        // COMMIT takes raw requirement text per position id, stores the parsed labels and caches
        // the portrait for 2002.
        assertTrue(portraits.operates(raw, PosPortraitOperateEnum.COMMIT).isSuccess());
        ThreadPools.awaitAll();
        assertEquals(Collections.singletonList("Java"), storedLabels(2002L));
        assertTrue(CACHE.get("portrait_id_2002", String.class).contains("Java"));
    }

    @Test
    void portraitStatusComesFromCacheOrStoredLabels() {
        PosPortraitHelper portraits = new PosPortraitHelper();
        // A null id and position 2002 both give code -20.
        assertEquals(-20, portraits.getPortraitStatus(null).getCode());
        assertEquals(-20, portraits.getPortraitStatus(2002L).getCode());
        // The cache was cleared before the test, so the success with code 20 comes from the stored
        // C++ label, which is then cached as portrait JSON.
        BizResult<?> have = portraits.getPortraitStatus(2001L);
        assertEquals(Arrays.asList(true, 20), Arrays.asList(have.isSuccess(), have.getCode()));
        assertEquals("{\"skill\":[\"C++\"]}", CACHE.get("portrait_id_2001", String.class));
    }
}
