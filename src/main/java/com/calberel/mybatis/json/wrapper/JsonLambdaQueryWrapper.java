/*
 * Extends the MyBatis-Plus LambdaQueryWrapper so JSON-column conditions can start from the wrapper
 * itself; each entry method passes this wrapper, a column and sometimes a JSON path to a
 * JsonLambdaExpression.
 */
package com.calberel.mybatis.json.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.expression.JsonLambdaExpression;

/**
 * JSON 支持的 LambdaQueryWrapper
 */
public class JsonLambdaQueryWrapper<T> extends LambdaQueryWrapper<T> {

    public JsonLambdaQueryWrapper() {
        super();
    }

    public JsonLambdaQueryWrapper(T entity) {
        super(entity);
    }

    public JsonLambdaQueryWrapper(Class<T> entityClass) {
        super(entityClass);
    }

    /**
     * The copy keeps the source's entity, entity class, normal SQL segment and named parameters.
     */
    public JsonLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper) {
        this.setEntity(wrapper.getEntity());
        this.setEntityClass(wrapper.getEntityClass());
        // 带上原Wrapper已有的条件和参数，新参数接着原来的编号
        apply(wrapper.nonEmptyOfNormal(), wrapper.getExpression().getNormal().getSqlSegment());
        paramNameValuePairs.putAll(wrapper.getParamNameValuePairs());
        // With three copied pairs the counter is set to 3, so the next incrementAndGet yields 4
        // and names cannot clash.
        paramNameSeq.set(paramNameValuePairs.size());
    }


    public <R> JsonLambdaExpression<T> json(SFunction<T, R> column) {
        return new JsonLambdaExpression<>(this,column);
    }

    public <R> JsonLambdaExpression<T> or(SFunction<T, R> column, String jsonPath) {
        // or() runs first so the JSON condition built next joins earlier ones with OR, not the
        // default AND.
        this.or();
        return new JsonLambdaExpression<>(this, column, jsonPath);
    }

    /**
     * No connector is added, so the condition joins with AND.
     */
    public <R> JsonLambdaExpression<T> and(SFunction<T, R> column, String jsonPath) {
        return new JsonLambdaExpression<>(this, column, jsonPath);
    }
}
