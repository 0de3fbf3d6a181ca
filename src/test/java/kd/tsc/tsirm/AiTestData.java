package kd.tsc.tsirm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataFileLoader;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The interview AI data (application files, resumes, positions, switches, prompt replies) and reads of it. */
public final class AiTestData {

    private AiTestData() {
    }

    public static void load() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/intvai/interview-ai.json"));
        RequestContext.create(1L);
    }

    public static DynamicObject row(String entity, long id) {
        return new HRBaseServiceHelper(entity).queryOne(id);
    }

    public static void switches(String json) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("tsrbd_bizconfig");
        DynamicObject config = helper.queryOne("data", new QFilter("number", "=", "aiconfigflex"));
        config.set("data", json);
        helper.saveOne(config);
    }

    /** Sets the text-generation reply of a prompt id (an error code makes the call fail with it). */
    public static void reply(long promptId, String reply, String errorCode) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("gai_promptreply");
        DynamicObject row = helper.queryOne("reply", new QFilter("promptid", "=", promptId));
        row.set("reply", reply);
        row.set("errorcode", errorCode);
        helper.saveOne(row);
    }

    /** The parameters sent with each call of a prompt id, in call order. */
    public static List<JSONObject> calls(long promptId) {
        return Arrays.stream(new HRBaseServiceHelper("gai_promptcall").query("params",
                        new QFilter[]{new QFilter("promptid", "=", promptId)}))
                .map(call -> JSON.parseObject(call.getString("params"))).collect(Collectors.toList());
    }

    public static List<String> labelNames(DynamicObject row, String labelField) {
        return row.getDynamicObjectCollection(labelField).stream()
                .map(label -> label.getString("fbasedataid.name")).collect(Collectors.toList());
    }
}
