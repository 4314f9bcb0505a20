// Stand-in for pocketknife's EnhancedRelationalPathBase: a querydsl-sql table path whose columns the
// subclass declares with create*Col(name) builders (asPrimaryKey(), build()). Written from the plug-in's
// calls.
package com.atlassian.pocketknife.spi.querydsl;

import java.sql.Types;

import com.querydsl.core.types.Path;
import com.querydsl.core.types.dsl.BooleanPath;
import com.querydsl.core.types.dsl.DatePath;
import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.core.types.dsl.StringPath;
import com.querydsl.sql.ColumnMetadata;
import com.querydsl.sql.RelationalPathBase;

public class EnhancedRelationalPathBase<T> extends RelationalPathBase<T> {

    private int columnIndex;

    /** The table path; the table name also serves as its alias in SQL. */
    public EnhancedRelationalPathBase(Class<? extends T> type, String tableName) {
        super(type, tableName, "", tableName);
    }

    protected ColumnBuilder<NumberPath<Integer>> createIntegerCol(String name) {
        return new ColumnBuilder<>(createNumber(name, Integer.class), name, Types.INTEGER);
    }

    protected ColumnBuilder<NumberPath<Long>> createLongCol(String name) {
        return new ColumnBuilder<>(createNumber(name, Long.class), name, Types.BIGINT);
    }

    protected ColumnBuilder<NumberPath<Double>> createDoubleCol(String name) {
        return new ColumnBuilder<>(createNumber(name, Double.class), name, Types.DOUBLE);
    }

    protected <N extends Number & Comparable<?>> ColumnBuilder<NumberPath<N>> createNumberCol(String name,
                                                                                              Class<N> type) {
        return new ColumnBuilder<>(createNumber(name, type), name, sqlTypeOf(type));
    }

    protected ColumnBuilder<StringPath> createStringCol(String name) {
        return new ColumnBuilder<>(createString(name), name, Types.VARCHAR);
    }

    protected ColumnBuilder<BooleanPath> createBooleanCol(String name) {
        return new ColumnBuilder<>(createBoolean(name), name, Types.BOOLEAN);
    }

    @SuppressWarnings("rawtypes")
    protected <D extends Comparable> ColumnBuilder<DatePath<D>> createDateCol(String name, Class<D> type) {
        return new ColumnBuilder<>(createDate(name, type), name, Types.TIMESTAMP);
    }

    private static int sqlTypeOf(Class<?> type) {
        if (type == Integer.class) {
            return Types.INTEGER;
        }
        if (type == Long.class) {
            return Types.BIGINT;
        }
        return Types.DOUBLE;
    }

    /** Declares one column: its metadata is registered by build(), which answers the path. */
    public class ColumnBuilder<P extends Path<?>> {
        private final P path;
        private final String name;
        private final int sqlType;

        ColumnBuilder(P path, String name, int sqlType) {
            this.path = path;
            this.name = name;
            this.sqlType = sqlType;
        }

        public ColumnBuilder<P> asPrimaryKey() {
            createPrimaryKey(path);
            return this;
        }

        public P build() {
            return addMetadata(path, ColumnMetadata.named(name).withIndex(++columnIndex).ofType(sqlType));
        }
    }
}
