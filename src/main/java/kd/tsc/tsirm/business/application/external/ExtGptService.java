/*
 * Runs a configured text-generation prompt synchronously through the gai service, passing the
 * prompt's input text and its variables (var001, var002, ...), and returns the model's reply
 * text. When the service reports a failure, the error code is returned in place of the reply, so
 * callers can test for codes such as "ai.gai.10009" (prompt deleted). Remote exceptions are not
 * caught here; callers decide how to handle them. One eager instance is shared via getInstance.
 */
package kd.tsc.tsirm.business.application.external;

import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;

public class ExtGptService {
    private static final Log LOG = LogFactory.getLog(ExtGptService.class);

    private static final ExtGptService EXT_GPT_SERVICE = new ExtGptService();

    /**
     * 私有构造方法，防止外部实例化
     */
    private ExtGptService() { }

    /**
     * 获取单例实例
     *
     * @return ExtGptService的单例实例
     */
    public static ExtGptService getInstance() {
        return EXT_GPT_SERVICE;
    }

    /**
     * 同步调用提示词，获取大模型返回结果
     *
     * @param promptId 提示词id
     * @param input    输入内容
     * @param params   提示词变量 var001...
     * @return 调用成功返回大模型的回复，失败返回错误码
     */
    public String getSyncGPTResult(long promptId, String input, Map<String, String> params) {
        LOG.info("start to call prompt {} with input {}", promptId, input);
        Map<String, Object> result = (Map<String, Object>) HRMServiceHelper.invokeBizService("ai",
                "gai",
                "GaiPromptService",
                "syncCall", new Object[]{promptId, input, params});
        LOG.info("prompt {} result {}", promptId, result);
        if (Boolean.TRUE.equals(result.get("success"))) {
            return (String) result.get("data");
        }
        return (String) result.get("errorCode");
    }
}
