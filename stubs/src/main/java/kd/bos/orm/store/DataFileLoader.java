/*
 * Stand-in loader of input data into the in-memory store: a JSON object of entity number to an
 * array of rows; references are given as ids, multi-select values as id arrays, entries as arrays
 * of rows, localized texts as a text or a language-to-text object, dates as "yyyy-MM-dd[ HH:mm:ss]".
 */
package kd.bos.orm.store;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.threads.ThreadPools;

public final class DataFileLoader {

    private DataFileLoader() {
    }

    /** Waits for background work of an earlier run, empties the store and loads the file into it. */
    public static void load(Path file) throws IOException {
        ThreadPools.awaitAll();
        DataStore store = DataStore.get();
        store.clear();
        JSONObject data = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Feature.OrderedField);
        data.forEach((entity, rows) -> {
            for (Object row : (List<?>) rows) {
                store.insertLoaded(DynamicObject.fromRaw(EntityMetadata.get(entity), (Map<String, Object>) row));
            }
        });
        store.resetChanged();
    }
}
