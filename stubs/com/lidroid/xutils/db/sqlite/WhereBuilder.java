// Replacement for xUtils' WhereBuilder: only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A WHERE condition made of "column op ?" terms joined by AND. Values are kept apart from the SQL
 * and bound as parameters.
 */
public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append("AND", columnName, op, value);
        return this;
    }

    /**
     * The condition with '?' placeholders, e.g. "messageId" >= ? AND "messageId" <= ?.
     */
    public String getSql() {
        return sql.toString();
    }

    /**
     * Bind values in placeholder order.
     */
    public List<Object> getArgs() {
        return Collections.unmodifiableList(args);
    }

    private void append(String conjunction, String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(' ').append(conjunction).append(' ');
        }
        sql.append(quoteName(columnName)).append(' ').append(op).append(" ?");
        args.add(value);
    }

    static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
