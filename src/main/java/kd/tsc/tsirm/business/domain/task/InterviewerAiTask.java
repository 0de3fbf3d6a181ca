/*
 * A scheduled job that fills in interviewer-facing AI highlights and concerns for application
 * files still in progress. It does nothing unless the "interviewerairesume" AI switch is on. For
 * each file, missing highlight and concern label lists are taken from
 * InterviewAiService.getAiResumeLabel, and any existing labels are read from the file's base-data
 * rows. If either summary text is blank, getAILightAndConcern generates both texts from those
 * labels, and AppFileHelper records them on the file. The queried files are then written back
 * through APPFILE_HELPER.
 */
package kd.tsc.tsirm.business.domain.task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.AiConfigHelper;
import kd.tsc.tsirm.business.domain.intv.service.ai.InterviewAiService;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;

/**
 *面试官AI匹配简历任务类
 *
 */
public class InterviewerAiTask extends AbstractTask {
    private static final Log LOG = LogFactory.getLog(InterviewerAiTask.class);

    /**
     * A single static helper bound to the tsirm_appfile entity. It serves both the query and the
     * update in this task.
     */
    private static final HRBaseServiceHelper APPFILE_HELPER = new HRBaseServiceHelper("tsirm_appfile");


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        //获取AI配置信息，判断面试官AI是否启用
        if(!AiConfigHelper.getInstance().getIfOpen("interviewerairesume")){
            return;
        }

        // Only files whose status equals AppFileStatusEnum.IN_PROCESS are selected, so closed or
        // finished applications are never touched.
        QFilter qFilter=new QFilter("filestatus", "=",AppFileStatusEnum.IN_PROCESS.getValue());
        String selectProperties="talenthighlight_tag,talentconcern_tag,talenthighlightlabel,talentconcernlabel,position,appres";
        DynamicObject[] appFiles=APPFILE_HELPER.query(selectProperties,new QFilter[]{qFilter});
        if(null==appFiles||appFiles.length==0){
            return;
        }
        Arrays.stream(appFiles).forEach(appFile->{
            // The two lists collect label names for this file only. They start empty and are
            // rebuilt on every iteration.
            List<String> aiResumeLightLabelList=new ArrayList<>(20);
            List<String> aiResumeConcernLabelList=new ArrayList<>(20);

            DynamicObjectCollection lightCollection=appFile.getDynamicObjectCollection("talenthighlightlabel");
            DynamicObjectCollection concernCollection=appFile.getDynamicObjectCollection("talentconcernlabel");
            // The AI label call happens at most once per file, and only when either collection is
            // empty. Its result fills the empty collection's list; a collection that already has
            // rows gives its stored label names.
            Map<String,List<String>> aiResumeLabelListMap=CollectionUtils.isEmpty(lightCollection)||CollectionUtils.isEmpty(concernCollection)
                    ?InterviewAiService.getInstance().getAiResumeLabel(appFile):new HashMap<>(4);
            if(CollectionUtils.isEmpty(lightCollection)){
                aiResumeLightLabelList.addAll(aiResumeLabelListMap.getOrDefault("light",new ArrayList<>()));
            }else{
                lightCollection.forEach(dynamicObject -> {
                    // A label's text is the name of the base-data object in the row's
                    // fbasedataid field, not a value stored on the row itself.
                    String label=dynamicObject.getDynamicObject("fbasedataid").getString("name");
                    aiResumeLightLabelList.add(label);
                });
            }
            if(CollectionUtils.isEmpty(concernCollection)){
                aiResumeConcernLabelList.addAll(aiResumeLabelListMap.getOrDefault("concern",new ArrayList<>()));
            }else{
                concernCollection.forEach(dynamicObject -> {
                    String label=dynamicObject.getDynamicObject("fbasedataid").getString("name");
                    aiResumeConcernLabelList.add(label);
                });
            }

            String light=appFile.getString("talenthighlight_tag");
            String concern=appFile.getString("talentconcern_tag");
            // Generation runs when either text is blank, and it replaces both. If both texts
            // exist, this file is left as queried.
            if(HRStringUtils.isBlank(light)||HRStringUtils.isBlank(concern)){
                Map<String,List<String>> labelMap =new HashMap<>(8);
                labelMap.put("light",aiResumeLightLabelList);
                labelMap.put("concern",aiResumeConcernLabelList);

                // The labels are passed under the same "light" and "concern" keys that
                // getAiResumeLabel returns and that the generated text map is read with.
                Map<String,String> lightAndConcernMap =InterviewAiService.getInstance().getAILightAndConcern(appFile,labelMap);
                light=lightAndConcernMap.get("light");
                concern=lightAndConcernMap.get("concern");

                // Both the texts and the label lists go to the helper, so the labels used for
                // generation are recorded with the texts.
                AppFileHelper.updateAiHighLightAndConcernBefore(appFile,light,
                        aiResumeLightLabelList,concern,aiResumeConcernLabelList);
            }
          APPFILE_HELPER.update(appFiles);
        });
    }

}
