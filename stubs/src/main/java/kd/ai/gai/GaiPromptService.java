/*
 * Stand-in for the AI app's prompt (text generation) service: records each call as a
 * gai_promptcall row and answers with the reply loaded for the prompt id in gai_promptreply
 * ({success:false, errorCode} when that row carries an error code, {success:true, data:null} when
 * there is no row).
 */
package kd.ai.gai;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GaiPromptService {

    private GaiPromptService() {
    }

    public static Map<String, Object> syncCall(Long promptId, String input, Map<String, String> params) {
        HRBaseServiceHelper callHelper = new HRBaseServiceHelper("gai_promptcall");
        DynamicObject call = callHelper.generateEmptyDynamicObject();
        call.set("promptid", promptId);
        call.set("input", input);
        call.set("params", JSON.toJSONString(params));
        callHelper.saveOne(call);

        DynamicObject reply = new HRBaseServiceHelper("gai_promptreply").queryOne("reply,errorcode",
                new QFilter("promptid", "=", promptId));
        Map<String, Object> result = new HashMap<>(4);
        String errorCode = reply == null ? null : reply.getString("errorcode");
        if (errorCode != null && !errorCode.trim().isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("errorCode", errorCode);
            return result;
        }
        result.put("success", Boolean.TRUE);
        result.put("data", reply == null ? null : reply.getString("reply"));
        return result;
    }
}
