/*
 * Contract for a database dialect that turns a condition on a JSON column into a SQL fragment. It
 * takes the column name, a path inside the JSON and usually a value. Each method returns plain
 * text with any value written inline, so quoting and escaping are left to the implementation.
 */
package com.calberel.dialect;

import java.util.Collection;

public interface DbDialect {
    //数据库类型标识
    String getDbType();

    //json条件构建
    String buildJsonCondition(String columnName, String path, String operator);
    /**
     * The three-argument form is for operators without an operand, such as is null.
     */
    String buildJsonCondition(String columnName, String path, String operator, Object Value);

    //in/not in
    String buildJsonCondition(String columnName, String jsonPath, String opStr, Collection<?> values);
    String buildJsonOpInCondition(String columnName, String jsonPath, Object Value);
    String buildJsonOpNotInCondition(String columnName, String jsonPath, Object Value);

    //between
    String buildJsonAllBetweenCondition(String columnName, String jsonPath, Object Value);
    String buildJsonBetweenCondition(String columnName, String jsonPath, Object Value);

    //like
    String buildJsonLikeCondition(String columnName, String jsonPath, Object Value);
    String buildJsonNotLikeCondition(String columnName, String jsonPath, Object Value);
    String buildJsonLikeRightCondition(String columnName, String jsonPath, Object Value);
    String buildJsonLikeLeftCondition(String columnName, String jsonPath, Object Value);

    //exists
    String buildJsonExistsCondition(String columnName, String jsonPath);
}
