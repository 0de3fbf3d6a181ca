/*
 * Stand-in for the HR platform's remote-service gateway: a call names an app, a service and a
 * method, and is dispatched to the handler registered under "app/service/method" (the cloud of a
 * business call is not part of the key). The local stand-ins of the remote services (knowledge
 * base, rerank, text generation, HR person data) register here when this class loads; a call
 * with no handler throws.
 */
package kd.hr.hbp.business.servicehelper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import kd.ai.aicc.AiccService;
import kd.ai.gai.GaiPromptService;
import kd.ai.gai.GaiSKDataService;
import kd.ai.gai.GaiSKService;
import kd.bos.exception.KDException;
import kd.hr.hrpi.HRPIPersonService;

public class HRMServiceHelper {

    private static final Map<String, Function<Object[], Object>> HANDLERS = new HashMap<>();

    static {
        register("gai", "GaiSKService", "saveSchema", args -> GaiSKService.saveSchema((String) args[0]));
        register("gai", "GaiSKService", "vectorSearch", args -> GaiSKService.vectorSearch((String) args[0]));
        register("gai", "GaiSKDataService", "batchAddKnowledge",
                args -> GaiSKDataService.batchAddKnowledge((String) args[0]));
        register("gai", "GaiSKDataService", "batchDeleteKnowledge",
                args -> GaiSKDataService.batchDeleteKnowledge((String) args[0]));
        register("gai", "GaiPromptService", "syncCall", args -> GaiPromptService.syncCall((Long) args[0],
                (String) args[1], (Map<String, String>) args[2]));
        register("aicc", "AiccService", "syncService", args -> AiccService.syncService((Map<String, String>) args[0],
                (String) args[1], (String) args[2]));
        register("hrpi", "IHRPIPersonService", "getPersonBaseInfo",
                args -> HRPIPersonService.getPersonBaseInfo((Long) args[0]));
        register("hrpi", "IHRPIPersonService", "getPrimaryEmpposorgrel",
                args -> HRPIPersonService.getPrimaryEmpposorgrel((Long) args[0]));
        register("hrpi", "IHRPIPersonService", "listPersonAttachs",
                args -> HRPIPersonService.listPersonAttachs((Long) args[0], (String) args[1]));
    }

    /** Puts the handler of a remote method in place. */
    private static void register(String app, String service, String method, Function<Object[], Object> handler) {
        HANDLERS.put(key(app, service, method), handler);
    }

    public static Object invokeHRMPService(String app, String service, String method, Object[] args) {
        return dispatch(app, service, method, args);
    }

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        return dispatch(app, service, method, args);
    }

    private static Object dispatch(String app, String service, String method, Object[] args) {
        Function<Object[], Object> handler = HANDLERS.get(key(app, service, method));
        if (handler == null) {
            throw new KDException("no remote service " + key(app, service, method));
        }
        return handler.apply(args);
    }

    private static String key(String app, String service, String method) {
        return app + "/" + service + "/" + method;
    }
}
