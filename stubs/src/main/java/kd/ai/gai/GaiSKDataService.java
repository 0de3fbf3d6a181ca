/*
 * Stand-in for the AI app's knowledge-data service: keeps the knowledge rows of a schema in the
 * store as gai_knowledgerow rows (content = JSON object of field key to value, dataid = the value
 * under "id") and deletes them by those ids.
 */
package kd.ai.gai;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class GaiSKDataService {

    private static final String ENTITY = "gai_knowledgerow";

    private GaiSKDataService() {
    }

    /** Stores one row per entry of data {schemaNumber, fieldKeys, data: [[values]]}; answers the count. */
    public static int batchAddKnowledge(String json) {
        JSONObject param = JSON.parseObject(json);
        JSONArray fieldKeys = param.getJSONArray("fieldKeys");
        HRBaseServiceHelper helper = new HRBaseServiceHelper(ENTITY);
        List<DynamicObject> rows = new ArrayList<>();
        for (Object item : param.getJSONArray("data")) {
            JSONArray values = (JSONArray) item;
            JSONObject content = new JSONObject(true);
            for (int i = 0; i < fieldKeys.size() && i < values.size(); i++) {
                content.put(fieldKeys.getString(i), values.get(i));
            }
            DynamicObject row = helper.generateEmptyDynamicObject();
            row.set("schemanumber", param.getString("schemaNumber"));
            row.set("dataid", content.get("id"));
            row.set("content", content.toJSONString());
            rows.add(row);
        }
        helper.save(rows.toArray(new DynamicObject[0]));
        return rows.size();
    }

    /** Deletes the rows of {schemaNumber, knoDataIds}; answers how many there were. */
    public static int batchDeleteKnowledge(String json) {
        JSONObject param = JSON.parseObject(json);
        QFilter[] filters = {new QFilter("schemanumber", "=", param.getString("schemaNumber")),
                new QFilter("dataid", "in", param.getJSONArray("knoDataIds"))};
        return DataStore.get().delete(ENTITY, filters);
    }
}
