/*
 * Stand-in for the AI app's knowledge-base schema and search service. saveSchema keeps the schema
 * JSON as a gai_knowledgeschema row under a new number; vectorSearch scores each gai_knowledgerow
 * of a schema against the query with a plain text similarity instead of vectors: the Dice
 * coefficient of character bigrams, taken as the best score over the row's values (the "id" and
 * "businessId" values excluded). Hits at or above the threshold come back best first, at most topK.
 */
package kd.ai.gai;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GaiSKService {

    private static final String SCORE = "score";

    private GaiSKService() {
    }

    /** Stores the schema and answers its new number. */
    public static String saveSchema(String json) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("gai_knowledgeschema");
        DynamicObject schema = helper.generateEmptyDynamicObject();
        long id = ID.genLongId();
        schema.set("id", id);
        schema.set("number", "SK" + id);
        schema.set("param", json);
        helper.saveOne(schema);
        return schema.getString("number");
    }

    /** Answers a JSON array of {score, data} hits for {query, repoSchemaNumber, similarity, topK}. */
    public static String vectorSearch(String json) {
        JSONObject param = JSON.parseObject(json);
        String query = param.getString("query");
        double threshold = param.getDoubleValue("similarity");
        DynamicObject[] rows = new HRBaseServiceHelper("gai_knowledgerow").query("content",
                new QFilter[]{new QFilter("schemanumber", "=", param.getString("repoSchemaNumber"))});
        List<JSONObject> hits = new ArrayList<>();
        for (DynamicObject row : rows) {
            JSONObject data = JSON.parseObject(row.getString("content"), Feature.OrderedField);
            double score = 0;
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                if (entry.getValue() != null && !"id".equals(entry.getKey()) && !"businessId".equals(entry.getKey())) {
                    score = Math.max(score, similarity(query, String.valueOf(entry.getValue())));
                }
            }
            if (score >= threshold) {
                JSONObject hit = new JSONObject(true);
                hit.put(SCORE, (float) score);
                hit.put("data", data);
                hits.add(hit);
            }
        }
        hits.sort(Comparator.comparing((JSONObject hit) -> hit.getFloatValue(SCORE)).reversed());
        return JSON.toJSONString(hits.stream().limit(Math.max(param.getIntValue("topK"), 0))
                .collect(Collectors.toList()));
    }

    /**
     * Dice coefficient of the character bigrams of two texts (counted with repeats); a one-character
     * text is one gram. 0 when either text has no gram.
     */
    public static double similarity(String a, String b) {
        Map<String, Integer> left = grams(a);
        Map<String, Integer> right = grams(b);
        int leftCount = left.values().stream().mapToInt(Integer::intValue).sum();
        int rightCount = right.values().stream().mapToInt(Integer::intValue).sum();
        if (leftCount == 0 || rightCount == 0) {
            return 0;
        }
        int common = 0;
        for (Map.Entry<String, Integer> gram : left.entrySet()) {
            common += Math.min(gram.getValue(), right.getOrDefault(gram.getKey(), 0));
        }
        return 2.0 * common / (leftCount + rightCount);
    }

    private static Map<String, Integer> grams(String text) {
        Map<String, Integer> grams = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return grams;
        }
        if (text.length() == 1) {
            grams.put(text, 1);
        }
        for (int i = 0; i + 2 <= text.length(); i++) {
            grams.merge(text.substring(i, i + 2), 1, Integer::sum);
        }
        return grams;
    }
}
