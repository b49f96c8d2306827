package com.calberel.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.expression.JsonLambdaExpression;

/**
 * JSON查询构建器静态工厂类
 * 提供类似MyBatis Plus LambdaWrapper风格的入口
 */
public class JsonWrapper {
    
    /**
     * 创建JSON查询表达式
     *
     * @param wrapper Lambda查询包装器
     * @param column  实体属性Lambda引用
     * @param <T>     实体类型
     * @param <R>     字段类型
     * @return JSON表达式
     */
    public static <T, R> JsonLambdaExpression<T> wrapper(LambdaQueryWrapper<T> wrapper, 
                                                         SFunction<T, R> column) {
        // Both arguments pass straight to the expression unchecked, and conditions are built
        // against the given wrapper.
        return new JsonLambdaExpression<>(wrapper, column);
    }
}
