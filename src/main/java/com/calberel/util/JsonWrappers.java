/*
 * Static factories that start a JsonStreamLambdaQueryWrapper chain, either empty, bound to an
 * entity class, a JSON column lambda or an existing LambdaQueryWrapper, or already holding one
 * condition. Each condition factory builds a wrapper with the no-argument constructor and hands
 * off to the matching instance method, which returns that same wrapper for further chaining.
 */
package com.calberel.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calberel.wrapper.JsonStreamLambdaQueryWrapper;

import java.util.Collection;
import java.util.stream.Stream;

/**
 * JSON查询条件构造器的静态工厂方法
 */
public class JsonWrappers {

    /* ------------------------------ 静态工厂方法 ------------------------------ */
    public static <T> JsonStreamLambdaQueryWrapper<T> lambdaQuery() {
        // No entity class yet and JSON column "json"; the entity class is later taken from the
        // first condition lambda that reaches getColumnName.
        return new JsonStreamLambdaQueryWrapper<>();
    }

    public static <T> JsonStreamLambdaQueryWrapper<T> lambdaQuery(Class<T> entityClass) {
        // Binding the class up front lets getMapper resolve a mapper before any condition is
        // added; the JSON column stays "json".
        return new JsonStreamLambdaQueryWrapper<>(new LambdaQueryWrapper<>(entityClass));
    }

    public static <T> JsonStreamLambdaQueryWrapper<T> lambdaQuery(SFunction<T, ObjectNode> column) {
        // The JSON column name is the lambda's column name in underscore case (extJson gives
        // ext_json), and the entity class is taken from the same lambda.
        return new JsonStreamLambdaQueryWrapper<>(column);
    }

    public static <T> JsonStreamLambdaQueryWrapper<T> lambdaQuery(LambdaQueryWrapper<T> lambdaQueryWrapper) {
        // Conditions are appended to the given wrapper itself, so it shares state with this chain.
        return new JsonStreamLambdaQueryWrapper<>(lambdaQueryWrapper);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> eq(SFunction<T,R> column, R value) {
        // An empty value such as null or "" adds no condition and returns before the lambda is
        // read, so the entity class is not set either.
        return new JsonStreamLambdaQueryWrapper<T>().eq(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> ne(SFunction<T,R> column, R value) {
        return new JsonStreamLambdaQueryWrapper<T>().ne(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> gt(SFunction<T,R> column, R value) {
        return new JsonStreamLambdaQueryWrapper<T>().gt(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> ge(SFunction<T,R> column, R value) {
        return new JsonStreamLambdaQueryWrapper<T>().ge(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> lt(SFunction<T,R> column, R value) {
        return new JsonStreamLambdaQueryWrapper<T>().lt(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> le(SFunction<T,R> column, R value) {
        return new JsonStreamLambdaQueryWrapper<T>().le(column, value);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> in(SFunction<T,R> column, Collection<R> values) {
        // An empty collection adds nothing; a field marked JsonField becomes one JSON "in"
        // condition over the whole list.
        return new JsonStreamLambdaQueryWrapper<T>().in(column, values);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> in(SFunction<T,R> column, Stream<R> values) {
        // The stream is consumed here and collected into a set, so duplicate values are dropped.
        return new JsonStreamLambdaQueryWrapper<T>().in(column, values);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> notIn(SFunction<T,R> column, Collection<R> values) {
        return new JsonStreamLambdaQueryWrapper<T>().notIn(column, values);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> notIn(SFunction<T,R> column, Stream<R> values) {
        return new JsonStreamLambdaQueryWrapper<T>().notIn(column, values);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> isNull(SFunction<T,R> column) {
        // No value check applies; a JsonField-marked field gets "is null" on the JSON column, any
        // other field a plain IS NULL.
        return new JsonStreamLambdaQueryWrapper<T>().isNull(column);
    }

    public static <T,R> JsonStreamLambdaQueryWrapper<T> isNotNull(SFunction<T,R> column) {
        return new JsonStreamLambdaQueryWrapper<T>().isNotNull(column);
    }
}
