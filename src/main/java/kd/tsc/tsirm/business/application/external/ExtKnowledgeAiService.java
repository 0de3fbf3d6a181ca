/*
 * Connects recruitment knowledge-base configs to the gai AI services: it registers schemas, pushes
 * and deletes knowledge rows, runs vector searches and calls an aicc rerank service. Every call
 * goes through HRMServiceHelper.invokeBizService, mostly with a JSON-string payload built by
 * fastjson. One eager instance is shared via getInstance and holds no mutable state. addSchema
 * writes the returned schema number back onto each config, and that number is the schemaNumber the
 * data and search methods take. Except in rerank, remote failures are logged and swallowed, so
 * callers get no exception and no failure signal.
 */
package kd.tsc.tsirm.business.application.external;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tsirm.common.entity.KnowledgeSchemaField;
import kd.tsc.tsirm.common.entity.KnowledgeSchemaParam;
import kd.tsc.tsirm.common.entity.SearchTargetDataResult;
import kd.tsc.tsrbd.business.domain.config.service.DicConfigHelper;

public class ExtKnowledgeAiService {
    private static final Log LOG = LogFactory.getLog(ExtKnowledgeAiService.class);

    /**
     * Created at class load; the only other field is the logger, so sharing one instance across
     * threads carries no per-call state.
     */
    private static final ExtKnowledgeAiService EXT_KNOWLEDGE_AI_SERVICE = new ExtKnowledgeAiService();

    /**
     * 私有构造方法，防止外部实例化
     */
    private ExtKnowledgeAiService() { }

    /**
     * 公开的静态方法，用于获取单例实例
     *
     * @return 返回ExtKnowledgeAiService的单例实例
     */
    public static ExtKnowledgeAiService getInstance() {
        return EXT_KNOWLEDGE_AI_SERVICE;
    }


    /**
     * 往知识库中添加知识模型
     *
     * @param knowledgeConfigs 知识库配置信息数组
     */

    public void addSchema(DynamicObject[] knowledgeConfigs) {
        // A null or empty array returns before the callback map is built or any remote call is
        // made.
        if (null == knowledgeConfigs || knowledgeConfigs.length == 0) {
            return;
        }

        // Built once per call, and the same map is handed to every schema param in the loop.
        Map<String, Map<String, String>> mserviceMap = createKnowledgeCallBack();

        Arrays.stream(knowledgeConfigs).forEach(dynamicObject -> {
            String schemaNumber = dynamicObject.getString("schemanumber");
            // A config that already has a schema number is skipped; the return only ends this
            // lambda, so the loop moves on. Running addSchema again therefore registers only
            // configs that are not yet registered.
            if (!HRStringUtils.isBlank(schemaNumber)) {
                return;
            }

            // Filled below with one KnowledgeSchemaField per row of the config's entryentity
            // collection.
            List<KnowledgeSchemaField> fieldList = new ArrayList<>();
            KnowledgeSchemaParam knowledgeSchemaParam = new KnowledgeSchemaParam();
            // 设置知识库基本信息
            knowledgeSchemaParam.setRepoId(dynamicObject.getLong("id"));
            knowledgeSchemaParam.setRepoName(dynamicObject.getString("name"));
            knowledgeSchemaParam.setRepoNumber(dynamicObject.getString("number"));
            knowledgeSchemaParam.setRepoType(dynamicObject.getString("repotype"));
            knowledgeSchemaParam.setVectorModel(dynamicObject.getString("vectormodel"));
            knowledgeSchemaParam.setExternal(true);
            knowledgeSchemaParam.setMserviceCallBack(mserviceMap);
            knowledgeSchemaParam.setFields(fieldList);

            // 填充数据字段集合
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            entryEntity.forEach(field -> {
                long fieldId = field.getLong("id");
                String fieldName = field.getString("fieldname");
                String dataType = field.getString("datatype");
                boolean embedIndex = field.getBoolean("embedindex");
                boolean fullIndex = field.getBoolean("fullindex");

                KnowledgeSchemaField knowledgeSchemaField = new KnowledgeSchemaField();
                knowledgeSchemaField.setFieldId(fieldId);
                knowledgeSchemaField.setFieldKey(fieldName); // 字段名称即字段Key
                knowledgeSchemaField.setFieldName(fieldName);
                knowledgeSchemaField.setFieldType(dataType);

                knowledgeSchemaField.setVectorIndexEnable(embedIndex);
                knowledgeSchemaField.setFullIndexEnable(fullIndex);

                fieldList.add(knowledgeSchemaField);
            });

            // The full serialized param is logged, including the field list and callback map.
            LOG.info("start to save schema by param {}", JSONObject.toJSONString(knowledgeSchemaParam));
            try {
                // The service's result is read as the new schema number. On an exception only this
                // config is abandoned, after logging; the remaining configs are still processed.
                schemaNumber = (String) HRMServiceHelper.invokeBizService("ai",
                        "gai",
                        "GaiSKService",
                        "saveSchema", new Object[]{JSONObject.toJSONString(knowledgeSchemaParam)});
            } catch (Exception e) {
                LOG.error("saveSchema error ", e);
                return;
            }
            LOG.info(" save schema  result  {}", schemaNumber);
            // Only a non-blank result is written, and only onto the in-memory DynamicObject; this
            // method does not persist the config, so the caller must save it for the number to be
            // kept.
            if (!HRStringUtils.isBlank(schemaNumber)) {
                dynamicObject.set("schemanumber", schemaNumber);
            }
        }); // end-for

    }

    /**
     * 批量添加知识库中的知识数据
     *
     * @param schemaNumber 知识库的唯一标识
     * @param keyList      字段关键词列表
     * @param data         待添加的知识数据列表
     */

