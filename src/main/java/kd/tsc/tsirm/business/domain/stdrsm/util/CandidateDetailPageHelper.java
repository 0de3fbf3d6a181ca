/*
 * Fills the candidate detail form and its recipient grid from standard-resume data, and keeps the
 * cached recipient list in step when a row is deleted. setHeaderInfo copies the resume onto the
 * form and uses getCompany and getRecentPosition to look up tsirm_stdposorgrel rows.
 * setRecipientInfo and refreshStdRsmCache both work on the recipient list: the first fills the
 * entryentity grid, and the second rewrites the "recipients" page cache.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage;
import kd.tsc.tsirm.common.util.talentpool.ViewUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.business.domain.rsm.service.ResumeAnalysisHelper;

/**
 * 候选人详情页面的辅助工具类。
 * 
 */
public class CandidateDetailPageHelper {
    /**
     * Column keys in the same order as the values in each row that setRecipientInfo builds: photo
     * URL, id, name.
     */
    private static final String[] fields = {"picturefield", "id", "name"};


    /**
     * 设置候选人详情页面基本信息
     * @param formView 页面
     * @param stdRsmId 简历Id
     */
    public static void setHeaderInfo(IFormView formView, Long stdRsmId) {
        Image photo = (Image) formView.getControl("photo");
        DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        DynamicObject cvDy = StdRsmServiceHelper.getCVDy(stdRsmId);
        DynamicObject dataEntity = formView.getModel().getDataEntity();
        HRDynamicObjectUtils.copy(stdRsmDy, dataEntity);
        // workingyears is read as a string and must parse as an int before getWorkYearShow turns
        // it into display text.
        dataEntity.set("workexp", ResumeAnalysisHelper.getWorkYearShow(Integer.parseInt(stdRsmDy.getString("workingyears"))));
        DynamicObject education = stdRsmDy.getDynamicObject("highesteducation");
        dataEntity.set("highestedu", education == null ? "" : education.getString("name"));

        // The default picture is set first and is replaced only when a CV exists and its photo
        // value is non-null, so a missing CV or photo keeps the default.
        photo.setUrl("/images/pc/emotion/default_person_82_82.png");
        Optional.ofNullable(cvDy).ifPresent(cv -> {
            dataEntity.set("employeenum", cvDy.getString("employeenum"));
            String photoUrl = cv.getString("photo");
            Optional.ofNullable(photoUrl).ifPresent(url -> photo.setUrl(HRImageUrlUtil.getImageFullUrl(photoUrl)));
        });

        // The source version id, not stdRsmId, is the value that getCompany and getRecentPosition
        // filter stdrsm by.
        long sourceVid = stdRsmDy.getLong("sourcevid");
        dataEntity.set("company", getCompany(sourceVid));
        dataEntity.set("recentposition", getRecentPosition(sourceVid));

        formView.setVisible(false, "labelap3", "applypositionflex", "applyposition");
    }

    /**
     * Returns the company name from a tsirm_stdposorgrel row whose stdrsm equals the argument and
     * whose postype is 1010, or an empty string when no row or no company is found; it adds no
     * isprimary condition.
     */
    public static String getCompany(Long stdRsmId) {
        HRBaseServiceHelper stdposorgrelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdposorgrel");
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and(new QFilter("postype", "=", 1010L));
        DynamicObject stdposorgrel = stdposorgrelHelper.loadDynamicObject(filter);
        if (stdposorgrel != null) {
            DynamicObject company = stdposorgrel.getDynamicObject("company");
            return company == null ? "" : company.getString("name");
        }
        return "";
    }

    /**
     * Same lookup as getCompany with the extra condition isprimary = true, and it returns the
     * linked position's name instead.
     */
    public static String getRecentPosition(Long stdRsmId) {
        HRBaseServiceHelper stdposorgrelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdposorgrel");
        QFilter filter = new QFilter("stdrsm", "=", stdRsmId);
        filter.and(new QFilter("postype", "=", 1010L));
        filter.and(new QFilter("isprimary", "=", true));
        DynamicObject stdposorgrel = stdposorgrelHelper.loadDynamicObject(filter);
        if (stdposorgrel != null) {
            DynamicObject position = stdposorgrel.getDynamicObject("position");
            return position == null ? "" : position.getString("name");
        }
        return "";
    }


    /**
     * 设置收件人列表
     *
     * @param recipientList 收件人列表
     * @param model 上下文
     *
     */
    public static void setRecipientInfo(List<Recipient> recipientList, AbstractFormDataModel model) {
        TableValueSetter tableValueSetter = new TableValueSetter();
        Arrays.stream(fields).forEach(tableValueSetter::addField);
        recipientList.forEach(re ->
                tableValueSetter.addRow(new Object[]{
                        HRImageUrlUtil.getImageFullUrl(re.getPhoto()),
                        re.getId(),
                        re.getName()
                }));
        model.batchCreateNewEntryRow("entryentity", tableValueSetter);
    }


    /**
     * 刷新简历页面缓存
     *
     * @param view 视图
     * @param deleteRowIndex  删除的行索引
     *
     */
    public static int refreshStdRsmCache(final IFormView view, final int deleteRowIndex) {
		ViewUtils.setDataChangedFieldInPageCache(view.getPageCache(), "candidate");
        String recipientJson = view.getPageCache().get("recipients");
        final JSONArray jsonArray = JSON.parseArray(recipientJson);
        // deleteRowIndex must be a valid index into the cached JSON array, which is stored back
        // with its new size; e.g. 3 recipients minus index 1 leaves 2, and "2" is cached and
        // returned.
        jsonArray.remove(deleteRowIndex);
        view.getPageCache().put("recipients", jsonArray.toJSONString());
        view.getPageCache().put("recipientsSize", String.valueOf(jsonArray.size()));
        // The ISendMessage is read Base64-serialized from the parent view's page cache, so the
        // parent must have stored it under isendmessage.
        final ISendMessage sendMessage = SerializationUtils.deSerializeFromBase64(view.getParentView().getPageCache().get("isendmessage"));
        sendMessage.updateVariable(view);
        return jsonArray.size();
    }

    /**
     * Throwing here keeps the utility class from being instantiated, even by reflection.
     */
    private CandidateDetailPageHelper() {
        throw new IllegalStateException("Utility class");
    }
    /**
     * 通过标准简历获取企业经历
     * @param stdSourceVidList 标准简历Id列表
     * @return 企业经历
     */
    public static DynamicObject[] getStdPosOrgRel(List<Long> stdSourceVidList) {
        // A null or empty id list returns an empty array without querying.
        if (CollectionUtils.isEmpty(stdSourceVidList)) {
            return new DynamicObject[0];
        }
        final HRBaseServiceHelper stdPosOrgRelHelper = ServiceHelperCache.getHrBaseServiceHelper("tsirm_stdposorgrel");
        // Loads the rows for all given ids in one query, limited to postype 1010 and to rows whose
        // isprimary matches "1".
        final QFilter stdSourceVidFilter = new QFilter("stdrsm", "in", stdSourceVidList);
        stdSourceVidFilter.and(new QFilter("postype", "=", 1010L));
        stdSourceVidFilter.and(new QFilter("isprimary", "=", "1"));

        return stdPosOrgRelHelper.loadDynamicObjectArray(new QFilter[]{stdSourceVidFilter});
    }

}
