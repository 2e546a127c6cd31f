/*
 * Stand-in for xUtils 2 (not served by any registry): builds a SELECT over an entity's table,
 * with every value bound as a parameter.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps WHERE terms and their bound args in step, in the order they are added. Both where and and
 * add an AND term, while in xUtils where starts a new clause and values are written into the SQL
 * text.
 */
public class Selector {
    private final Class<?> entityType;
    private final List<String> conditions = new ArrayList<>();
    private final List<String> args = new ArrayList<>();
    private String orderBy;
    String groupBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public static String tableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    public Selector where(String column, String op, Object value) {
        if (value instanceof List) {
            List<?> values = (List<?>) value;
            StringBuilder marks = new StringBuilder();
            for (Object v : values) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                args.add(String.valueOf(v));
            }
            conditions.add(column + " " + op + " (" + marks + ")");
        } else {
            conditions.add(column + " " + op + " ?");
            args.add(String.valueOf(value));
        }
        return this;
    }

    public Selector and(String column, String op, Object value) {
        return where(column, op, value);
    }

    public Selector orderBy(String column) {
        return orderBy(column, false);
    }

    public Selector orderBy(String column, boolean desc) {
        orderBy = column + (desc ? " DESC" : "");
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM " + tableName(entityType));
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (groupBy != null) {
            sql.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        return sql.toString();
    }
}
