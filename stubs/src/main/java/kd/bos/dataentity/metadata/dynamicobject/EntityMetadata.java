/*
 * Stand-in for the host platform's metadata service: reads the entity declarations from the plain
 * files metadata/tsirm.entities (the project's own entities) and metadata/host.entities (other
 * apps' entities). Format: an entity number at the start of a line, its fields indented by two
 * spaces as "name kind [target]", the fields of an entry indented by four; "audit" adds creator,
 * createtime, modifier and modifytime; "alias same entity" declares a second number for the same
 * rows. Every entity and row type has an id.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.Kind;

public final class EntityMetadata {

    private static final String[] FILES = {"metadata/host.entities", "metadata/tsirm.entities"};
    private static final Map<String, DynamicObjectType> TYPES = load();

    private EntityMetadata() {
    }

    public static DynamicObjectType get(String entity) {
        DynamicObjectType type = TYPES.get(entity);
        if (type == null) {
            throw new IllegalArgumentException("unknown entity " + entity);
        }
        return type;
    }

    private static Map<String, DynamicObjectType> load() {
        Map<String, DynamicObjectType> types = new LinkedHashMap<>();
        Map<String, String> aliases = new LinkedHashMap<>();
        for (String file : FILES) {
            InputStream in = EntityMetadata.class.getClassLoader().getResourceAsStream(file);
            if (in == null) {
                throw new IllegalStateException("missing " + file);
            }
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                parse(reader, types, aliases);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        aliases.forEach((alias, base) -> types.put(alias, types.get(base).alias(alias)));
        return types;
    }

    private static void parse(BufferedReader reader, Map<String, DynamicObjectType> types,
                              Map<String, String> aliases) throws IOException {
        DynamicObjectType entity = null;
        DynamicObjectType entry = null;
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            int indent = line.length() - line.replaceAll("^ +", "").length();
            String[] words = line.trim().split("\\s+");
            if (indent == 0) {
                if (words.length == 3 && "same".equals(words[1])) {
                    aliases.put(words[0], words[2]);
                    continue;
                }
                // Here an entity's table name is its own entity number, whereas the platform's
                // entities are stored in separately named database tables.
                entity = new DynamicObjectType(words[0], words[0]);
                if (types.put(words[0], entity) != null) {
                    throw new IllegalStateException("entity declared twice: " + words[0]);
                }
                entry = null;
            } else if (indent == 2) {
                entry = addField(entity, words);
            } else {
                addField(entry, words);
            }
        }
    }

    private static DynamicObjectType addField(DynamicObjectType owner, String[] words) {
        if ("audit".equals(words[0])) {
            owner.addProperty(new DynamicProperty("creator", Kind.REF, "bos_user"));
            owner.addProperty(new DynamicProperty("createtime", Kind.DATE, null));
            owner.addProperty(new DynamicProperty("modifier", Kind.REF, "bos_user"));
            owner.addProperty(new DynamicProperty("modifytime", Kind.DATE, null));
            return null;
        }
        Kind kind = Kind.valueOf(words[1].toUpperCase());
        DynamicProperty property = new DynamicProperty(words[0], kind, words.length > 2 ? words[2] : null);
        DynamicObjectType itemType = null;
        if (property.isCollection()) {
            itemType = new DynamicObjectType(owner.getName() + "." + words[0], null);
            if (kind == Kind.MULREF) {
                itemType.addProperty(new DynamicProperty("fbasedataid", Kind.REF, property.getTarget()));
            }
            property.setItemType(itemType);
        }
        owner.addProperty(property);
        return itemType;
    }
}
