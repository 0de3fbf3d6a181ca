/*
 * Shows warning tips on fields of the form's data entity and builds display texts for recruiting
 * fields. Each check first clears earlier tips on its fields by showing a successful Info tip,
 * then, if the value fails, shows a Warning backCard tip carrying a DeleteRule with action
 * isChange on those fields. The view and its model are captured at construction, so an instance
 * serves one form. The show-text getters read the current entity and return localized words or
 * formatted numbers.
 */
package kd.tsc.tsirm.business.domain.advert.service.valid;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FieldTip;
import kd.bos.form.IFormView;
import kd.bos.form.fieldtip.DeleteRule;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.tsc.tsirm.common.util.CommonUtils;

/**
 * 字段校验及显示文本
 */
public class FieldValidHelper {
    // 国际化资源编码前缀
    private static final String MODULE = FieldValidHelper.class.getName();

    private IFormView formView;
    /**
     * Taken once from the view, so validations read whatever entity that model holds at call time.
     */
    private IDataModel dataModel;

    public FieldValidHelper(IFormView formView) {
        this.formView = formView;
        this.dataModel = formView.getModel();
    }

    /**
     * 如果为空，则加上提示
     *
     * @param field 字段标识
     */
    public void validField(String field) {
        // The clearing tip is shown even when the field has a value, so a filled field loses an
        // earlier empty-value warning.
        FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
        fieldTip.setSuccess(true);
        // 先清除提示
        formView.showFieldTip(fieldTip);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Collections.singletonList(field));
        // 无值提示
        DynamicObject dyo = dataModel.getDataEntity();
        Object fieldValue = dyo.get(field);
        // Emptiness is judged by HRObjectUtils.isEmpty, and the warning text comes from
        // CommonValidate.getValueNull.
        if (HRObjectUtils.isEmpty(fieldValue)) {
            FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field, CommonValidate.getValueNull());
            newTip.setDeleteRule(deleteRule);
            formView.showFieldTip(newTip);
        }
    }

    /**
     * 如果小于1，则加上提示
     *
     * @param field 字段标识
     */
    public void validFieldNumber(String field) {
        DynamicObject dyo = dataModel.getDataEntity();
        // getInt gives 0 for an unset field, so a blank field gets the warning; a positive value
        // returns without clearing any earlier tip.
        Integer fieldValue = dyo.getInt(field);
        // 给值为0，负数时加提示
        if (fieldValue <= 0) {
            FieldTip fieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, field, null);
            fieldTip.setSuccess(true);
            // 清除提示
            formView.showFieldTip(fieldTip);
            DeleteRule deleteRule = new DeleteRule();
            deleteRule.setAction("isChange");
            deleteRule.setFields(Collections.singletonList(field));
            FieldTip newTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, field, CommonValidate.getValue0());
            newTip.setDeleteRule(deleteRule);
            formView.showFieldTip(newTip);
        }
    }

    /**
     * 范围校验
     *
     * @param rangeUpField   区间上限
     * @param rangeDownField 区间下限
     * @param propertyName   错误信息提示字段
     * @param description    错误信息
     */
    public void validRangeField(String rangeUpField, String rangeDownField, String propertyName, String description) {
        DynamicObject positionDynObj = dataModel.getDataEntity();
        long rangeUp = positionDynObj.getLong(rangeUpField);
        long rangeDown = positionDynObj.getLong(rangeDownField);
        // For example, up 8000 and down 5000 returns silently; up 5000 and down 8000, or equal
        // values, shows the tip; up 0 always returns, whatever the lower bound.
        if (rangeDown < rangeUp || (rangeUp == 0)) {
            return;
        }
        // The tip lands on propertyName, which can differ from both range fields, while the
        // clearing and delete rule cover the two range fields.
        DeleteRule deleteRule = clearRangeTip(rangeUpField, rangeDownField);
        // 区间上限有值，并且区间下限不小于区间上限
        FieldTip salaryRangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, propertyName, description);
        salaryRangeTip.setDeleteRule(deleteRule);
        formView.showFieldTip(salaryRangeTip);
    }

    /**
     * Returns false only when both dates are set and CommonUtils.dateAfter reports start after
     * end; a missing date passes. tipIsStart picks which field shows the warning.
     */
    public boolean validRangeDate(String startField, String endField, boolean tipIsStart, String description) {
        DynamicObject dynObj = dataModel.getDataEntity();
        Date start = dynObj.getDate(startField);
        Date end = dynObj.getDate(endField);
        // 开始日期不能晚于结束日期
        FieldTip rangeTip = null;
        boolean pass = true;
        String targetField;
        if (tipIsStart) {
            targetField = startField;
        } else {
            targetField = endField;
        }
        if (start != null && end != null) {
            if (CommonUtils.dateAfter(start, end)) {
                rangeTip = new FieldTip(FieldTip.FieldTipsLevel.Warning, FieldTip.FieldTipsTypes.backCard, targetField, description);
                pass = false;
            }
        }
        // Tips are cleared only when the check fails, so a passing range does not remove an
        // earlier warning here.
        if (null != rangeTip) {
            DeleteRule deleteRule = clearRangeTip(startField, endField);
            rangeTip.setDeleteRule(deleteRule);
            formView.showFieldTip(rangeTip);
        }
        return pass;
    }

    /**
     * Shows successful Info tips on both fields to drop earlier warnings, and returns one isChange
     * rule naming both fields for the new warning.
     */
    private DeleteRule clearRangeTip(String rangeUpField, String rangeDownField) {
        FieldTip upFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeUpField, null);
        FieldTip downFieldTip = new FieldTip(FieldTip.FieldTipsLevel.Info, FieldTip.FieldTipsTypes.others, rangeDownField, null);
        upFieldTip.setSuccess(true);
        downFieldTip.setSuccess(true);
        formView.showFieldTip(upFieldTip);
        formView.showFieldTip(downFieldTip);
        DeleteRule deleteRule = new DeleteRule();
        deleteRule.setAction("isChange");
        deleteRule.setFields(Arrays.asList(rangeUpField, rangeDownField));
        return deleteRule;
    }

    /**
     * 获取招聘人数字段显示
     */
    public String getRecruitNumShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        // 如果限制,直接显示若干
        Boolean isRecnumLimit = dataEntity.getBoolean("isrecnumlimit");
        // A true isrecnumlimit returns the localized "若干" text; otherwise recruitnum is printed,
        // e.g. 3 gives "3".
        if (isRecnumLimit) {
            return ResManager.loadKDString("若干", MODULE + "_0", "tsc-tsirm-business", new Object[0]);
        }
        Integer recruitNum = dataEntity.getInt("recruitnum");
        return String.valueOf(recruitNum);
    }

    /**
     * 获取学历字段显示
     */
    public String getEducationShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        // 如果不限学历,直接显示不限
        boolean isEduLimit = dataEntity.getBoolean("isedulimit");
        if (isEduLimit) {
            return ResManager.loadKDString("不限", MODULE + "_1", "tsc-tsirm-business", new Object[0]);
        } else {
            DynamicObject education = dataEntity.getDynamicObject("education");
            // With no education selected the text is empty rather than null.
            return Objects.isNull(education) ? "" : education.getString("name");
        }
    }

    /**
     * 获取工作年限字段显示
     */
    public String getWorkexpShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Integer workexpDown = dataEntity.getInt("workexpdown");
        Integer workexpUp = dataEntity.getInt("workexpup");
        // 如果不限年限,直接显示不限
        Boolean isWorkexpLimit = dataEntity.getBoolean("isworkexplimit");
        String result = "";
        // For example, down 3 and up 0 gives "3年以上", down 0 and up 5 gives "5年以下", 3 and 5 formats
        // to "3~5年", and both 0 gives "".
        if (isWorkexpLimit) {
            result = ResManager.loadKDString("不限", MODULE + "_2", "tsc-tsirm-business", new Object[0]);
        } else if ((workexpDown > 0) && (workexpUp == 0)) {
            String msg = ResManager.loadKDString("年以上", MODULE + "_3", "tsc-tsirm-business", new Object[0]);
            result = workexpDown + msg;
        } else if ((workexpUp > 0) && (workexpDown == 0)) {
            String msg = ResManager.loadKDString("年以下", MODULE + "_4", "tsc-tsirm-business", new Object[0]);
            result = workexpUp + msg;
        } else if ((workexpDown > 0) && (workexpUp > 0)) {
            result = ResManager.loadKDString("{0}~{1}年", "FieldValidHelper_10", "tsc-tsirm-business", new Object[]{workexpDown, workexpUp});
        }
        return result;
    }

    /**
     * 工资显示字段
     */
    public String getSalaryShowText() {
        DynamicObject dataEntity = dataModel.getDataEntity(true);
        Long salaryDown = dataEntity.getLong("salarydown");
        Long salaryUp = dataEntity.getLong("salaryup");
        // 如果面议,直接显示面议
        Boolean isSalaryNego = dataEntity.getBoolean("issalarynego");
        String result = "";
        // Negotiable wins; otherwise down 8000 and up 0 gives "8000以上", down 0 and up 9000 gives
        // "9000以下", and two positive bounds give "8000~9000". Two zeros return "".
        if (isSalaryNego) {
            result = ResManager.loadKDString("面议", MODULE + "_5", "tsc-tsirm-business", new Object[0]);
        } else if ((salaryDown > 0) && (salaryUp == 0)) {
            String msg = ResManager.loadKDString("以上", MODULE + "_6", "tsc-tsirm-business", new Object[0]);
            result = salaryDown + msg;
        } else if ((salaryDown == 0) && (salaryUp > 0)) {
            String msg = ResManager.loadKDString("以下", MODULE + "_7", "tsc-tsirm-business", new Object[0]);
            result = salaryUp + msg;
        } else if ((salaryDown > 0) && (salaryUp > 0)) {
            result = salaryDown + "~" + salaryUp;
        }
        return result;
    }
}
