/*
 * Reads applicant resumes for the resume business object: the tsirm_rsm row, its delivery row
 * (tsirm_srrdelivery, referenced by the resume's delivery field) and the sub-page rows. The
 * sub-pages are the entities listed by ResumeMetadataService for tsirm_srrsm, type "3"; each of
 * their rows points at its resume through rsm. Also refreshes an application file from a resume:
 * values of the fields both entities declare, and the delivery record.
 */
package kd.tsc.tsirm.business.domain.rsm.common;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

public class RsmCommonService {

    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    private static final HRBaseServiceHelper DELIVERY_HELPER = new HRBaseServiceHelper("tsirm_srrdelivery");

    private RsmCommonService() {
    }

    /**
     * The resume with its delivery, without sub-page rows; null when the resume does not exist.
     */
    public static AppResumeBo getAppResumeBo(Long rsmId) {
        DynamicObject rsm = RSM_HELPER.queryOne(rsmId);
        if (rsm == null) {
            return null;
        }
        return new AppResumeBo(rsm, getDelivery(rsm));
    }

    /**
     * Copies onto the application file every field it shares with the resume, except the key,
     * the number and the audit fields, which belong to the file itself. Nothing is saved.
     */
    public static void updateAppFileByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        Set<String> ignoreKeys = Sets.newHashSet("id", "number", "creator", "createtime", "modifier", "modifytime");
        HRDynamicObjectUtils.copy(resumeBo.getRsm(), appFile, ignoreKeys);
    }

    /**
     * Points the application file at the resume's delivery record. Nothing is saved.
     */
    public static void updateAppFileDeliveryByAppResume(DynamicObject appFile, AppResumeBo resumeBo) {
        appFile.set("deliveryrec", getDelivery(resumeBo));
    }

    /**
     * Replaces every sub-page collection of the business object with the stored rows.
     */
    public static void loadAllListData(AppResumeBo resumeBo) {
        for (String page : ResumeMetadataService.getAllEntry("tsirm_srrsm", "3")) {
            resumeBo.setEntry(page, getRsmList(resumeBo, page));
        }
    }

    /**
     * The stored rows of one sub-page for the business object's resume.
     */
    public static DynamicObjectCollection getRsmList(AppResumeBo resumeBo, String page) {
        return getRsmList(resumeBo.getRsm().getLong("id"), page);
    }

    /**
     * The stored rows of one sub-page whose rsm is the given resume id.
     */
    public static DynamicObjectCollection getRsmList(long rsmId, String page) {
        DynamicObject[] rows = ServiceHelperCache.getHrBaseServiceHelper(page)
                .loadDynamicObjectArray(new QFilter[]{new QFilter("rsm", "=", rsmId)});
        DynamicObjectCollection collection = new DynamicObjectCollection();
        collection.addAll(Arrays.asList(rows));
        return collection;
    }

    /**
     * The delivery held by the business object, otherwise the one its resume references.
     */
    public static DynamicObject getDelivery(AppResumeBo resumeBo) {
        DynamicObject delivery = resumeBo.getDelivery();
        return delivery != null ? delivery : getDelivery(resumeBo.getRsm());
    }

    /**
     * Loads the delivery the resume references; null when there is none.
     */
    public static DynamicObject getDelivery(DynamicObject rsm) {
        if (rsm == null) {
            return null;
        }
        long deliveryId = rsm.getLong("delivery");
        return deliveryId == 0 ? null : DELIVERY_HELPER.queryOne(deliveryId);
    }
}
