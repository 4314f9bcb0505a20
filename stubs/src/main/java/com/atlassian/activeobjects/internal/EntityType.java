// Part of the Active Objects stand-in: the table of one entity interface as Active Objects names it
// (AO_680A11_ + @Table value upper-cased, else the simple name in upper snake case), its columns (one per
// getter and setter name in upper snake case or a setter's @Mutator, relations as <NAME>_ID, enums by name,
// generated ID), the @NotNull, @Default and @Indexed/@Indexes of each, and what each method of the interface does.
// Written from the plug-in's calls.
package com.atlassian.activeobjects.internal;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.java.ao.Entity;
import net.java.ao.Mutator;
import net.java.ao.OneToMany;
import net.java.ao.OneToOne;
import net.java.ao.RawEntity;
import net.java.ao.schema.Default;
import net.java.ao.schema.Index;
import net.java.ao.schema.Indexed;
import net.java.ao.schema.Indexes;
import net.java.ao.schema.NotNull;
import net.java.ao.schema.Table;

final class EntityType {

    static final String ID = "ID";

    enum Kind { GET_ID, SAVE, GETTER, SETTER, ONE_TO_MANY, ONE_TO_ONE }

    /** What one method of the entity interface does. */
    static final class Accessor {
        final Kind kind;
        final Column column;
        final Class<?> valueType;
        final String reverse;

        Accessor(Kind kind, Column column, Class<?> valueType, String reverse) {
            this.kind = kind;
            this.column = column;
            this.valueType = valueType;
            this.reverse = reverse;
        }
    }

    static final class Column {
        final String name;
        final Class<?> javaType;
        boolean notNull;
        String defaultValue;
        boolean indexed;

        Column(String name, Class<?> javaType) {
            this.name = name;
            this.javaType = javaType;
        }

        boolean isRelation() {
            return RawEntity.class.isAssignableFrom(javaType);
        }

        String sqlType() {
            Class<?> t = javaType;
            if (t == String.class || t.isEnum()) {
                return "VARCHAR(255)";
            }
            if (t == Integer.class || t == int.class || t == Short.class || t == short.class || isRelationType(t)) {
                return "INTEGER";
            }
            if (t == Long.class || t == long.class) {
                return "BIGINT";
            }
            if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
                return "DOUBLE PRECISION";
            }
            if (t == Boolean.class || t == boolean.class) {
                return "BOOLEAN";
            }
            if (Date.class.isAssignableFrom(t)) {
                return "TIMESTAMP";
            }
            // Any other Java type gets no column here and fails with an IllegalArgumentException,
            // whereas Active Objects also maps further types such as java.net.URL and
            // java.net.URI.
            throw new IllegalArgumentException("No column type for " + t.getName() + " (" + name + ")");
        }

