// Stand-in for Active Objects (the ActiveObjects component the plug-in imports): a working replacement over
// the host's H2 database. Entities are interface proxies over tables AO_680A11_<TABLE>; find/get/create/
// delete/migrate run SQL on the database of jirahost.HostDatabase, each call committing on its own; migrate also
// brings up the tables of the entities a migrated one refers to (relations, @OneToMany, @OneToOne).
// The host hands in the <ao> module's entities and upgrade tasks with configure(...); on first use the
// upgrade tasks newer than the stored model version run in ascending order, then the entities are migrated.
// Written from the plug-in's calls.
package com.atlassian.activeobjects.internal;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.inject.Named;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

import jirahost.HostDatabase;
import net.java.ao.DBParam;
import net.java.ao.Entity;
import net.java.ao.Query;
import net.java.ao.RawEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Named
public class ActiveObjectsOnH2 implements ActiveObjects {

    /** The table name prefix of the plug-in's entities (its query types name the same tables). */
    public static final String TABLE_PREFIX = "AO_680A11_";
    /** Where the plug-in's model version is kept. */
    private static final String VERSION_TABLE = "HOST_AO_MODEL_VERSION";

    private static final Logger log = LoggerFactory.getLogger(ActiveObjectsOnH2.class);

    private final HostDatabase database;
    private final Map<Class<?>, EntityType> types = new ConcurrentHashMap<>();
    private final Object initLock = new Object();
    private List<Class<? extends RawEntity<?>>> entities = Collections.emptyList();
    private List<ActiveObjectsUpgradeTask> upgradeTasks = Collections.emptyList();
    private volatile boolean initialised;
    private Thread initialisingThread;

    public ActiveObjectsOnH2(HostDatabase database) {
        this.database = database;
    }

    /**
     * The host hands in the &lt;ao&gt; module: its entities and its upgrade tasks. They take effect on the next
     * call of any other method: the tasks newer than the stored model version run in ascending order, each
     * storing its version when done, then the entities are migrated.
     */
    public void configure(List<Class<? extends RawEntity<?>>> entities, List<ActiveObjectsUpgradeTask> upgradeTasks) {
        synchronized (initLock) {
            this.entities = new ArrayList<>(entities);
            this.upgradeTasks = new ArrayList<>(upgradeTasks);
            this.initialised = false;
        }
    }

    private void ensureInitialised() {
        if (initialised) {
            return;
        }
        synchronized (initLock) {
            if (initialised || initialisingThread == Thread.currentThread()) {
                return;
            }
            initialisingThread = Thread.currentThread();
            try {
                upgradeAndMigrate();
                initialised = true;
            } finally {
                initialisingThread = null;
            }
        }
    }

