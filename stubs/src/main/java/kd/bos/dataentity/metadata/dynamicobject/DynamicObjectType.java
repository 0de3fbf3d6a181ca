/*
 * Stand-in for the host platform's entity type: the entity number, the table its rows live in
 * (two entity numbers may share one table) and its properties, looked up without regard to case.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class DynamicObjectType {

    private final String name;
    private final String table;
    private final Map<String, DynamicProperty> properties = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, DynamicProperty> ordered = new LinkedHashMap<>();

    public DynamicObjectType(String name, String table) {
        this.name = name;
        this.table = table;
        addProperty(new DynamicProperty("id", DynamicProperty.Kind.LONG, null));
    }

    public String getName() {
        return name;
    }

    public String getTable() {
        return table;
    }

    /** The properties by name; {@code get} ignores case and gives null for an unknown name. */
    public Map<String, DynamicProperty> getProperties() {
        return Collections.unmodifiableMap(properties);
    }

    /** The properties in declaration order. */
    public Iterable<DynamicProperty> getPropertyList() {
        return ordered.values();
    }

    public DynamicProperty getProperty(String propertyName) {
        return properties.get(propertyName);
    }

    public void addProperty(DynamicProperty property) {
        properties.put(property.getName(), property);
        ordered.put(property.getName().toLowerCase(), property);
    }

    /** A type with this one's properties under another entity number, stored in the same table. */
    public DynamicObjectType alias(String aliasName) {
        DynamicObjectType alias = new DynamicObjectType(aliasName, table);
        ordered.values().forEach(alias::addProperty);
        return alias;
    }

    @Override
    public String toString() {
        return name;
    }
}
