/*
 * Stand-in for the host platform's attachment service over bos_attachment rows {formid, pkid,
 * attachkey, name, url, lastmodified}: the attachments of a record of a form, per attachment panel.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.store.DataStore;

public final class AttachmentServiceHelper {

    private static final String ENTITY = "bos_attachment";

    private AttachmentServiceHelper() {
    }

    /** Removes all attachments of the record, in every panel. */
    public static void remove(String formId, Object pkId) {
        DataStore.get().delete(ENTITY, recordFilter(formId, pkId).toArray());
    }

    /** The record's attachments in the panel, as maps of "name", "url" and "lastModified" (millis). */
    public static List<Map<String, Object>> getAttachments(String formId, Object pkId, String attachKey) {
        QFilter filter = recordFilter(formId, pkId).and("attachkey", "=", attachKey);
        List<Map<String, Object>> attachments = new ArrayList<>();
        for (DynamicObject row : DataStore.get().query(ENTITY, filter.toArray(), null)) {
            Map<String, Object> attachment = new LinkedHashMap<>();
            attachment.put("name", row.getString("name"));
            attachment.put("url", row.getString("url"));
            Date lastModified = row.getDate("lastmodified");
            attachment.put("lastModified", lastModified == null ? null : lastModified.getTime());
            attachments.add(attachment);
        }
        return attachments;
    }

    /** Adds the attachments to the record's panel; a missing lastModified is now. */
    public static void upload(String formId, Object pkId, String attachKey, List<Map<String, Object>> attachments) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Map<String, Object> attachment : attachments) {
            DynamicObject row = new DynamicObject(EntityMetadata.get(ENTITY));
            row.set("formid", formId);
            row.set("pkid", String.valueOf(pkId));
            row.set("attachkey", attachKey);
            row.set("name", attachment.get("name"));
            row.set("url", attachment.get("url"));
            Object lastModified = attachment.get("lastModified");
            row.set("lastmodified", lastModified == null ? new Date() : lastModified);
            rows.add(row);
        }
        DataStore.get().save(rows.toArray(new DynamicObject[0]));
    }

    private static QFilter recordFilter(String formId, Object pkId) {
        return new QFilter("formid", "=", formId).and("pkid", "=", String.valueOf(pkId));
    }
}