    private void upgradeAndMigrate() {
        execute("CREATE TABLE IF NOT EXISTS " + VERSION_TABLE
                + " (TABLE_PREFIX VARCHAR(64) PRIMARY KEY, MODEL_VERSION VARCHAR(32))");
        ModelVersion current = storedModelVersion();
        List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>(upgradeTasks);
        tasks.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
        for (ActiveObjectsUpgradeTask task : tasks) {
            ModelVersion taskVersion = task.getModelVersion();
            if (current == null || current.isOlderThan(taskVersion)) {
                log.info("Active Objects upgrade task {} from model version {} to {}",
                        task.getClass().getName(), current, taskVersion);
                task.upgrade(current, this);
                current = taskVersion;
                storeModelVersion(current);
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends RawEntity<?>>[] all = entities.toArray(new Class[0]);
        migrate(all);
    }

    private ModelVersion storedModelVersion() {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT MODEL_VERSION FROM " + VERSION_TABLE + " WHERE TABLE_PREFIX = ?")) {
            statement.setString(1, TABLE_PREFIX);
            try (ResultSet rs = statement.executeQuery()) {
                return rs.next() ? ModelVersion.valueOf(rs.getString(1)) : null;
            }
        } catch (SQLException e) {
            throw failure("reading the model version", e);
        }
    }

    private void storeModelVersion(ModelVersion version) {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "MERGE INTO " + VERSION_TABLE + " (TABLE_PREFIX, MODEL_VERSION) KEY (TABLE_PREFIX) VALUES (?, ?)")) {
            statement.setString(1, TABLE_PREFIX);
            statement.setString(2, version.toString());
            statement.executeUpdate();
        } catch (SQLException e) {
            throw failure("storing the model version", e);
        }
    }

    @Override
    public void migrate(Class<? extends RawEntity<?>>... entityTypes) {
        ensureInitialised();
        try (Connection connection = database.getConnection()) {
            Set<Class<?>> migrated = new HashSet<>();
            for (Class<? extends RawEntity<?>> entityType : entityTypes) {
                migrateWithRelated(connection, entityType, migrated);
            }
        } catch (SQLException e) {
            throw failure("migrating " + Arrays.toString(entityTypes), e);
        }
    }

    /** As Active Objects does, the entities a migrated one refers to get their tables too. */
    private void migrateWithRelated(Connection connection, Class<?> entityType, Set<Class<?>> migrated)
            throws SQLException {
        if (migrated.add(entityType)) {
            EntityType type = typeOf(entityType);
            migrate(connection, type);
            for (Class<?> related : type.relatedTypes()) {
                migrateWithRelated(connection, related, migrated);
            }
        }
    }

    private void migrate(Connection connection, EntityType type) throws SQLException {
        Set<String> existing = existingColumns(connection, type.table);
        try (Statement statement = connection.createStatement()) {
            if (existing.isEmpty()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(quote(type.table)).append(" (")
                        .append(quote(EntityType.ID)).append(" INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY");
                for (EntityType.Column column : type.getColumns()) {
                    if (!column.name.equals(EntityType.ID)) {
                        sql.append(", ").append(columnDefinition(column, true));
                    }
                }
                statement.execute(sql.append(")").toString());
            } else {
                boolean empty = isEmpty(connection, type.table);
                for (EntityType.Column column : type.getColumns()) {
                    if (!existing.contains(column.name)) {
                        statement.execute("ALTER TABLE " + quote(type.table) + " ADD COLUMN "
                                + columnDefinition(column, empty || column.defaultValue != null));
                    }
                }
            }
            for (Map.Entry<String, List<String>> index : type.indexes.entrySet()) {
                statement.execute("CREATE INDEX IF NOT EXISTS " + quote("IDX_" + type.table + "_" + index.getKey())
                        + " ON " + quote(type.table) + " ("
                        + index.getValue().stream().map(ActiveObjectsOnH2::quote).collect(Collectors.joining(", ")) + ")");
            }
        }
    }

    private static String columnDefinition(EntityType.Column column, boolean notNullAllowed) {
        StringBuilder sql = new StringBuilder(quote(column.name)).append(' ').append(column.sqlType());
        String defaultLiteral = column.defaultLiteral();
        if (defaultLiteral != null) {
            sql.append(" DEFAULT ").append(defaultLiteral);
        }
        if (column.notNull && notNullAllowed) {
            sql.append(" NOT NULL");
        }
        return sql.toString();
    }

    private static Set<String> existingColumns(Connection connection, String table) throws SQLException {
        Set<String> columns = new HashSet<>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                + " WHERE TABLE_SCHEMA = CURRENT_SCHEMA AND TABLE_NAME = ?")) {
            statement.setString(1, table);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    columns.add(rs.getString(1));
                }
            }
        }
        return columns;
    }

    private static boolean isEmpty(Connection connection, String table) throws SQLException {
        try (Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT 1 FROM " + quote(table) + " LIMIT 1")) {
            return !rs.next();
        }
    }

    @Override
    public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
        ensureInitialised();
        EntityType entityType = typeOf(type);
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (DBParam param : params) {
            columns.add(quote(param.getField().toUpperCase(Locale.ROOT)));
            values.add(toDatabase(param.getValue()));
        }
        String sql = columns.isEmpty()
                ? "INSERT INTO " + quote(entityType.table) + " DEFAULT VALUES"
                : "INSERT INTO " + quote(entityType.table) + " (" + String.join(", ", columns) + ") VALUES ("
                        + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
        int id;
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql, new String[] {EntityType.ID})) {
            bind(statement, values);
            statement.executeUpdate();
            try (ResultSet keys = statement.getGeneratedKeys()) {
                keys.next();
                id = keys.getInt(1);
            }
        } catch (SQLException e) {
            throw failure(sql, e);
        }
        return type.cast(newProxy(entityType, id, loadRow(entityType, id)));
    }

    @Override
    public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
        ensureInitialised();
        if (key == null) {
            return null;
        }
        EntityType entityType = typeOf(type);
        List<Map<String, Object>> rows = select("SELECT * FROM " + quote(entityType.table) + " WHERE "
                + quote(EntityType.ID) + " = ?", Collections.singletonList(key));
        return rows.isEmpty() ? null : type.cast(newProxy(entityType, idOf(rows.get(0)), rows.get(0)));
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
        return find(type, Query.select());
    }

    @Override
    public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
        ensureInitialised();
        EntityType entityType = typeOf(type);
        String alias = query.getAlias(type);
        String qualifier = alias != null ? alias : quote(entityType.table);
        StringBuilder sql = new StringBuilder("SELECT ");
        if (query.isDistinct()) {
            sql.append("DISTINCT ");
        }
        sql.append(qualifier).append(".* FROM ").append(quote(entityType.table));
        if (alias != null) {
            sql.append(' ').append(alias);
        }
        for (Query.Join join : query.getJoins()) {
            EntityType joined = typeOf(join.getTable());
            String joinedAlias = query.getAlias(join.getTable());
            String joinedQualifier = joinedAlias != null ? joinedAlias : quote(joined.table);
            sql.append(" JOIN ").append(quote(joined.table));
            if (joinedAlias != null) {
                sql.append(' ').append(joinedAlias);
            }
            sql.append(" ON ").append(join.getOn() != null
                    ? join.getOn() : relationCondition(entityType, qualifier, joined, joinedQualifier));
        }
        if (query.getWhereClause() != null) {
            sql.append(" WHERE ").append(query.getWhereClause());
        }
        if (query.getOrderClause() != null) {
            sql.append(" ORDER BY ").append(query.getOrderClause());
        }
        if (query.getLimit() >= 0) {
            sql.append(" LIMIT ").append(query.getLimit());
        }
        List<Object> params = new ArrayList<>();
        flatten(query.getWhereParams(), params);
        return proxies(type, entityType, select(sql.toString(), params));
    }

    /** A join without ON follows the relation between the two tables. */
    private static String relationCondition(EntityType main, String mainQualifier, EntityType joined,
                                            String joinedQualifier) {
        String column = main.relationColumnTo(joined.type);
        if (column != null) {
            return mainQualifier + "." + quote(column) + " = " + joinedQualifier + "." + quote(EntityType.ID);
        }
        column = joined.relationColumnTo(main.type);
        if (column != null) {
            return joinedQualifier + "." + quote(column) + " = " + mainQualifier + "." + quote(EntityType.ID);
        }
        throw new IllegalArgumentException("No relation between " + main.type.getName() + " and " + joined.type.getName());
    }

    @Override
    public void delete(RawEntity<?>... entitiesToDelete) {
        ensureInitialised();
        try (Connection connection = database.getConnection()) {
            for (RawEntity<?> entity : entitiesToDelete) {
                if (entity == null) {
                    continue;
                }
                EntityHandler handler = handlerOf(entity);
                if (handler == null) {
                    throw new IllegalArgumentException("Not an entity of this store: " + entity);
                }
                try (PreparedStatement statement = connection.prepareStatement("DELETE FROM "
                        + quote(handler.type.table) + " WHERE " + quote(EntityType.ID) + " = ?")) {
                    statement.setInt(1, handler.id);
                    statement.executeUpdate();
                }
            }
        } catch (SQLException e) {
            throw failure("deleting " + Arrays.toString(entitiesToDelete), e);
        }
    }

    @Override
    public void flushAll() {
        // Here flushAll only runs any pending upgrade and migration. Values an entity proxy has
        // already loaded stay as they are, unlike Active Objects, whose flushAll clears the cached
        // values of all entities.
        ensureInitialised();
    }

    // ---- used by the entity proxies

    EntityType typeOf(Class<?> type) {
        return types.computeIfAbsent(type, t -> new EntityType(t, TABLE_PREFIX));
    }

    /** The row's values by column name; empty when the row is gone. */
    Map<String, Object> loadRow(EntityType type, int id) {
        List<Map<String, Object>> rows = select("SELECT * FROM " + quote(type.table) + " WHERE "
                + quote(EntityType.ID) + " = ?", Collections.singletonList(id));
        return rows.isEmpty() ? new LinkedHashMap<>() : rows.get(0);
    }

    void update(EntityType type, int id, Map<String, Object> values) {
        List<String> assignments = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            assignments.add(quote(entry.getKey()) + " = ?");
            params.add(entry.getValue());
        }
        params.add(id);
        String sql = "UPDATE " + quote(type.table) + " SET " + String.join(", ", assignments) + " WHERE "
                + quote(EntityType.ID) + " = ?";
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            statement.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    /** The rows of the target type whose column refers to the given ID, by ID. */
    Object[] findReferring(Class<?> target, String column, int id) {
        EntityType targetType = typeOf(target);
        List<Map<String, Object>> rows = select("SELECT * FROM " + quote(targetType.table) + " WHERE " + quote(column)
                + " = ? ORDER BY " + quote(EntityType.ID), Collections.singletonList(id));
        return proxies(target, targetType, rows);
    }

    /** A column value as the accessor's Java type: relations as entities, enums by name, dates as Date. */
    Object toJava(Object raw, Class<?> target) {
        if (raw == null) {
            return primitiveDefault(target);
        }
        if (EntityType.isRelationType(target)) {
            return newProxy(typeOf(target), ((Number) raw).intValue(), null);
        }
        if (target.isEnum()) {
            return enumValue(target, raw.toString());
        }
        if (Date.class.isAssignableFrom(target) && raw instanceof Date) {
            return new Date(((Date) raw).getTime());
        }
        if (raw instanceof Number) {
            Number number = (Number) raw;
            if (target == Integer.class || target == int.class) {
                return number.intValue();
            }
            if (target == Long.class || target == long.class) {
                return number.longValue();
            }
            if (target == Double.class || target == double.class) {
                return number.doubleValue();
            }
            if (target == Float.class || target == float.class) {
                return number.floatValue();
            }
            if (target == Short.class || target == short.class) {
                return number.shortValue();
            }
            if (target == Boolean.class || target == boolean.class) {
                return number.intValue() != 0;
            }
        }
        if (target == String.class) {
            return raw.toString();
        }
        return raw;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> target, String name) {
        return Enum.valueOf((Class<? extends Enum>) target, name);
    }

    private static Object primitiveDefault(Class<?> target) {
        if (!target.isPrimitive()) {
            return null;
        }
        if (target == boolean.class) {
            return false;
        }
        if (target == long.class) {
            return 0L;
        }
        if (target == double.class) {
            return 0d;
        }
        if (target == float.class) {
            return 0f;
        }
        if (target == short.class) {
            return (short) 0;
        }
        return 0;
    }

    /** A value as stored: an entity by its ID, an enum by name, a Date as a Timestamp. */
    static Object toDatabase(Object value) {
        if (value instanceof RawEntity) {
            EntityHandler handler = handlerOf((RawEntity<?>) value);
            return handler != null ? handler.id : ((Entity) value).getID();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date && !(value instanceof Timestamp) && !(value instanceof java.sql.Date)) {
            return new Timestamp(((Date) value).getTime());
        }
        return value;
    }

    private static void flatten(Object[] values, List<Object> into) {
        for (Object value : values) {
            if (value instanceof Object[]) {
                flatten((Object[]) value, into);
            } else if (value instanceof Collection) {
                flatten(((Collection<?>) value).toArray(), into);
            } else {
                into.add(toDatabase(value));
            }
        }
    }

    private static EntityHandler handlerOf(RawEntity<?> entity) {
        if (!Proxy.isProxyClass(entity.getClass())) {
            return null;
        }
        InvocationHandler handler = Proxy.getInvocationHandler(entity);
        return handler instanceof EntityHandler ? (EntityHandler) handler : null;
    }

    private Object newProxy(EntityType type, int id, Map<String, Object> values) {
        return Proxy.newProxyInstance(type.type.getClassLoader(), new Class<?>[] {type.type},
                new EntityHandler(this, type, id, values));
    }

    @SuppressWarnings("unchecked")
    private <T> T[] proxies(Class<T> type, EntityType entityType, List<Map<String, Object>> rows) {
        T[] result = (T[]) Array.newInstance(type, rows.size());
        for (int i = 0; i < rows.size(); i++) {
            result[i] = type.cast(newProxy(entityType, idOf(rows.get(i)), rows.get(i)));
        }
        return result;
    }

    private static int idOf(Map<String, Object> row) {
        return ((Number) row.get(EntityType.ID)).intValue();
    }

    private List<Map<String, Object>> select(String sql, List<Object> params) {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, params);
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet rs = statement.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), rs.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    private void execute(String sql) {
        try (Connection connection = database.getConnection(); Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    private static void bind(PreparedStatement statement, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, toDatabase(params.get(i)));
        }
    }

    private static String quote(String identifier) {
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static IllegalStateException failure(String what, SQLException e) {
        return new IllegalStateException("Active Objects failed: " + what + ": " + e.getMessage(), e);
    }
}
