/*
 * Assembles, saves and copies applicant resume business objects: a resume row, its delivery row,
 * an optional application file and sub-page collections keyed by entity name. The save path runs
 * delivery first, then copies delivery and summary fields onto the resume, numbers and stores the
 * resume, syncs the application file and finally replaces all sub-page rows. Sub-page data is
 * always rewritten by deleting every row that points at the resume and inserting the current
 * collections. The copy path clones every row with fresh ids and audit fields and points cloned
 * sub-page rows at the new resume id, without saving anything.
 */
package kd.tsc.tsirm.business.domain.rsm.common.helper;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.rsm.common.RsmCommonService;
import kd.tsc.tsirm.business.domain.rsm.common.mhelper.RsmAppFileHelper;
import kd.tsc.tsirm.business.domain.rsm.common.mservice.AppFileMService;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeExpSortHelper;
import kd.tsc.tsirm.business.domain.rsm.service.ResumeUtilsHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.business.domain.rsmmetadata.service.ResumeMetadataService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.business.domain.rsm.entity.AppResumeBo;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 简历业务对象封装帮助类
 */
public class ResumeBoHelper {

    /**
     * Used only to record failures of the background attachment upload, which are swallowed there.
     */
    private static final Log LOGGER = LogFactory.getLog(ResumeBoHelper.class);
    /**
     * Shared service helper bound to the tsirm_rsm entity; other entity names are passed to it
     * explicitly for queries, empty objects and saves.
     */
    private static final HRBaseServiceHelper RSM_HELPER = new HRBaseServiceHelper("tsirm_rsm");

    /**
     * Static helper only, so the constructor is private.
     */
    private ResumeBoHelper(){

    }


    public static AppResumeBo getAppResumeBo(Long rsmId) {
        return RsmCommonService.getAppResumeBo(rsmId);
    }


    /**
     * 保存时是否显示简历文件
     */
   public static void setDeliveryIsDisplayNew(long appFileId, AppResumeBo resumeBo) {
       DynamicObject appFile = null;
       // The lookup is skipped for id 0, so appFile stays null and the else branch runs.
       if (appFileId != 0){
           appFile = RsmAppFileHelper.queryOneById(appFileId, "id,name,number,deliveryrec,isbinddelyrec");
       }
       if (appFileId !=0 && !HRObjectUtils.isEmpty (appFile)) {
           resumeBo.getRsm().set("appfile", appFile.get("id"));
           // 查询关联该附件的所有简历，隐藏其投递信息的附件区（isfiledisplay）
           DynamicObject delivery = resumeBo.getDelivery();
           // A missing delivery stops the method after appfile is already set on the resume, so no
           // delivery rows are hidden.
           if (delivery == null){
                return;
           }
           QFilter appFileQFilter = new QFilter("appfile","=",appFileId);
           DynamicObject[] rsmArr = ResumeUtilsHelper.getServiceHelper("tsirm_rsm").query("id,appfile,delivery", new QFilter[]{appFileQFilter});
           List<Long> deliveryIdList = Lists.newArrayListWithExpectedSize(rsmArr.length);
           for (DynamicObject dy : rsmArr) {
               DynamicObject deliveryDy = dy.getDynamicObject("delivery");
               // Resumes without a delivery are skipped, so the id list can be shorter than the
               // query result.
               if (deliveryDy != null) {
                   deliveryIdList.add(deliveryDy.getLong("id"));
               }
           }
           // 隐藏投递信息文件
           if (deliveryIdList == null || deliveryIdList.isEmpty()) {
               return;
           }
           HRBaseServiceHelper serviceHelper = ResumeUtilsHelper.getServiceHelper("tsirm_srrdelivery");
           QFilter idQFilter = new QFilter("id", "in", deliveryIdList);
           DynamicObject[] deliveryDyArr = serviceHelper.query("id,isfiledisplay", new QFilter[]{idQFilter});
           for (DynamicObject deliveryDy : deliveryDyArr) {
               deliveryDy.set("isfiledisplay", Boolean.FALSE);
           }
           serviceHelper.update(deliveryDyArr);
       } else {
           // 简历编辑字段为空时清除简历文件
           ResumeBoHelper.setDeliveryDisplayFalse(resumeBo);
           resumeBo.getRsm().set("appfile", null);
       }
   }

