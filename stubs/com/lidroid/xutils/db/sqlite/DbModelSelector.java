/*
 * Stand-in for xUtils 2 (not served by any registry): a Selector whose rows come back as DbModel,
 * with GROUP BY.
 */
package com.lidroid.xutils.db.sqlite;

public class DbModelSelector {
    private final Selector selector;

    private DbModelSelector(Class<?> entityType) {
        selector = Selector.from(entityType);
    }

    public static DbModelSelector from(Class<?> entityType) {
        return new DbModelSelector(entityType);
    }

    public DbModelSelector where(String column, String op, Object value) {
        selector.where(column, op, value);
        return this;
    }

    public DbModelSelector and(String column, String op, Object value) {
        selector.and(column, op, value);
        return this;
    }

    public DbModelSelector groupBy(String column) {
        selector.groupBy = column;
        return this;
    }

    public Selector getSelector() {
        return selector;
    }
}
