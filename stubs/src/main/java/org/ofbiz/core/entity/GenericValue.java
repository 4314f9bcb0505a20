// Stand-in for OfBiz's GenericValue: one entity row as a map of field name to value. The manager that
// hands it out passes the code that store() runs to write the values back. Written from the plug-in's calls.
package org.ofbiz.core.entity;

import java.util.LinkedHashMap;
import java.util.Map;

public class GenericValue extends LinkedHashMap<String, Object> {

    /**
     * Writes a value back to where its manager keeps it.
     */
    public interface Store {
        void store(GenericValue value) throws GenericEntityException;
    }

    private final String entityName;
    private final transient Store store;

    public GenericValue(String entityName, Map<String, ?> fields, Store store) {
        super(fields);
        this.entityName = entityName;
        this.store = store;
    }

    public void set(String name, Object value) {
        put(name, value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public Long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        return Long.valueOf(value.toString());
    }

    public void store() throws GenericEntityException {
        if (store == null) {
            throw new GenericEntityException("Entity " + entityName + " has no store");
        }
        store.store(this);
    }
}
