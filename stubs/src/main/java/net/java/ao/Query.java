// Stand-in for Active Objects' Query: the parts of a SELECT over an entity's table (distinct, aliases,
// joins, a raw WHERE clause with ? parameters, ORDER BY, LIMIT), turned into SQL by the
// ActiveObjects replacement. Written from the plug-in's calls.
package net.java.ao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    private boolean distinct;
    private final Map<Class<?>, String> aliases = new LinkedHashMap<>();
    private final List<Join> joins = new ArrayList<>();
    private String whereClause;
    private Object[] whereParams = new Object[0];
    private String orderClause;
    private int limit = -1;

    public static Query select() {
        return new Query();
    }

    public Query distinct() {
        distinct = true;
        return this;
    }

    public Query alias(Class<? extends RawEntity<?>> table, String alias) {
        aliases.put(table, alias);
        return this;
    }

    /** Joins the table; the ON condition follows the relation between the two entities. */
    public Query join(Class<? extends RawEntity<?>> join) {
        joins.add(new Join(join, null));
        return this;
    }

    public Query join(Class<? extends RawEntity<?>> join, String on) {
        joins.add(new Join(join, on));
        return this;
    }

    public Query where(String clause, Object... params) {
        whereClause = clause;
        whereParams = params == null ? new Object[0] : params;
        return this;
    }

    public Query order(String clause) {
        orderClause = clause;
        return this;
    }

    public Query limit(int limit) {
        this.limit = limit;
        return this;
    }

    public boolean isDistinct() {
        return distinct;
    }

    public String getAlias(Class<?> table) {
        return aliases.get(table);
    }

    public List<Join> getJoins() {
        return Collections.unmodifiableList(joins);
    }

    public String getWhereClause() {
        return whereClause;
    }

    public Object[] getWhereParams() {
        return whereParams;
    }

    public String getOrderClause() {
        return orderClause;
    }

    public int getLimit() {
        return limit;
    }

    /** One joined table with its ON condition, or null for the relation's own. */
    public static class Join {
        private final Class<? extends RawEntity<?>> table;
        private final String on;

        Join(Class<? extends RawEntity<?>> table, String on) {
            this.table = table;
            this.on = on;
        }

        public Class<? extends RawEntity<?>> getTable() {
            return table;
        }

        public String getOn() {
            return on;
        }
    }
}