        String defaultLiteral() {
            if (defaultValue == null) {
                return null;
            }
            Class<?> t = javaType;
            if (t == Boolean.class || t == boolean.class) {
                return Boolean.parseBoolean(defaultValue.trim()) ? "TRUE" : "FALSE";
            }
            if (t == String.class || t.isEnum()) {
                return "'" + defaultValue.replace("'", "''") + "'";
            }
            if (t == Integer.class || t == int.class || t == Long.class || t == long.class
                    || t == Short.class || t == short.class) {
                return String.valueOf(Long.parseLong(defaultValue.trim()));
            }
            if (t == Double.class || t == double.class || t == Float.class || t == float.class) {
                return String.valueOf(Double.parseDouble(defaultValue.trim()));
            }
            throw new IllegalArgumentException("No default of type " + t.getName() + " (" + name + ")");
        }
    }

    final Class<?> type;
    final String table;
    final Map<String, Column> columns = new LinkedHashMap<>();
    final Map<Method, Accessor> accessors = new LinkedHashMap<>();
    /** Index name to its columns. */
    final Map<String, List<String>> indexes = new LinkedHashMap<>();

    EntityType(Class<?> type, String tablePrefix) {
        if (!type.isInterface() || !RawEntity.class.isAssignableFrom(type)) {
            throw new IllegalArgumentException(type.getName() + " is not an entity interface");
        }
        this.type = type;
        Table tableAnnotation = type.getAnnotation(Table.class);
        this.table = tablePrefix + (tableAnnotation != null
                ? tableAnnotation.value().toUpperCase(Locale.ROOT)
                : upperSnake(type.getSimpleName()));
        for (Method method : type.getMethods()) {
            analyse(method);
        }
        for (Method method : type.getMethods()) {
            Accessor accessor = accessors.get(method);
            if (accessor != null && accessor.column != null) {
                annotate(method, accessor.column);
            }
        }
        for (Column column : columns.values()) {
            if (column.indexed) {
                indexes.put(column.name, Collections.singletonList(column.name));
            }
        }
        Indexes multi = type.getAnnotation(Indexes.class);
        if (multi != null) {
            for (Index index : multi.value()) {
                List<String> names = new ArrayList<>();
                for (String methodName : index.methodNames()) {
                    names.add(columnOfMethod(methodName));
                }
                indexes.put(index.name().toUpperCase(Locale.ROOT), names);
            }
        }
    }

    private void analyse(Method method) {
        String name = method.getName();
        Class<?> declaring = method.getDeclaringClass();
        if (declaring == Entity.class && name.equals("getID")) {
            accessors.put(method, new Accessor(Kind.GET_ID, null, int.class, null));
            return;
        }
        if (declaring == RawEntity.class && name.equals("save")) {
            accessors.put(method, new Accessor(Kind.SAVE, null, null, null));
            return;
        }
        if (method.isDefault() || java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
            return;
        }
        if (method.isAnnotationPresent(OneToMany.class)) {
            accessors.put(method, new Accessor(Kind.ONE_TO_MANY, null, method.getReturnType().getComponentType(),
                    method.getAnnotation(OneToMany.class).reverse()));
            return;
        }
        if (method.isAnnotationPresent(OneToOne.class)) {
            accessors.put(method, new Accessor(Kind.ONE_TO_ONE, null, method.getReturnType(),
                    method.getAnnotation(OneToOne.class).reverse()));
            return;
        }
        int parameters = method.getParameterCount();
        Class<?> returnType = method.getReturnType();
        if (parameters == 0 && returnType != void.class && name.startsWith("get") && name.length() > 3) {
            accessors.put(method, new Accessor(Kind.GETTER, column(name.substring(3), returnType), returnType, null));
        } else if (parameters == 0 && (returnType == boolean.class || returnType == Boolean.class)
                && name.startsWith("is") && name.length() > 2) {
            accessors.put(method, new Accessor(Kind.GETTER, column(name.substring(2), returnType), returnType, null));
        } else if (parameters == 1 && name.startsWith("set") && name.length() > 3) {
            Class<?> valueType = method.getParameterTypes()[0];
            Mutator mutator = method.getAnnotation(Mutator.class);
            Column column = mutator != null ? columns.computeIfAbsent(mutator.value(), n -> new Column(n, valueType))
                    : column(name.substring(3), valueType);
            accessors.put(method, new Accessor(Kind.SETTER, column, valueType, null));
        }
    }

    private Column column(String field, Class<?> javaType) {
        String name = upperSnake(field) + (isRelationType(javaType) ? "_ID" : "");
        return columns.computeIfAbsent(name, n -> new Column(n, javaType));
    }

    private static void annotate(Method method, Column column) {
        if (method.isAnnotationPresent(NotNull.class)) {
            column.notNull = true;
        }
        if (method.isAnnotationPresent(Default.class)) {
            column.defaultValue = method.getAnnotation(Default.class).value();
        }
        if (method.isAnnotationPresent(Indexed.class)) {
            column.indexed = true;
        }
    }

    /** The column of a getter or setter named in @Index or @OneToMany(reverse). */
    String columnOfMethod(String methodName) {
        for (Map.Entry<Method, Accessor> entry : accessors.entrySet()) {
            if (entry.getKey().getName().equals(methodName) && entry.getValue().column != null) {
                return entry.getValue().column.name;
            }
        }
        throw new IllegalArgumentException("No column of method " + methodName + " in " + type.getName());
    }

    /** The relation column of this table that refers to rows of the given entity type, or null. */
    String relationColumnTo(Class<?> target) {
        for (Column column : columns.values()) {
            if (column.isRelation() && column.javaType.isAssignableFrom(target)) {
                return column.name;
            }
        }
        return null;
    }

    /** The entity types this one refers to: its relation columns and its @OneToMany and @OneToOne accessors. */
    Set<Class<?>> relatedTypes() {
        Set<Class<?>> related = new LinkedHashSet<>();
        for (Accessor accessor : accessors.values()) {
            if (accessor.valueType != null && isRelationType(accessor.valueType)) {
                related.add(accessor.valueType);
            }
        }
        return related;
    }

    Collection<Column> getColumns() {
        return columns.values();
    }

    static boolean isRelationType(Class<?> type) {
        return RawEntity.class.isAssignableFrom(type);
    }

    /** getUserVacationDefinition -> USER_VACATION_DEFINITION; HrGroupId -> HR_GROUP_ID. */
    static String upperSnake(String name) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (i > 0 && Character.isUpperCase(c)) {
                char previous = name.charAt(i - 1);
                boolean nextIsLower = i + 1 < name.length() && Character.isLowerCase(name.charAt(i + 1));
                if (Character.isLowerCase(previous) || Character.isDigit(previous)
                        || (Character.isUpperCase(previous) && nextIsLower)) {
                    result.append('_');
                }
            }
            result.append(Character.toUpperCase(c));
        }
        return result.toString();
    }
}