    /**
     * Only changes the in-memory delivery; the caller's later save persists it. Does nothing when
     * there is no delivery.
     */
    public static void setDeliveryDisplayFalse(AppResumeBo resumeBo) {
        DynamicObject deliveryDy = resumeBo.getDelivery();
        if (null != deliveryDy) {
            deliveryDy.set("isfiledisplay", Boolean.FALSE);
        }
    }


    /**
     * Order matters: the delivery is stored first, then beforeSaveOpRsm copies its id and the
     * derived experience and education summary onto the resume so they go out in the same resume
     * save. The app file and sub-page rows are handled after, once the resume has been saved.
     */
    public static void save(AppResumeBo resumeBo) {

        DynamicObject rsm = resumeBo.getRsm();

        DynamicObject delivery = resumeBo.getDelivery();
        if (delivery != null) {
            RSM_HELPER.saveOne(delivery);
        }
        beforeSaveOpRsm(resumeBo);
        saveOneRsm(rsm);

        handlerAppFile(resumeBo);
        handlerSubForm(resumeBo);
    }

    /**
     * 简历保存
     */
    public static void handlerSubForm(AppResumeBo resumeBo) {

        DynamicObject rsm = resumeBo.getRsm();
        if (null == rsm) {
            return;
        }

        String[] subPages = ResumeMetadataService.getAllEntry("tsirm_srrsm","3").toArray(new String[0]);
        for (String pagekey : subPages){
            ServiceHelperCache.getHrBaseServiceHelper(pagekey).deleteByFilter(
                    new QFilter[]{new QFilter("rsm","=",rsm.getLong("id"))});
        }

        for (DynamicObjectCollection coll : resumeBo.getDyoCollMap().values()) {
            if (coll == null || coll.isEmpty()) {
                continue;
            }
            List<DynamicObject> collect = new ArrayList<>(coll);
            collect.forEach(dynamicObject -> dynamicObject.set("rsm",rsm.getLong("id")));
            // The target entity is taken from the first element's type, so each collection must
            // hold rows of one entity.
            String entityName = coll.get(0).getDataEntityType().getName();
            if("tsirm_srrsmposorgrel".equals(entityName)){
              RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), collect, entityName);
            }
            ServiceHelperCache.getHrBaseServiceHelper(entityName).save(collect.toArray(new DynamicObject[0]));
        }
    }


    /**
     * 批量简历保存
     */
    public static void batchHandlerSubForm(List<AppResumeBo> resumeBoList,String[] rsmEntryName) {
        resumeBoList = resumeBoList.stream()
                .filter(resumeBo -> resumeBo.getRsm() != null)
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(resumeBoList)) {
            return;
        }
        //批量删除简历子页面数据
        List<Long> rsmIdList = resumeBoList.stream().map(bo -> bo.getRsm().getLong("id")).collect(Collectors.toList());

        // Only the caller-supplied entry names are cleared, unlike the single version which reads
        // the list from metadata.
        for (String key : rsmEntryName){
            ServiceHelperCache.getHrBaseServiceHelper(key).deleteByFilter(
                    new QFilter[]{new QFilter("rsm","in",rsmIdList)});
        }

        Map<String, List<DynamicObject>> map = new HashMap<>();
        if (CollectionUtils.isEmpty(resumeBoList)) {
            return;
        }
        //循环处理单个简历业务对象
        resumeBoList.forEach(resumeBo -> {
            Collection<DynamicObjectCollection> values = resumeBo.getDyoCollMap().values();
            if (values.isEmpty()) {
                return;
            }
            DynamicObject rsm = resumeBo.getRsm();
            values.forEach(coll -> {
                if (CollectionUtils.isEmpty(coll)) {
                    return;
                }
                List<DynamicObject> collect = new ArrayList<>(coll);
                String entityName = coll.get(0).getDataEntityType().getName();
                // Rows of the same entity from different resumes accumulate in one list so each
                // entity is saved in a single call.
                List<DynamicObject> entryList = map.get(entityName);
                if (CollectionUtils.isEmpty(entryList)) {
                    entryList = new ArrayList<>();
                }
               // For position and organization relations the list returned by getAllExpSortList is
               // stored instead of the raw collection.
               if("tsirm_srrsmposorgrel".equals(entityName)){
                   List<DynamicObject> allExpSortList = RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), collect, entityName);
                   entryList.addAll(allExpSortList);
               } else {
                   entryList.addAll(collect);
               }
                map.put(entityName, entryList);

            });
        });

        //批量保存数据
        map.forEach((entryName, entryList) -> {
            RSM_HELPER.save(entryList.toArray(new DynamicObject[0]));

        });
    }



    /**
     * Copies the delivery id onto both delivery and delivery_id, then derives summary fields from
     * the sub-page collections. Only tsirm_srrsmposorgrel and tsirm_srrsmeduexp collections affect
     * the resume; other collections are ignored here.
     */
    public static void beforeSaveOpRsm(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        DynamicObject delivery = resumeBo.getDelivery();
        if (null != delivery) {
            rsm.set("delivery", delivery.getLong("id"));
            rsm.set("delivery_id", delivery.getLong("id"));
        }

        for (DynamicObjectCollection coll : resumeBo.getDyoCollMap().values()) {
            if (ObjectUtils.isNotEmpty(coll)) {
                final DynamicObject recentPosOrgRelDy;
                List<DynamicObject> entryList = new ArrayList<>(coll);
                String entityName = coll.get(0).getDataEntityType().getName();
                if("tsirm_srrsmposorgrel".equals(entityName)) {
                    // The first relation whose postype id equals 1010 is preferred; when none
                    // matches, the same filter is run on the list from getAllExpSortList, and when
                    // that also finds none, null is passed on.
                    List<DynamicObject> filterResult = entryList.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("postype").getLong("id")==1010L).collect(Collectors.toList());
                    if(CollectionUtils.isEmpty(filterResult)){
                        List<DynamicObject> allExpSortList = RsmCommonHelper.getAllExpSortList(rsm.getLong("id"), entryList, entityName);
                        filterResult = allExpSortList.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("postype").getLong("id")==1010L).collect(Collectors.toList());
                    }
                    recentPosOrgRelDy = ObjectUtils.isEmpty(filterResult)? null :filterResult.get(0);
                    ResumeExpSortHelper.setRecentPosOrgRelInfo(recentPosOrgRelDy, rsm);
                } else if("tsirm_srrsmeduexp".equals(entityName)){
                    // The first education row flagged ishighestedu supplies school, education and
                    // specialty; with no flagged row the existing highest-education fields stay
                    // unchanged.
                    List<DynamicObject> highesteduList = entryList.stream().filter(dynamicObject -> dynamicObject.getBoolean("ishighestedu")).collect(Collectors.toList());
                    if(ObjectUtils.isNotEmpty(highesteduList)){
                        DynamicObject highestEduDy = highesteduList.get(0);
                        rsm.set("highesteduschool", highestEduDy.get("schoolname"));
                        rsm.set("highesteducation", highestEduDy.get("education"));
                        rsm.set("highestspecialty", highestEduDy.get("specialtyname"));
                    }
                }
            }

        }
    }



    /**
     * Runs only when the resume holds a nonzero appfile id. The file is reloaded, refreshed from
     * the resume, and when it is not bound to a delivery record it also takes delivery data and
     * points appres at this resume before being saved.
     */
    private static void handlerAppFile(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();

        long appFileId = ResumeUtilsHelper.getId(rsm, "appfile");
        if (appFileId != 0) {
            DynamicObject appFile = RsmAppFileHelper.queryOneById(appFileId);

            RsmCommonService.updateAppFileByAppResume(appFile, resumeBo);

            if (!appFile.getBoolean("isbinddelyrec")) {
                RsmCommonService.updateAppFileDeliveryByAppResume(appFile, resumeBo);
                appFile.set("appres", resumeBo.getRsm());
            }

            AppFileMService.saveOne(appFile);
        }
    }

    /**
     * Builds an unsaved deep copy: the resume, its delivery and every sub-page row get new ids,
     * the current time as createtime, the current user as creator and cleared modify fields. The
     * copied resume keeps neither appfile nor delivery links, and copied sub-page rows point at
     * the new resume id.
     */
    public static AppResumeBo copy(AppResumeBo resumeBo) {
        DynamicObject rsm = resumeBo.getRsm();
        // One timestamp is shared by all copied rows so they carry the same createtime and
        // applytime.
        Date currDate = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());


        Set<String> rsmIgnoreKeys = Sets.newHashSet();
        handleIgnoreKeys(rsmIgnoreKeys);
        rsmIgnoreKeys.add("appfile");
        rsmIgnoreKeys.add("delivery");
        rsmIgnoreKeys.add("appfile_id");
        rsmIgnoreKeys.add("delivery_id");

        DynamicObject newRsm = RSM_HELPER.generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(rsm, newRsm, rsmIgnoreKeys);
        handleDyo(newRsm, currDate);

        Set<String> deliveryIgnoreKeys = Sets.newHashSet();
        handleIgnoreKeys(deliveryIgnoreKeys);
        DynamicObject delivery = getDelivery(resumeBo);
        DynamicObject newDelivery = RSM_HELPER.generateEmptyDynamicObject(delivery.getDataEntityType().getName());
        HRDynamicObjectUtils.copy(delivery, newDelivery, deliveryIgnoreKeys);
        handleDyo(newDelivery, currDate);
        // The copied delivery counts as newly applied, so applytime becomes the copy time.
        newDelivery.set("applytime", currDate);

        AppResumeBo newAppResumeBo = new AppResumeBo(newRsm, newDelivery);

        // Sub-page collections are loaded onto the source first so the copy includes every
        // collection, not only those already in memory.
        ResumeBoHelper.loadAllListData(resumeBo);
        Map<String, DynamicObjectCollection> dyoCollMap = resumeBo.getDyoCollMap();
        for (Map.Entry<String, DynamicObjectCollection> entry : dyoCollMap.entrySet()) {
            DynamicObjectCollection oldColl = entry.getValue();
            if (oldColl == null || oldColl.isEmpty()) {
                continue;
            }
            DynamicObjectCollection newColl = new DynamicObjectCollection();
            for (DynamicObject oldDyo : oldColl) {
                DynamicObject newDyo = RSM_HELPER.generateEmptyDynamicObject(entry.getKey());
                Set<String> dyoIgnoreKeys = new HashSet<>();
                dyoIgnoreKeys.add("rsm");
                handleIgnoreKeys(dyoIgnoreKeys);
                HRDynamicObjectUtils.copy(oldDyo, newDyo, dyoIgnoreKeys);
                newDyo.set("rsm", newRsm.getLong("id"));
                handleDyo(newDyo, currDate);
                newColl.add(newDyo);
            }
            newAppResumeBo.setEntry(entry.getKey(), newColl);
        }
        return newAppResumeBo;
    }


    /**
     * Adds the key and audit fields that must never be carried over by a copy, because handleDyo
     * sets them afresh.
     */
    private static void handleIgnoreKeys(Set<String> set) {
        set.add("id");
        set.add("createtime");
        set.add("creator");
        set.add("modifytime");
        set.add("modifier");
    }

    /**
     * Gives a copied row a new generated long id and fresh creation audit fields, and nulls the
     * modify fields.
     */
    private static void handleDyo(DynamicObject dyo, Date time) {
        dyo.set("id", ID.genLongId());
        dyo.set("createtime", time);
        dyo.set("creator", TSCRequestContext.getUserId());
        dyo.set("modifytime", null);
        dyo.set("modifier", null);
    }


    public static void loadAllListData(AppResumeBo resumeBo) {
        RsmCommonService.loadAllListData(resumeBo);
    }



    public static DynamicObject[] getRsmByStdRsmIds(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
       // Sorted by delivery applytime descending, so for each standard resume the most recent
       // application comes first.
       return RSM_HELPER.query("delivery, delivery.applytime, appfile,fullname,stdrsm",new QFilter[]{filter},"delivery.applytime desc");
    }

    public static DynamicObject[] getAppFileNotNullOfRsmByStdRsmIds(List<Long> stdRsmIds) {
        QFilter filter = new QFilter("stdrsm", "in", stdRsmIds);
        // Rows with appfile 0 are excluded, leaving only resumes that reference an application
        // file.
        filter.and("appfile","!=",0L);
        return RSM_HELPER.query("delivery, appfile,fullname,stdrsm",new QFilter[]{filter},"delivery.applytime desc");
    }




    /**
     * Loads every sub-page collection of tsirm_srrsm for metadata type "3" into the business
     * object, skipping only the page named by expSubPage so that collection keeps whatever the
     * caller already set.
     */
    public static void setResumeBoExp(AppResumeBo resumeBo,String expSubPage) {

        for (String subpage : ResumeMetadataService.getAllEntry("tsirm_srrsm","3")) {

            if (!subpage.equals(expSubPage)){
                DynamicObjectCollection collection = RsmCommonService.getRsmList(resumeBo, subpage);
                resumeBo.setEntry(subpage,collection);
            }
        }
    }


    /**
     * 保存简历
     */
    public static void saveOneRsm(DynamicObject rsm) {

        if (null == rsm) {
            return;
        }
        rsm.set("type", "A");

        String number = rsm.getString("number");
        if(HRStringUtils.isEmpty(number)) {
            String codeNumber = CodeRuleServiceHelper.getNumber("tsirm_rsm", rsm, null);
            rsm.set("number", codeNumber);
        }

        DynamicObject rsmEntity = (DynamicObject) RSM_HELPER.saveOne(rsm);

        // The stdrsm id is read from the row returned by the save, not from the argument.
        DynamicObject cvDy = StdRsmServiceHelper.getCVDy(rsmEntity.getLong("stdrsm"));
        if (null == cvDy) {
            return;
        }
        // The id is captured before the lambda so the background task uses the saved resume id.
        long rsmId = rsmEntity.getLong("id");

        ThreadPools.executeOnce("saveAttachmentOnce", () ->{

            try {
                uploadRsmAttachment("tsirm_empcv",cvDy.getLong("id"), "attachmentpanelap", rsmId);
            } catch (Exception e) {
                LOGGER.error("save attachment error ", e);
            }
        });
    }


    /**
     * Replaces the resume's attachments: existing attachments on tsirm_srrsm for rsmId are removed
     * first, then the source form's attachments under attachKey are stamped with the current
     * lastModified time, their url trimmed and uploaded to the attachmentpanelap panel. With no
     * source attachments the resume ends up with none.
     */
    public static void uploadRsmAttachment(String formId,Object pkId, String attachKey, Object rsmId) {

        AttachmentServiceHelper.remove("tsirm_srrsm", rsmId);

        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments(formId, pkId, attachKey);
        if (ObjectUtils.isNotEmpty(attachments)) {
            for (Map<String, Object> map : attachments) {
                map.put("lastModified", System.currentTimeMillis());

                String url = (String) map.get("url");
                if (ObjectUtils.isNotEmpty(url)) {
                    // 只保留 path= 之后的部分作为附件地址
                    String[] split = url.split("/?path=");
                    if (ObjectUtils.isNotEmpty(split) && split.length >= 2) {
                        map.put("url", split[1]);
                    }
                }
            }
            AttachmentServiceHelper.upload("tsirm_srrsm", rsmId, "attachmentpanelap", attachments);
        }

    }


    public static DynamicObject getDelivery(AppResumeBo resumeBo) {
        return RsmCommonService.getDelivery(resumeBo);
    }


    public static DynamicObject getDelivery(DynamicObject rsmDt) {
        return RsmCommonService.getDelivery(rsmDt);
    }

    public static DynamicObject getOne(Object pkId) {
        return RSM_HELPER.queryOne(pkId);
    }


}
