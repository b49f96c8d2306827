package com.calberel.mybatis.json.util;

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
 * Spring creates this bean, and its constructor fills the static data source. Every static builder
 * below reads that field, so they only work after the bean has been created.
 */
@Configuration("mybatisJsonQueryUtil")
public class JsonQueryUtil {

    /**
     * This is static so the static helpers can reach it. Each new instance overwrites it with its
     * own data source.
     */
    private static DataSource dataSource;

    public JsonQueryUtil(@Autowired DataSource dataSource) {
        JsonQueryUtil.dataSource = dataSource;
    }

    /**
     * 获取 lamda 表达式对应的字段名
     *
     * @param column lamda 表达式 例如 User::getId
     * @return 字段名 例如 id
     */
    public static <T, R> String getColumnName(SFunction<T, R> column) {
        // The column name is read through a getColumn method when the LambdaMeta implementation
        // has one. It is looked up by reflection, so an implementation without it, or a failing
        // call, falls through to the catch.
        LambdaMeta lambda = LambdaUtils.extract(column);
        try {
            Method getColumnMethod = lambda.getClass().getMethod("getColumn");
            return (String) getColumnMethod.invoke(lambda);
        } catch (Exception e) {
            // If the lookup fails, the name comes from the getter instead. For example,
            // getUserName gives userName. A bare "get" is returned unchanged, and so is a name
            // without the prefix, such as isActive.
            String methodName = lambda.getImplMethodName();
            if (methodName.startsWith("get") && methodName.length() > 3) {
                return StringUtils.firstToLowerCase(methodName.substring(3));
            }
            return methodName;
        }
    }

    /**
     * 构建 json 字段的所有参数都需要满足 >= value 和 <= value 的条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param value      比较值
     * @return String
     */
    public static String buildJsonAllBetweenCondition(String columnName, String jsonPath, Object value) {
        // The dialect is resolved from the data source on every call. All builders in this class
        // only delegate to it, so the SQL text they return is whatever that dialect produces.
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonAllBetweenCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的所有参数都需要满足 >= value 和 <= value 的条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param value      比较值
     * @return String
     */
    public static String buildJsonBetweenCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonBetweenCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的查询条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param operator   比较操作符
     * @return String 类型的条件语句
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonCondition(columnName, jsonPath, operator);
    }


    /**
     * 构建 json 字段的查询条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param operator   比较操作符
     * @param value      比较值
     * @return String 类型的条件语句
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonCondition(columnName, jsonPath, operator, value);
    }

    /**
     * 构建 json 字段的查询条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param operator   比较操作符
     * @param values     比较值列表
     * @return String 类型的条件语句
     */
    public static String buildJsonCondition(String columnName, String jsonPath, String operator, Collection<?> values) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonCondition(columnName, jsonPath, operator, values);
    }

    /**
     * 构建json字段的In条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param value      IN 条件的值，可以是单个值或者值列表
     * @return String 类型的条件语句
     */
    public static String buildJsonOpInCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonOpInCondition(columnName, jsonPath, value);
    }

    /**
     * 构建json字段的Not In条件
     *
     * @param columnName JSON 字段名
     * @param jsonPath   JSON 字段的路径
     * @param value      NOT IN 条件的值，可以是单个值或者值列表
     * @return String 类型的条件语句
     */
    public static String buildJsonOpNotInCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonOpNotInCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的 LIKE 条件
     * <p>
     * 本方法用于生成 json 字段的 LIKE 查询条件
     *
     * @param columnName JSON 字段名 用于标识数据库表中的列
     * @param jsonPath   JSON 字段的路径 用于指定在 JSON 字段中要匹配的特定属性路径
     * @param value      用于 LIKE 比较的字符串 不需要包含通配符 方法将自动添加通配符
     * @return 返回生成的 LIKE 条件字符串 可用于构建 SQL 查询
     */
    public static String buildJsonLikeCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的 NOT LIKE 条件
     * <p>
     * 本方法用于生成 json 字段的 NOT LIKE 查询条件
     *
     * @param columnName JSON 字段名 用于标识数据库表中的列
     * @param jsonPath   JSON 字段的路径 用于指定在 JSON 字段中要匹配的特定属性路径
     * @param value      用于 NOT LIKE 比较的字符串 不需要包含通配符 方法将自动添加通配符
     * @return 返回生成的 NOT LIKE 条件字符串 可用于构建 SQL 查询
     */
    public static String buildJsonNotLikeCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonNotLikeCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的 right 条件
     * <p>
     * 本方法用于生成 json 字段的 LIKE right 查询条件
     *
     * @param columnName JSON 字段名 用于标识数据库表中的列
     * @param jsonPath   JSON 字段的路径 用于指定在 JSON 字段中要匹配的特定属性路径
     * @param value      用于 LIKE right 比较的字符串 不需要包含通配符 方法将自动添加通配符
     * @return 返回生成的 right 条件字符串 可用于构建 SQL 查询
     */
    public static String buildJsonLikeRightCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeRightCondition(columnName, jsonPath, value);
    }

    /**
     * 构建 json 字段的 left 条件
     * <p>
     * 本方法用于生成 json 字段的 LIKE left 查询条件
     *
     * @param columnName JSON 字段名 用于标识数据库表中的列
     * @param jsonPath   JSON 字段的路径 用于指定在 JSON 字段中要匹配的特定属性路径
     * @param value      用于 LIKE left 比较的字符串 不需要包含通配符 方法将自动添加通配符
     * @return 返回生成的 left 条件字符串 可用于构建 SQL 查询
     */
    public static String buildJsonLikeLeftCondition(String columnName, String jsonPath, Object value) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonLikeLeftCondition(columnName, jsonPath, value);
    }

    /**
     * 创建JSON字段存在性查询条件
     * <p>
     * 此方法用于生成一个SQL条件表达式，该表达式用于检查JSON字段路径是否存在
     *
     * @param columnName 数据库表中的JSON列名，该列包含需要检查的JSON对象
     * @param jsonPath   JSON路径，指定要检查存在性的属性
     * @return 返回一个字符串，表示一个SQL条件，用于检查指定的JSON路径是否存在
     */
    public static String buildJsonExistsCondition(String columnName, String jsonPath) {
        DbDialect dialect = DbDialectFactory.getDialect(dataSource);
        return dialect.buildJsonExistsCondition(columnName, jsonPath);
    }

    /**
     * 获取JsonField注解
     *
     * @param field 要检查的字段
     * @return 如果字段带有JsonField注解，则返回JsonField实例，否则返回null
     */
    public static JsonField getJsonFieldAnnotation(Field field) {
        // A null field gives null instead of throwing, the same way isJsonField gives false for
        // null.
        if (field == null) {
            return null;
        }
        return field.getAnnotation(JsonField.class);
    }

    /**
     * 检查字段是否带有JsonField注解
     *
     * @param field 要检查的字段
     * @return 如果字段带有JsonField注解，则返回true，否则返回false
     */
    public static boolean isJsonField(Field field) {
        // This is a null-safe check, so a missing field counts as not annotated.
        return field != null && field.isAnnotationPresent(JsonField.class);
    }
}
