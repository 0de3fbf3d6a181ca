/*
 * Stand-in for the AI app's model-service gateway, serving the rerank call: for {query,
 * documents} it scores each document against the query with the knowledge stand-in's text
 * similarity and answers {status: "success", result: JSON {results: [{index, document,
 * relevance_score}]}}, best first.
 */
package kd.ai.aicc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.ai.gai.GaiSKService;

public class AiccService {

    private static final String SCORE = "relevance_score";

    private AiccService() {
    }

    /** The context (e.g. stream flag) and the service number pick no behaviour here: every call reranks. */
    public static Map<String, String> syncService(Map<String, String> context, String serviceNo, String json) {
        JSONObject param = JSON.parseObject(json);
        String query = param.getString("query");
        JSONArray documents = param.getJSONArray("documents");
        List<JSONObject> results = new ArrayList<>();
        for (int i = 0; i < documents.size(); i++) {
            JSONObject item = new JSONObject(true);
            item.put("index", i);
            item.put("document", documents.getString(i));
            item.put(SCORE, (float) GaiSKService.similarity(query, documents.getString(i)));
            results.add(item);
        }
        results.sort(Comparator.comparing((JSONObject item) -> item.getFloatValue(SCORE)).reversed());
        JSONObject result = new JSONObject(true);
        result.put("results", results);
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("status", "success");
        answer.put("result", result.toJSONString());
        return answer;
    }
}