    public void batchAddKnowledge(String schemaNumber, List<String> keyList, List<List<Object>> data) {
        // The payload sends the field-key list and the row list side by side under schemaNumber,
        // fieldKeys and data.
        Map<String, Object> param = new HashMap<>();
        param.put("schemaNumber", schemaNumber);
        param.put("fieldKeys", keyList);
        param.put("data", data);

        try {
            // The return value is ignored. A failure is only logged, so the caller cannot tell
            // whether the rows were added.
            HRMServiceHelper.invokeBizService("ai",
                    "gai",
                    "GaiSKDataService",
                    "batchAddKnowledge", new Object[]{JSONObject.toJSONString(param)});
        } catch (Exception e) {
            LOG.error("batchAddKnowledge error ", e);
            return;
        }
    }

    /**
     * Removes knowledge rows by their ids, sent under knoDataIds. It follows the same
     * log-and-swallow failure handling as batchAddKnowledge.
     */
    public void batchDeleteKnowledgeData(String schemaNumber, List<Long> knowledgeDataIdList) {
        Map<String, Object> param = new HashMap<>();
        param.put("schemaNumber", schemaNumber);
        param.put("knoDataIds", knowledgeDataIdList);

        try {
            HRMServiceHelper.invokeBizService("ai",
                    "gai",
                    "GaiSKDataService",
                    "batchDeleteKnowledge", new Object[]{JSONObject.toJSONString(param)});
        } catch (Exception e) {
            LOG.error("batchDeleteKnowledgeData error ", e);
            return;
        }

    }


    /**
     * The query is sent with the similarity threshold and topK read from DicConfigHelper on every
     * call. The result is always a fresh list, never null; it is empty when the response is blank
     * or when any step fails, including parsing.
     */
    public List<SearchTargetDataResult> search(String schemaNumber, String query) {
        Map<String, Object> param = new HashMap<>();
        param.put("query", query);
        param.put("repoSchemaNumber", schemaNumber); // 所查询知识库的唯一标识
        param.put("similarity", DicConfigHelper.getInstance().getSimilarity()); // 相似度阈值
        param.put("topK", DicConfigHelper.getInstance().getTopK()); // 返回的记录数量
        List<SearchTargetDataResult> result = new ArrayList<>();
        LOG.info("start search param {}", param);
        try {
            // The response is expected to be a JSON array string of search results.
            String json = (String) HRMServiceHelper.invokeBizService("ai",
                    "gai",
                    "GaiSKService",
                    "vectorSearch", new Object[]{JSONObject.toJSONString(param)});
            LOG.info("search result {}", json);
            if (HRStringUtils.isBlank(json)) {
                return result;
            }

            // 声明SearchTargetDataResult的List<>类型，由于存在范型擦除，无法直接使用List<SearchTargetDataResult>.class，所以需要使用TypeReference<List<SearchTargetDataResult>>
            Type listType = new TypeReference<List<SearchTargetDataResult>>() {
            }.getType();
            // 使用JSON.parseObject方法，根据类型解析字符串，获取AI搜索结果
            List<SearchTargetDataResult> parsedResults = JSON.parseObject(json, listType, new Feature[0]);
            // If parsing yields null, addAll throws, and the catch below turns that into an empty
            // result.
            result.addAll(parsedResults);
        } catch (Exception e) {
            LOG.error("search  error ", e);
        }
        return result;
    }

    /**
     * Builds the callback descriptors sent with each schema: cloudId, appId, serviceName and
     * methodName identify a service in this tsc/tsirm app. Two entries, keyed dataStateCallback
     * and searchCallBack, both point at IKnowledgeDataCallBackService but name different methods.
     * The key strings are sent exactly as written.
     */
    private Map<String, Map<String, String>> createKnowledgeCallBack() {

        Map<String, Map<String, String>> mServiceMap = new HashMap<>();

        // 数据状态变更
        Map<String, String> callBackMap = new HashMap<>();
        callBackMap.put("cloudId", "tsc");
        callBackMap.put("appId", "tsirm");
        callBackMap.put("serviceName", "IKnowledgeDataCallBackService");
        callBackMap.put("methodName", "dataStateCallBack");
        mServiceMap.put("dataStateCallback", callBackMap);

        // 检索回调
        Map<String, String> searchMap = new HashMap<>();
        searchMap.put("cloudId", "tsc");
        searchMap.put("appId", "tsirm");
        searchMap.put("serviceName", "IKnowledgeDataCallBackService");
        searchMap.put("methodName", "searchCallBack");
        mServiceMap.put("searchCallBack", searchMap);

        return mServiceMap;
    }

    /**
     *  * rerank重排 Map<String,String> contextMap={xx:"", yy:""}
     * @param contextMap 上下文
     * @param serviceNumber 调用的服务编号
     * @param params 请求参数
     * @return 结果
     */
    public Map<String,String> rerank(Map<String,String> contextMap,String serviceNumber,Map<String,Object> params){
        LOG.info("ExtKnowledgeAiService.rerank# rerank param: contextMap={},serviceNumber={},params={}", contextMap,serviceNumber,params);

        // Unlike the other methods there is no try/catch, so remote exceptions propagate to the
        // caller. contextMap is passed as is, while params is serialized to a JSON string.
        Map<String,String> result =
                (Map<String,String>) HRMServiceHelper.invokeBizService("ai", "aicc",
                        "AiccService", "syncService", new Object[]{contextMap,serviceNumber,JSONObject.toJSONString(params)});
        LOG.info("ExtKnowledgeAiService.rerank# rerank result is {}", result);
        return result;
    }

}
