/*
 * Turns a column name, a JSON path and optional values into SQL condition strings for JSON
 * columns, with every build method resolving a database dialect from one shared DataSource and
 * delegating the text to it. Spring sets that DataSource by constructing this class as a
 * configuration bean, so the constructor must run before any static build method is called. The
 * rest are helpers: one maps a method reference to a property name, and two check fields for the
 * JsonField annotation.
 */
package com.calberel.util;

import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.LambdaMeta;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.annotation.JsonField;
import com.calberel.dialect.DbDialect;
import com.calberel.dialect.DbDialectFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * JSON查询条件构建工具类
 * 提供静态方法，方便在非Wrapper场景中快速复用JSON字段查询逻辑
 */
@Configuration
public class JsonQueryUtil {
    /**
     * Static so the static helpers can reach it; it is written only by the constructor, and a
     * second construction replaces the value for every caller.
     */
    private static DataSource dataSource;

    /**
     * Injection through an instance constructor into a static field makes the DataSource available
     * to static callers that never hold the bean.
     */
    public JsonQueryUtil(@Autowired DataSource dataSource) {
        JsonQueryUtil.dataSource = dataSource;
    }

    /**
     * 获取字段名
     */
    public static <T, R> String getColumnName(SFunction<T, R> column) {
        LambdaMeta lambda = LambdaUtils.extract(column);
        try {
            // Calls getColumn by reflection on the runtime class of the extracted meta; if that
            // class has no such public method or the call fails, the catch falls back to the
            // implementing method's name.
            Method getColumnMethod = lambda.getClass().getMethod("getColumn");
            return (String) getColumnMethod.invoke(lambda);
        } catch (Exception e) {
            // In the fallback, a reference such as User::getUserName yields "getUserName", which
            // becomes "userName" by dropping "get" and lowering the first letter.
            String methodName = lambda.getImplMethodName();
            // The length check keeps a bare "get" from becoming an empty name; names without the
            // prefix, such as "isActive", are returned unchanged.
            if (methodName.startsWith("get") && methodName.length() > 3) {
                return StringUtils.firstToLowerCase(methodName.substring(3));
            }
            return methodName;
        }
    }

    /**
     * 构建json数组包含条件时生成JSON包含语句
     */
    public static String buildJsonAllBetweenCondition(String columnName, String jsonPath, Object value) {
        // The dialect is requested from the factory on each call, so every build method uses
        // whatever dialect the factory gives for the current DataSource; the same pattern repeats
        // in each builder below.
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonAllBetweenCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json数组包含条件时生成JSON包含语句
     */
    public static String buildJsonBetweenCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonBetweenCondition(columnName, jsonPath, value);
    }

    /**
     * 构建普通JSON提取条件
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonCondition(columnName, jsonPath, operator);
    }

    /**
     * 构建普通JSON提取条件
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        // The overloads differ only in arguments: none, one value, or a collection, and each
        // passes them to the matching dialect method with the operator unchanged.
        return dialect.buildJsonCondition(columnName, jsonPath, operator, value);
    }

    /**
     * 构建普通JSON提取条件
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator, Collection<?> values) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonCondition(columnName, jsonPath, operator, values);
    }

    /**
     * 构建JSON包含条件时生成JSON包含语句
     */
    public static String buildJsonOpInCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonOpInCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json数组不包含条件时生成JSON不包含语句
     */
    public static String buildJsonOpNotInCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonOpNotInCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json模糊查询条件左右都要%
     */
    public static String buildJsonLikeCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json模糊不查询条件左右都要%
     */
    public static String buildJsonNotLikeCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonNotLikeCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json模糊查询条件右要%
     */
    public static String buildJsonLikeRightCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeRightCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json模糊查询条件左要%
     */
    public static String buildJsonLikeLeftCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeLeftCondition(columnName, jsonPath, value);
    }

    /**
     * 构建JSON字段存在条件
     *
     * @param columnName 字段名
     * @param jsonPath JSON路径表达式，如 $.user.name
     * @return SQL条件字符串
     */
    public static String buildJsonExistsCondition(String columnName, String jsonPath) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonExistsCondition(columnName, jsonPath);
    }

    /**
     * 获取字段上的JsonField注解
     *
     * @param field 字段对象
     * @return JsonField注解，如果不存在则返回null
     */
    public static JsonField getJsonFieldAnnotation(Field field) {
        // A null field gives null instead of throwing, matching isJsonField, which gives false for
        // null.
        if (field == null) {
            return null;
        }
        return field.getAnnotation(JsonField.class);
    }

    /**
     * 检查字段是否包含JsonField注解
     *
     * @param field 字段对象
     * @return 是否包含注解
     */
    public static boolean isJsonField(Field field) {
        return field != null && field.isAnnotationPresent(JsonField.class);
    }
}
