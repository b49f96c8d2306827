/*
 * Static entry point that pairs an existing LambdaQueryWrapper with one entity column in a
 * JsonLambdaExpression, for adding JSON conditions.
 */
package com.calberel.mybatis.json.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.expression.JsonLambdaExpression;

public class JsonWrapper {

    public static <T, R> JsonLambdaExpression<T> wrapper(LambdaQueryWrapper<T> wrapper, SFunction<T, R> column) {
        return new JsonLambdaExpression<>(wrapper, column);
    }
}
