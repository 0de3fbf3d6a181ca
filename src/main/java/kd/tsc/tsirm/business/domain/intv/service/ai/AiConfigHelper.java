/*
 * Reads on/off switches for AI features from the JSON text in the data field of the aiconfigflex
 * business configuration. The public key constants name those switches, and getIfOpen reports
 * whether one is set to true, treating a missing, non-boolean or unreadable setting as off.
 */
package kd.tsc.tsirm.business.domain.intv.service.ai;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsrbd.business.domain.config.bizconfig.template.BizConfigUtils;

/**
 * ai配置获取工具类
 */
public class AiConfigHelper {
    private static final Log LOG = LogFactory.getLog(AiConfigHelper.class);
    /**
     * 面试ai邮件
     **/
    public static final String INTERVIEWER_AI_MAIL = "intervieweraiemail";

    /**
     * 面试ai面试题
     **/
    public static final String INTERVIEWER_AI_QUESTION = "intervieweraiquestion";

    /**
     * 面试ai简历
     **/
    public static final String INTERVIEWER_AI_RESUME = "interviewerairesume";

    /**
     * ai岗位匹配人才
     **/
    public static final String AI_POSITION_MATCH_PERSON = "positionmatch";
    /**
     * ai人才匹配岗位
     **/
    public static final String AI_PERSON_MATCH_POSITION = "personmatch";

    private static final String AI_CONFIG_FLEX = "aiconfigflex";
    public static final String POSITION_JD = "positionjd";
    private static final String PERSON_MATCH_ENTRY = "entryentity";
    private static final String TOP_K = "topK";
    private static final String SIMILARITY = "similarity";
    private static final String PERSON_MATCH_RULE = "matchrule";
    /**
     * ai 是否有机会
     **/
    public static final String HAVE_CHANCE = "havechance";


    /**
     * Eager single instance; the class keeps no state, so the configuration is read again on every
     * getIfOpen call.
     */
    private static final AiConfigHelper AI_CONFIG_HELPER = new AiConfigHelper();

    private AiConfigHelper() {
    }

    public static AiConfigHelper getInstance() {
        return AI_CONFIG_HELPER;
    }

    /**
     * 根据KEY获取ai配置的开关是否打开
     *
     * @param key key
     */
    public boolean getIfOpen(String key) {
        String dataStr = this.getAiData();
        if (HRStringUtils.isBlank(dataStr)) {
            return false;
        }
        try {
            // The data text must be a JSON object; entries whose values are not JSON booleans,
            // such as the string "true", are dropped before the lookup.
            Map<String, Object> map = SerializationUtils.fromJsonString(dataStr, HashMap.class);
            Map<String, Boolean> booleanMap = new HashMap<>();
            map.forEach((str, value) -> {
                if (value instanceof Boolean) {
                    booleanMap.put(str, (Boolean) value);
                }
            });
            // An absent key and a false value both give false.
            return booleanMap.get(key) != null && booleanMap.get(key);

        } catch (Exception e) {
            LOG.error("ai config error ", e);
            return false;
        }
    }


    /**
     * 获取AI配置的相关参数
     *
     * @return 配置数据的data字符串
     */
    private String getAiData() {
        BizConfigUtils bizConfigUtils = new BizConfigUtils();
        // Returns null when no aiconfigflex business data exists, which getIfOpen treats as every
        // switch off.
        DynamicObject dynamicObject = bizConfigUtils.queryBusinessData(AI_CONFIG_FLEX);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject.getString("data");
    }


}
