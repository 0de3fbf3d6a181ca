/*
 * Controls what the advert approval bill page shows after its data loads and which toolbar buttons
 * are visible. showPageViewAfterLoadData runs the tip helpers in a fixed order, and showPageBar
 * hides every button and then shows the set that matches billstatus and the form's status.
 * Page-cache keys (SHOW_POS_TIP, pageId plus "COUNT", cachePublicPageId) and rewritten custom show
 * parameters carry state across reloads, so one-time tips are not shown again.
 */
package kd.tsc.tsirm.business.domain.advert.service.state;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.advert.service.AdvertBusinessHelper;
import kd.tsc.tsirm.common.enums.advert.ChannelFieldEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 广告审批单页面的状态
 */
public class ApprovalBillPageViewState implements StateChangeAdvertPage {
    public static final String BAR_EDIT = "bar_edit";
    public static final String BAR_UNSUBMIT = "bar_unsubmit";
    public static final String BAR_VIEWFLOWCHART = "bar_viewflowchart";
    public static final String BAR_SAVE = "bar_save";
    public static final String BAR_SUBMIT = "bar_submit";
    public static final String BAR_DELETE = "bar_del";
    private static final String BAR_ABANDON = "abandon";
    private static final String SLOT_FLEX = "slotflex";
    private static final String SHOW_POS_TIP = "showPosTip";

    /**
     * 数据加载后控制页面显示及提示
     *
     * @param formView 表单视图
     */
    @Override
    public void showPageViewAfterLoadData(IFormView formView, OperationStatus operationStatus) {
        // Runs before the businessKey branch, so the wait-modify banner is decided on every load,
        // whichever way the page was opened.
        showPubWaitModifyTip(formView);
        // 从审批流程打开时带有 businessKey
        String approvalId = (String) formView.getFormShowParameter().getCustomParam("businessKey");
        // Opened with a businessKey, the audit-record and slot panels are hidden and the position
        // tip is shown on every load; otherwise the tip is shown only in EDIT status and only
        // once, with the "1" flag in the page cache blocking later loads.
        if (HRStringUtils.isNotEmpty(approvalId)) {
            formView.setVisible(Boolean.FALSE, "aduitrecordflex", SLOT_FLEX);
            showPosStatusTipWhenEdit(formView);
        } else {
            // 是否已经显示过提示，
            String showTip = formView.getPageCache().get(SHOW_POS_TIP);
            if (operationStatus.getValue() == OperationStatus.EDIT.getValue() && HRStringUtils.isEmpty(showTip)) {
                showPosStatusTipWhenEdit(formView);
                formView.getPageCache().put(SHOW_POS_TIP, "1");
            }
        }
        // Both calls run on every path, after the position tips have been decided.
        isAuditChangeInPage(formView);
        showAdvValidTime(formView);
    }

    /**
     * 按钮栏根据不同状态显示
     *
     * @param formView         表单视图
     * @param operationStatus 操作状态
     */
    @Override
    public void showPageBar(IFormView formView, OperationStatus operationStatus) {
        // Button visibility follows the show parameter's status, not the operationStatus argument.
        OperationStatus status = formView.getFormShowParameter().getStatus();
        String auditStatus = (String) formView.getModel().getValue("billstatus");
        // Every managed button is hidden first, so each case only lists what to reveal, and an
        // unmatched billstatus leaves them all hidden.
        formView.setVisible(Boolean.FALSE, BAR_EDIT, BAR_UNSUBMIT, BAR_SAVE, BAR_SUBMIT, BAR_VIEWFLOWCHART, BAR_DELETE, "refresh", BAR_ABANDON);
        // For example, "A" in VIEW shows edit, delete, flowchart and refresh, and in any other
        // status shows save, submit and flowchart; "G" in VIEW swaps delete for abandon.
        switch (auditStatus) {
            case "A":
                if (status.getValue() == OperationStatus.VIEW.getValue()) {
                    formView.setVisible(Boolean.TRUE, BAR_EDIT, BAR_DELETE, BAR_VIEWFLOWCHART, "refresh");
                } else {
                    formView.setVisible(Boolean.TRUE, BAR_SAVE, BAR_SUBMIT, BAR_VIEWFLOWCHART);
                }
                break;
            case "G":
                if (status.getValue() == OperationStatus.VIEW.getValue()) {
                    formView.setVisible(Boolean.TRUE, BAR_EDIT, BAR_VIEWFLOWCHART, "refresh", BAR_ABANDON);
                } else {
                    formView.setVisible(Boolean.TRUE, BAR_SAVE, BAR_SUBMIT);
                }
                break;
            // "B", "D", "C" and "E" ignore the form status and always show the same buttons.
            case "B":
                formView.setVisible(Boolean.TRUE, BAR_UNSUBMIT, BAR_VIEWFLOWCHART, "refresh");
                break;
            case "D":
                formView.setVisible(Boolean.TRUE, BAR_VIEWFLOWCHART, "refresh");
                break;
            case "C":
            case "E":
                formView.setVisible(Boolean.TRUE, BAR_VIEWFLOWCHART);
                break;
            default:
                break;
        }
    }

