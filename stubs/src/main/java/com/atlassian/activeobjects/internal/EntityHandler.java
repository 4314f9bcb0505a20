// Part of the Active Objects stand-in: the proxy behind one entity row. Getters answer the row's values
// (loaded with the row, or on first use for a related entity known only by its ID), setters stage values,
// save() writes the staged ones; relation getters answer the related entity or null, @OneToMany and
// @OneToOne getters the rows pointing back. Equal when of the same entity type and ID.
// Written from the plug-in's calls.
package com.atlassian.activeobjects.internal;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.Map;

final class EntityHandler implements InvocationHandler {

    private final ActiveObjectsOnH2 ao;
    final EntityType type;
    final int id;
    /** Column values of the row; null until loaded. */
    private Map<String, Object> values;
    private final Map<String, Object> staged = new LinkedHashMap<>();

    EntityHandler(ActiveObjectsOnH2 ao, EntityType type, int id, Map<String, Object> values) {
        this.ao = ao;
        this.type = type;
        this.id = id;
        this.values = values;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return isSameRow(args[0]);
                case "hashCode":
                    return type.type.hashCode() * 31 + id;
                default:
                    return type.type.getSimpleName() + "{ID=" + id + "}";
            }
        }
        EntityType.Accessor accessor = type.accessors.get(method);
        if (accessor == null) {
            throw new UnsupportedOperationException(method + " is not an accessor of " + type.type.getName());
        }
        switch (accessor.kind) {
            case GET_ID:
                return id;
            case SAVE:
                save();
                return null;
            case GETTER:
                synchronized (this) {
                    String column = accessor.column.name;
                    Object raw = staged.containsKey(column) ? staged.get(column) : loaded().get(column);
                    return ao.toJava(raw, accessor.valueType);
                }
            case SETTER:
                synchronized (this) {
                    staged.put(accessor.column.name, ActiveObjectsOnH2.toDatabase(args[0]));
                    return null;
                }
            case ONE_TO_MANY:
                return ao.findReferring(accessor.valueType, reverseColumn(accessor), id);
            case ONE_TO_ONE:
                Object[] rows = ao.findReferring(accessor.valueType, reverseColumn(accessor), id);
                return rows.length == 0 ? null : rows[0];
            default:
                throw new IllegalStateException(String.valueOf(accessor.kind));
        }
    }

    private String reverseColumn(EntityType.Accessor accessor) {
        EntityType target = ao.typeOf(accessor.valueType);
        if (!accessor.reverse.isEmpty()) {
            return target.columnOfMethod(accessor.reverse);
        }
        String column = target.relationColumnTo(type.type);
        if (column == null) {
            throw new IllegalStateException("No column of " + target.type.getName() + " refers to "
                    + type.type.getName());
        }
        return column;
    }

    private synchronized void save() {
        if (staged.isEmpty()) {
            return;
        }
        ao.update(type, id, staged);
        loaded().putAll(staged);
        staged.clear();
    }

    private Map<String, Object> loaded() {
        if (values == null) {
            values = ao.loadRow(type, id);
        }
        return values;
    }

    private boolean isSameRow(Object other) {
        if (other == null || !Proxy.isProxyClass(other.getClass())) {
            return false;
        }
        InvocationHandler handler = Proxy.getInvocationHandler(other);
        return handler instanceof EntityHandler && ((EntityHandler) handler).type.type == type.type
                && ((EntityHandler) handler).id == id;
    }
}
