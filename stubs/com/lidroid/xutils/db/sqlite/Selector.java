// Replacement for xUtils' Selector: only the members this app calls.
package com.lidroid.xutils.db.sqlite;

/**
 * A SELECT * on an entity's table with an optional WHERE, ORDER BY and LIMIT. The DAO turns it into
 * SQL with bound values.
 */
public class Selector {

    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private String orderByColumn;
    private boolean orderByDesc;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        this.orderByColumn = columnName;
        this.orderByDesc = desc;
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * The condition, or null for all rows.
     */
    public WhereBuilder getWhereBuilder() {
        return whereBuilder;
    }

    /**
     * The ORDER BY clause without the keywords (e.g. "messageId" DESC), or null.
     */
    public String getOrderBySql() {
        if (orderByColumn == null) {
            return null;
        }
        return WhereBuilder.quoteName(orderByColumn) + (orderByDesc ? " DESC" : " ASC");
    }

    /**
     * The row limit, or -1 for none.
     */
    public int getLimit() {
        return limit;
    }
}
