/*
 * Tests of the advert and position page helpers on the position test data. They cover the field
 * and range checks and the tips they leave on a view, the show texts built from a position's
 * limits and bounds, and per-user channel history that falls back to the position category. They
 * also cover how the approval-bill state sets tips, panels, notifications and toolbar. Each test
 * reloads the data file and starts as user 7. The bill tests go through openBill, which stores the
 * publish sub-page id in the bill's page cache, where the tests look it up again.
 */
package kd.tsc.tsirm.business.domain.advert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.form.FieldTip;
import kd.bos.form.FormView;
import kd.bos.orm.store.DataFileLoader;
import kd.tsc.tsirm.business.domain.advert.service.AdvHisChannelHelper;
import kd.tsc.tsirm.business.domain.advert.service.state.ApprovalBillPageViewState;
import kd.tsc.tsirm.business.domain.advert.service.valid.FieldValidHelper;

class AdvertTest {

    /**
     * Every toolbar item the toolbar test checks. The test shows all of them first, so whatever
     * stays visible was left on by showPageBar.
     */
    private static final String[] BARS = {"bar_edit", "bar_unsubmit", "bar_save", "bar_submit", "bar_viewflowchart", "bar_del", "refresh", "abandon"};

    /**
     * Each test starts from the data file again, so values one test saves do not reach the next.
     * User 7 is the current user unless a test switches it.
     */
    @BeforeEach
    void loadData() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/position/data.json"));
        RequestContext.create(7L);
    }

    /** Opens the bill as the host does and its publish sub-page as the bill's plug-in does. */
    private static FormView openBill(long billId, OperationStatus status, Map<String, Object> params) {
        FormView host = new FormView("tsirm_advertbill");
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setFormId("tsirm_advertbill");
        parameter.setPkId(billId);
        parameter.setStatus(status);
        // Each entry of params becomes a custom parameter of the bill; the bill tests pass
        // waitpubmodify, from or businessKey this way.
        params.forEach(parameter::setCustomParam);
        host.showForm(parameter);
        // The host holds the shown page under the parameter's page id, which showForm fills in, so
        // the bill view is looked up by that id afterwards.
        FormView bill = (FormView) host.getView(parameter.getPageId());
        BaseShowParameter publish = new BaseShowParameter();
        publish.setFormId("tsirm_advertpublish");
        bill.showForm(publish);
        // The publish page id goes into the bill's page cache under cachePublicPageId, the same
        // key the bill tests read to reach the sub-page.
        bill.getPageCache().put("cachePublicPageId", publish.getPageId());
        return bill;
    }

    /**
     * Renders each field tip as level:field:message, plus the delete rule's action and fields when
     * it has one, e.g. Warning:name:值不能为空。:isChange[name]. A clearing tip renders with a null
     * message.
     */
    private static List<String> tips(FormView view) {
        return view.getFieldTips().stream().map(tip -> tip.getLevel() + ":" + tip.getFieldKey() + ":" + tip.getMsg()
                + (tip.getDeleteRule() == null ? "" : ":" + tip.getDeleteRule().getAction() + tip.getDeleteRule().getFields()))
                .collect(Collectors.toList());
    }

    /**
     * With an empty name and a zero recruit number, each check leaves an Info tip for its field
     * and then a Warning whose rule is isChange on that field, so four tips in all.
     */
    @Test
    void fieldChecksClearThenWarn() {
        FormView view = new FormView("tsirm_position");
        FieldValidHelper helper = new FieldValidHelper(view);
        helper.validField("name");
        helper.validFieldNumber("recruitnum");
        assertEquals(Arrays.asList("Info:name:null", "Warning:name:值不能为空。:isChange[name]",
                "Info:recruitnum:null", "Warning:recruitnum:值必须大于0。:isChange[recruitnum]"), tips(view));
        // The first tip, the Info that clears the field, counts as a success.
        assertTrue(view.getFieldTips().get(0).isSuccess());

        // Clearing the list lets the second round be judged on its own. With a name and two
        // wanted, only the Info for name is left, so a passing validFieldNumber leaves no tip at
        // all.
        view.getFieldTips().clear();
        view.getModel().setValue("name", "Java");
        view.getModel().setValue("recruitnum", 2);
        helper.validField("name");
        helper.validFieldNumber("recruitnum");
        assertEquals(Collections.singletonList("Info:name:null"), tips(view));
    }

    @Test
    void rangeChecksWarnOnlyWhenTheLowerBoundReachesTheUpper() {
        FormView view = new FormView("tsirm_position");
        FieldValidHelper helper = new FieldValidHelper(view);
        // The first field acts as the lower bound. 8000 against 5000 and 6000 against 6000 each
        // leave the Info, Info, Warning block. 0 against 9000 and 5000 against 8000 leave nothing,
        // so the expected list is the block twice.
        long[][] ranges = {{8000, 5000}, {0, 9000}, {5000, 8000}, {6000, 6000}};
        for (long[] range : ranges) {
            view.getModel().setValue("salaryup", range[0]);
            view.getModel().setValue("salarydown", range[1]);
            helper.validRangeField("salaryup", "salarydown", "salarydown", "范围有误");
        }
        List<String> oneWarning = Arrays.asList("Info:salaryup:null", "Info:salarydown:null", "Warning:salarydown:范围有误:isChange[salaryup, salarydown]");
        assertEquals(Arrays.asList(oneWarning, oneWarning).stream().flatMap(List::stream).collect(Collectors.toList()), tips(view));

        FormView publish = new FormView("tsirm_advertpublish");
        FieldValidHelper dates = new FieldValidHelper(publish);
        publish.getModel().setValue("startdate", "2026-05-02");
        // With only a start date set, the check passes.
        assertTrue(dates.validRangeDate("startdate", "enddate", true, "开始日期晚于结束日期"));
        publish.getModel().setValue("enddate", "2026-05-02");
        // Equal start and end pass as well, and neither passing call leaves a tip.
        assertTrue(dates.validRangeDate("startdate", "enddate", true, "开始日期晚于结束日期"));
        assertTrue(publish.getFieldTips().isEmpty());
        publish.getModel().setValue("enddate", "2026-05-01");
        assertFalse(dates.validRangeDate("startdate", "enddate", false, "开始日期晚于结束日期"));
        // A start one day after the end fails, and its Warning comes third, after two other tips,
        // with an isChange rule on both date fields.
        assertEquals("Warning:enddate:开始日期晚于结束日期:isChange[startdate, enddate]", tips(publish).get(2));
    }

    @Test
    void showTextsFollowTheLimitsAndBounds() {
        FormView view = new FormView("tsirm_position");
        FieldValidHelper helper = new FieldValidHelper(view);
        List<String> texts = new java.util.ArrayList<>();
        // Each row is the limit flag for all four fields, then the lower and upper bound. Salaries
        // are the bounds times 1000, and the recruit number is the lower bound.
        Object[][] cases = {{false, 0L, 0L}, {false, 3L, 0L}, {false, 0L, 5L}, {false, 3L, 5L}, {true, 3L, 5L}};
        for (Object[] c : cases) {
            view.getModel().setValue("isworkexplimit", c[0]);
            view.getModel().setValue("workexpdown", c[1]);
            view.getModel().setValue("workexpup", c[2]);
            view.getModel().setValue("issalarynego", c[0]);
            view.getModel().setValue("salarydown", (Long) c[1] * 1000);
            view.getModel().setValue("salaryup", (Long) c[2] * 1000);
            view.getModel().setValue("isrecnumlimit", c[0]);
            view.getModel().setValue("recruitnum", c[1]);
            view.getModel().setValue("isedulimit", c[0]);
            // The texts traced: no bounds give empty texts but a recruit number of 0, a lower
            // bound alone gives 以上, an upper alone 以下, both give a ~ range, and a set flag gives
            // 不限, 面议 or 若干.
            texts.add(helper.getWorkexpShowText() + "|" + helper.getSalaryShowText() + "|" + helper.getRecruitNumShowText() + "|" + helper.getEducationShowText());
            // Education is set only after the first row's texts are read, so the first row's
            // education text is empty and every later row shows that education.
            view.getModel().setValue("education", 51L);
        }
        assertEquals(Arrays.asList("||0|", "3年以上|3000以上|3|本科", "5年以下|5000以下|0|本科", "3~5年|3000~5000|3|本科", "不限|面议|若干|不限"), texts);
    }

    @Test
    void channelHistoryIsKeptPerUserWithTheCategoryAsFallback() {
        // Before any put, the category has no history for the user and none of its own.
        assertNull(AdvHisChannelHelper.getHisChannelByUser("CAT-TEST"));
        assertNull(AdvHisChannelHelper.getHisChannelByPosCategory("CAT-TEST"));
        AdvHisChannelHelper.putHisChannel("CAT-TEST", Arrays.asList(1010L, 3001L));
        RequestContext.create(8L);
        // User 8 has put nothing, yet sees user 7's list: a user without history falls back to
        // what the category last got.
        assertEquals(Arrays.asList(1010L, 3001L), AdvHisChannelHelper.getHisChannelByUser("CAT-TEST"));
        AdvHisChannelHelper.putHisChannel("CAT-TEST", Collections.singletonList(1020L));

        RequestContext.create(7L);
        // User 8's later put does not touch user 7's own list.
        assertEquals(Arrays.asList(1010L, 3001L), AdvHisChannelHelper.getHisChannelByUser("CAT-TEST"));
        AdvHisChannelHelper.removeHisSelect("CAT-TEST");
        // Once user 7's own choice is removed, the category's history shows, and it now holds user
        // 8's list.
        assertEquals(Collections.singletonList(1020L), AdvHisChannelHelper.getHisChannelByUser("CAT-TEST"));
        RequestContext.create(8L);
        AdvHisChannelHelper.removeHisSelect("CAT-TEST");
        // Removing a user's own choice leaves the category history as it was.
        assertEquals(Collections.singletonList(1020L), AdvHisChannelHelper.getHisChannelByPosCategory("CAT-TEST"));
    }

    @Test
    void editedBillShowsItsTipsOnce() {
        // The bill is opened for editing with waitpubmodify 1 and a from text that comes back as
        // the success notification.
        FormView bill = openBill(2401L, OperationStatus.EDIT, Map.of("waitpubmodify", "1", "from", "广告已提交"));
        FormView publish = (FormView) bill.getView(bill.getPageCache().get("cachePublicPageId"));
        ApprovalBillPageViewState state = new ApprovalBillPageViewState();
        state.showPageViewAfterLoadData(bill, OperationStatus.EDIT);
        assertTrue(bill.getVisible("tipsflex"));
        // The first load shows tipsflex, sets waitpubmodify back to 0, shows both publish dates
        // and sends the publish page as the only sent view.
        assertEquals("0", bill.getCachedCustomParams().get("waitpubmodify"));
        assertTrue(publish.getVisible("startdate") && publish.getVisible("enddate"));
        assertEquals(Collections.singletonList(publish), bill.getSentViews());

        // On a second load tipsflex is hidden, and the tip and success notifications are not
        // repeated: each list still holds one entry.
        state.showPageViewAfterLoadData(bill, OperationStatus.EDIT);
        assertFalse(bill.getVisible("tipsflex"));
        assertEquals(Collections.singletonList("职位已暂停，请确认是否审批广告。"), bill.getTipNotifications());
        assertEquals(Collections.singletonList("广告已提交"), bill.getSuccessNotifications());
        // The audit-record panel's visibility is never set on this path, so it reads as null
        // rather than false.
        assertNull(bill.getVisible("aduitrecordflex"));
    }

    @Test
    void billFromTheApprovalFlowHidesAuditPanelsAndTipsEveryLoad() {
        // A businessKey parameter marks a bill opened from the approval flow, here in view status.
        FormView bill = openBill(2402L, OperationStatus.VIEW, Map.of("businessKey", "2402"));
        FormView publish = (FormView) bill.getView(bill.getPageCache().get("cachePublicPageId"));
        ApprovalBillPageViewState state = new ApprovalBillPageViewState();
        state.showPageViewAfterLoadData(bill, OperationStatus.VIEW);
        state.showPageViewAfterLoadData(bill, OperationStatus.VIEW);
        assertFalse(bill.getVisible("tipsflex"));
        assertFalse(bill.getVisible("aduitrecordflex") || bill.getVisible("slotflex"));
        // Unlike the edited bill, the tip is given on each of the two loads, while tipsflex and
        // the audit and slot panels stay hidden.
        assertEquals(Collections.nCopies(2, "职位已关闭/已完成，确定审批吗？"), bill.getTipNotifications());
        // Both publish date fields are hidden for this bill.
        assertFalse(publish.getVisible("startdate") || publish.getVisible("enddate"));
    }

    @Test
    void toolbarFollowsBillStatusAndTheFormsStatus() {
        // Each row holds a bill status, the status the bill is opened in, and the bars expected to
        // stay visible, in BARS order. The status X hides every bar.
        Object[][] cases = {
                {"A", OperationStatus.VIEW, "bar_edit,bar_viewflowchart,bar_del,refresh"},
                {"A", OperationStatus.EDIT, "bar_save,bar_submit,bar_viewflowchart"},
                {"G", OperationStatus.VIEW, "bar_edit,bar_viewflowchart,refresh,abandon"},
                {"G", OperationStatus.EDIT, "bar_save,bar_submit"},
                {"B", OperationStatus.EDIT, "bar_unsubmit,bar_viewflowchart,refresh"},
                {"D", OperationStatus.VIEW, "bar_viewflowchart,refresh"},
                {"C", OperationStatus.VIEW, "bar_viewflowchart"},
                {"E", OperationStatus.EDIT, "bar_viewflowchart"},
                {"X", OperationStatus.VIEW, ""}};
        for (Object[] c : cases) {
            // A fresh bill per case keeps one case's visibility from leaking into the next.
            FormView bill = openBill(2401L, (OperationStatus) c[1], Map.of());
            bill.getModel().setValue("billstatus", c[0]);
            bill.setVisible(true, BARS);
            // ADDNEW is passed in every case, yet VIEW and EDIT rows of one bill status expect
            // different bars, so the bars follow the status the bill was opened in.
            new ApprovalBillPageViewState().showPageBar(bill, OperationStatus.ADDNEW);
            String shown = Arrays.stream(BARS).filter(bill::getVisible).collect(Collectors.joining(","));
            assertEquals(c[2], shown, "billstatus " + c[0] + " " + c[1]);
        }
    }
}