    /**
     * checkPositionAudit's left value false gives the closed/finished message; true with non-empty
     * text gives the paused message; true with empty text shows nothing.
     */
    private void showPosStatusTipWhenEdit(IFormView formView) {
        DynamicObject approval = formView.getModel().getDataEntity(true);
        Pair<Boolean, String> result = AdvertBusinessHelper.checkPositionAudit(approval);
        String msg = null;
        if (result.getLeft() && HRStringUtils.isNotEmpty(result.getRight())) {
            msg = ResManager.loadKDString("职位已暂停，请确认是否审批广告。", "ApprovalBillPageViewState_0", "tsc-tsirm-business", new Object[0]);
        } else if (!result.getLeft()) {
            msg = ResManager.loadKDString("职位已关闭/已完成，确定审批吗？", "ApprovalBillPageViewState_1", "tsc-tsirm-business", new Object[0]);
        }
        if (HRStringUtils.isNotEmpty(msg)) {
            formView.showTipNotification(msg);
        }
    }

    /**
     * 存在非自动发布关闭的渠道时，在发布子页显示有效期字段
     *
     * @param formView 表单视图
     */
    private void showAdvValidTime(IFormView formView) {
        // isShowRange turns true once any entry's channel is not auto publish-and-close; with an
        // empty or all-auto entry list it stays false and the dates are hidden.
        DynamicObjectCollection advSnaps = formView.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        boolean isShowRange = false;
        for (DynamicObject advSnap : advSnaps) {
            long channelId = advSnap.getLong("channel_id");
            if (ChannelFieldEnum.isAutoPubAndClose(channelId)) {
                continue;
            }
            isShowRange = true;
        }
        // The publish sub-view is found through the page id stored under cachePublicPageId, and
        // sendFormAction pushes its visibility change to the client.
        String publishViewId = formView.getPageCache().get("cachePublicPageId");
        IFormView publishView = formView.getView(publishViewId);
        publishView.setVisible(isShowRange, "startdate", "enddate");
        formView.sendFormAction(publishView);
    }

    // 广告单带有 from 参数时，仅首次显示一次成功提示
    private void isAuditChangeInPage(IFormView formView) {
        // The "from" parameter's value is itself the success text; it is shown only on
        // tsirm_advertbill, then removed and flagged per page id so reloads skip it.
        String customParam = (String) formView.getFormShowParameter().getCustomParam("from");
        String count = formView.getPageCache().get(formView.getPageId() + "COUNT");
        if (HRStringUtils.isNotEmpty(customParam) && formView.getEntityId().equals("tsirm_advertbill") && HRStringUtils.isBlank(count)) {
            formView.showSuccessNotification(customParam);
            formView.getFormShowParameter().getCustomParams().remove("from");
            formView.getPageCache().put(formView.getPageId() + "COUNT", "1");
        }
    }

    /**
     * 显示操作发布后的还需要修改标识
     *
     * @param formView 表单视图
     */
    private void showPubWaitModifyTip(IFormView formView) {
        // 展示已操作发布成功，需要重新编辑的标识
        String opPubWait = (String) formView.getFormShowParameter().getCustomParam("waitpubmodify");
        Boolean isShowTip = Boolean.FALSE;
        // The flag is reset to "0" and the show parameter re-cached, so the banner appears on the
        // first load after the "1" was set and stays hidden afterwards.
        if (HRStringUtils.equals(opPubWait, "1")) {
            isShowTip = Boolean.TRUE;
            formView.getFormShowParameter().setCustomParam("waitpubmodify", "0");
            formView.cacheFormShowParameter();
        }
        formView.setVisible(isShowTip, "tipsflex");
    }
}
