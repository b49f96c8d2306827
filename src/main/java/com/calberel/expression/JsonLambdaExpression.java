/*
 * Fluent builder that adds conditions on one JSON column to a MyBatis-Plus LambdaQueryWrapper.
 * Each method joins the optional base path with its own path and asks JsonQueryUtil for a SQL
 * fragment. It then hands that fragment to wrapper.apply, so conditions are joined with AND unless
 * or() came just before. and() opens a bracketed group on the same column and prefix. Most methods
 * return this for chaining, but notLike, allBetween and between return void.
 */
package com.calberel.expression;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.util.JsonQueryUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.function.Consumer;

public class JsonLambdaExpression<T> {
    private final LambdaQueryWrapper<T> wrapper;
    /**
     * Underscore column name used in every fragment; the column constructors set it, and and()
     * copies it into nested builders.
     */
    private String columnName;
    // or/and(column, jsonPath)带的路径，作为之后各条件路径的前缀
    private String basePath;

    public JsonLambdaExpression(LambdaQueryWrapper<T> wrapper, SFunction<T, ?> column) {
        this.wrapper = wrapper;
        // camelToUnderline turns a name such as userInfo into user_info.
        this.columnName = StringUtils.camelToUnderline(JsonQueryUtil.getColumnName(column));
    }

    public JsonLambdaExpression(LambdaQueryWrapper<T> wrapper, SFunction<T, ?> column, String basePath) {
        this(wrapper, column);
        this.basePath = basePath;
    }

    /**
     * Leaves columnName null; and() fills it in right after building one of these.
     */
    public JsonLambdaExpression(LambdaQueryWrapper<T> wrapper) {
        this.wrapper = wrapper;
    }

    public JsonLambdaExpression<T> eq(String jsonPath, Object Value) {
        // apply adds the returned text to the WHERE clause as a raw SQL fragment.
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "=", Value));
        return this;
    }

    public JsonLambdaExpression<T> ne(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "<>", Value));
        return this;
    }

    public JsonLambdaExpression<T> gt(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), ">", Value));
        return this;
    }

    public JsonLambdaExpression<T> ge(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), ">=", Value));
        return this;
    }

    public JsonLambdaExpression<T> lt(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "<", Value));
        return this;
    }

    public JsonLambdaExpression<T> le(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "<=", Value));
        return this;
    }

    public JsonLambdaExpression<T> like(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonLikeCondition(columnName, path(jsonPath), Value));
        return this;
    }

    /**
     * Returns void, so a chain ends here.
     */
    public void notLike(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonNotLikeCondition(columnName, path(jsonPath), Value));
    }

    public JsonLambdaExpression<T> likeRight(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonLikeRightCondition(columnName, path(jsonPath), Value));
        return this;
    }

    public JsonLambdaExpression<T> likeLeft(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonLikeLeftCondition(columnName, path(jsonPath), Value));
        return this;
    }

    public JsonLambdaExpression<T> exists(String jsonPath) {
        wrapper.apply(JsonQueryUtil.buildJsonExistsCondition(columnName, path(jsonPath)));
        return this;
    }

    public JsonLambdaExpression<T> in(String jsonPath, Object... values) {
        // The varargs are wrapped as a List; calling in with no values passes an empty one.
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "in", Arrays.asList(values)));
        return this;
    }

    public JsonLambdaExpression<T> in(String jsonPath, Collection<?> values) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "in", values));
        return this;
    }

    public JsonLambdaExpression<T> notIn(String jsonPath, Object... values) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "not in", Arrays.asList(values)));
        return this;
    }

    public JsonLambdaExpression<T> notIn(String jsonPath, Collection<?> values) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "not in", values));
        return this;
    }

    public void allBetween(String jsonPath, Object Value) {
        // The value is passed on unchanged; the shown dialects expect a "low,high" String.
        wrapper.apply(JsonQueryUtil.buildJsonAllBetweenCondition(columnName, path(jsonPath), Value));
    }

    public void between(String jsonPath, Object Value) {
        wrapper.apply(JsonQueryUtil.buildJsonBetweenCondition(columnName, path(jsonPath), Value));
    }

    public JsonLambdaExpression<T> isNull(String jsonPath) {
        // Uses the operand-free form, so the operator text is the whole comparison.
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "is null"));
        return this;
    }

    public JsonLambdaExpression<T> isNotNull(String jsonPath) {
        wrapper.apply(JsonQueryUtil.buildJsonCondition(columnName, path(jsonPath), "is not null"));
        return this;
    }

    public JsonLambdaExpression<T> or() {
        // Makes the next applied condition join the previous one with OR instead of AND.
        wrapper.or();
        return this;
    }

    public JsonLambdaExpression<T> and(Consumer<JsonLambdaExpression<T>> consumer) {
        // 嵌套条件放进括号，使用同一个JSON字段，前面调用or()时以OR连接
        wrapper.nested(nested -> {
            // Built on the nested wrapper so that the consumer's conditions land inside the
            // brackets.
            JsonLambdaExpression<T> expression = new JsonLambdaExpression<>(nested);
            expression.columnName = columnName;
            // Copying both fields keeps nested paths under the same prefix: basePath user with
            // path name gives user.name.
            expression.basePath = basePath;
            consumer.accept(expression);
        });
        return this;
    }

    private String path(String jsonPath) {
        // A basePath of $.user with path name gives $.user.name; without a basePath, the path is
        // used as given.
        return basePath == null ? jsonPath : basePath + "." + jsonPath;
    }
}
