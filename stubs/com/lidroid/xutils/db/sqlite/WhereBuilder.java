// Replacement for xUtils' WhereBuilder: only the members this app calls.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A WHERE condition made of "column op ?" terms joined by AND. Values are kept apart from the SQL
 * and bound as parameters (Boolean as 1/0, Date as epoch ms).
 */
public class WhereBuilder {

    private static final Set<String> OPERATORS = new HashSet<String>(
            Arrays.asList("=", "!=", "<>", "<", "<=", ">", ">="));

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
        String operator = op == null ? "" : op.trim();
        if (!OPERATORS.contains(operator)) {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
        if (sql.length() > 0) {
            sql.append(' ').append(conjunction).append(' ');
        }
        String column = quoteName(columnName);
        if (value == null && "=".equals(operator)) {
            sql.append(column).append(" IS NULL");
        } else if (value == null && ("!=".equals(operator) || "<>".equals(operator))) {
            sql.append(column).append(" IS NOT NULL");
        } else {
            sql.append(column).append(' ').append(operator).append(" ?");
            args.add(toBindValue(value));
        }
    }

    static String quoteName(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static Object toBindValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}
