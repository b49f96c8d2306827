/*
 * PostgreSQL dialect that casts the column to jsonb and walks the path with -> steps. When a text
 * value is compared, the last step becomes ->>. getJsonPathExpr builds the step chain, getPathExpr
 * rewrites its final arrow, and getConditionFormat adds a numeric cast when the value is a Number.
 * Strings have only their single quotes doubled, and range bounds are parsed as numbers.
 */
package com.calberel.dialect.impl;

import com.calberel.dialect.DbDialect;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.util.Collection;

public class PostgreSQLDialect implements DbDialect {
    private static final ObjectMapper JSON = new ObjectMapper();

    @Override
    public String getDbType() {
        return "postgresql";
    }

    @Override
    public String buildJsonCondition(String columnName, String jsonPath, String operator) {
        return String.format("%s%s %s", columnName, getPathExpr(jsonPath), operator);
    }

    @Override
    public String buildJsonCondition(String columnName, String jsonPath, String operator, Object Value) {
        // Example: info, age, > and 18 give (info::jsonb ->> 'age')::numeric > 18. With the String
        // "18", the comparison stays on text.
        return String.format(getConditionFormat(Value), columnName, getPathExpr(jsonPath), operator, formatValue(Value));
    }

    @Override
    public String buildJsonCondition(String columnName, String jsonPath, String operator, Collection<?> values) {
        StringBuilder str = new StringBuilder("(");
        for (Object Value : values) {
            str.append(formatValue(Value)).append(",");
        }
        str.replace(str.length() - 1, str.length(), ")");
        // The first element alone chooses the format, so an empty collection throws
        // NoSuchElementException here. For [1, 2] with in, the result is (info::jsonb ->>
        // 'age')::numeric in (1,2).
        return String.format(getConditionFormat(values.iterator().next()), columnName, getPathExpr(jsonPath), operator, str);
    }

    /**
     * Keeps the jsonb value with -> so that @> tests containment: ["a"] gives info::jsonb ->
     * 'tags' @> '["a"]'::jsonb.
     */
    @Override
    public String buildJsonOpInCondition(String columnName, String jsonPath, Object Value) {
        // 值（单个值或列表）转为jsonb，判断JSON路径下的值是否包含它
        return String.format("%s%s @> %s::jsonb", columnName, getJsonPathExpr(jsonPath), formatValue(JSON.valueToTree(Value).toString()));
    }

    @Override
    public String buildJsonOpNotInCondition(String columnName, String jsonPath, Object Value) {
        // The brackets keep NOT applied to the whole containment test.
        return "NOT (" + buildJsonOpInCondition(columnName, jsonPath, Value) + ")";
    }

    @Override
    public String buildJsonAllBetweenCondition(String columnName, String jsonPath, Object Value) {
        String[] values = ((String) Value).split(",");
        // The extracted text is cast to numeric so the bounds compare as numbers, not as strings.
        return String.format("(%s%s)::numeric %s %s and (%s%s)::numeric %s %s", columnName, getPathExpr(jsonPath), ">=", number(values[0]), columnName, getPathExpr(jsonPath), "<=", number(values[1]));
    }

    @Override
    public String buildJsonBetweenCondition(String columnName, String jsonPath, Object Value) {
        String[] values = ((String) Value).split(",");
        return String.format("(%s%s)::numeric %s %s and (%s%s)::numeric %s %s", columnName, getPathExpr(jsonPath), ">", number(values[0]), columnName, getPathExpr(jsonPath), "<", number(values[1]));
    }

    @Override
    public String buildJsonLikeCondition(String columnName, String jsonPath, Object Value) {
        return String.format("%s%s like '%%%s%%'", columnName, getPathExpr(jsonPath), String.valueOf(Value).replace("'", "''"));
    }

    @Override
    public String buildJsonNotLikeCondition(String columnName, String jsonPath, Object Value) {
        return String.format("%s%s not like '%%%s%%'", columnName, getPathExpr(jsonPath), String.valueOf(Value).replace("'", "''"));
    }

    @Override
    public String buildJsonLikeRightCondition(String columnName, String jsonPath, Object Value) {
        return String.format("%s%s like'%s%%'", columnName, getPathExpr(jsonPath), String.valueOf(Value).replace("'", "''"));
    }

    @Override
    public String buildJsonLikeLeftCondition(String columnName, String jsonPath, Object Value) {
        return String.format("%s%s like'%%%s'", columnName, getPathExpr(jsonPath), String.valueOf(Value).replace("'", "''"));
    }

    @Override
    public String buildJsonExistsCondition(String columnName, String jsonPath) {
        return String.format("%s%s is not null", columnName, getPathExpr(jsonPath));
    }

    /**
     * ->> 取出路径下的文本值
     */
    private String getPathExpr(String jsonPath) {
        String pathExpr = getJsonPathExpr(jsonPath);
        // Example: ::jsonb -> 'user' -> 'name' becomes ::jsonb -> 'user' ->> 'name'. A path with
        // no steps, such as $, has no arrow, so substring throws.
        int last = pathExpr.lastIndexOf(" -> ");
        return pathExpr.substring(0, last) + " ->> " + pathExpr.substring(last + 4);
    }

    /**
     * -> 取出路径（age、$.age、$.user.name、$.tags[0]）下的jsonb值
     */
    private String getJsonPathExpr(String jsonPath) {
        // Splits at dots and just before each bracket, so $.tags[0] gives $, tags and [0], and
        // user.name gives user and name.
        String[] pathElements = jsonPath.split("\\.|(?=\\[)");
        StringBuilder pathBuilder = new StringBuilder("::jsonb");

        for (String element : pathElements) {
            // Empty pieces are skipped along with the $ root.
            if (element.isEmpty() || element.startsWith("$")) continue;

            // Array indexes go in unquoted, so [0] becomes -> 0 and jsonb treats it as a position,
            // not a key.
            if (element.matches("\\[\\d+\\]")) {
                // 数组访问
                pathBuilder.append(" -> ").append(element.substring(1, element.length() - 1));
            } else {
                // 对象属性
                pathBuilder.append(" -> '").append(element).append("'");
            }
        }
        return pathBuilder.toString();
    }

    /**
     * 值为数字时，把取出的文本转为numeric后按数值比较
     */
    private String getConditionFormat(Object value) {
        return value instanceof Number ? "(%s%s)::numeric %s %s" : "%s%s %s %s";
    }

    /**
     * 区间边界按数字写进SQL，不是数字时抛出NumberFormatException
     */
    private String number(String value) {
        return new BigDecimal(value.trim()).toString();
    }

    private String formatValue(Object value) {
        if (value == null) return "NULL";
        if (value instanceof String) {
            // Backslashes are left as they are; only single quotes are doubled, so it's becomes
            // 'it''s'.
            return "'" + ((String) value).replace("'", "''") + "'";
        }
        return value.toString();
    }
}
