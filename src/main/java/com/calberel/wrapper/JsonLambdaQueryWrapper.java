package com.calberel.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.calberel.expression.JsonLambdaExpression;

/**
 * JSON查询包装器
 * 类似于MyBatis Plus的LambdaQueryWrapper，但增加了JSON查询功能
 *
 * @param <T> 实体类型
 */
public class JsonLambdaQueryWrapper<T> extends LambdaQueryWrapper<T> {

    public JsonLambdaQueryWrapper() {
    }

    public JsonLambdaQueryWrapper(T entity) {
        super(entity);
    }

    public JsonLambdaQueryWrapper(Class<T> entityClass) {
        super(entityClass);
    }

    public JsonLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper) {
        // Only the entity, entity class, normal conditions and parameters are carried over; the
        // source's group by, having and order by segments are not.
        setEntity(wrapper.getEntity());
        setEntityClass(wrapper.getEntityClass());
        // 带上原Wrapper已有的条件和参数，新参数接着原来的编号
        apply(wrapper.nonEmptyOfNormal(), wrapper.getExpression().getNormal().getSqlSegment());
        // The copied segment refers to parameters by their generated names, so the pairs must come
        // along for it to resolve.
        paramNameValuePairs.putAll(wrapper.getParamNameValuePairs());
        // With three copied pairs the sequence is set to 3, so the next generated parameter is
        // numbered 4 and cannot overwrite a copied one.
        paramNameSeq.set(paramNameValuePairs.size());
    }

    /**
     * 获取JSON表达式，用于JSON字段查询
     *
     * @param column 实体字段列
     * @return JsonLambdaExpression 支持链式调用
     */
    public <R> JsonLambdaExpression<T> json(SFunction<T, R> column) {
        return new JsonLambdaExpression<>(this, column);
    }

    /**
     * 获取OR JSON表达式
     *
     * @param column 实体字段列
     * @param jsonPath JSON路径，作为之后各条件路径的前缀
     * @return JsonLambdaExpression 支持链式调用
     */
    public <R> JsonLambdaExpression<T> or(SFunction<T, R> column, String jsonPath) {
        // 添加OR条件
        this.or();
        return new JsonLambdaExpression<>(this, column, jsonPath);
    }

    /**
     * 获取AND JSON表达式
     *
     * @param column 实体字段列
     * @param jsonPath JSON路径，作为之后各条件路径的前缀
     * @return JsonLambdaExpression 支持链式调用
     */
    public <R> JsonLambdaExpression<T> and(SFunction<T, R> column, String jsonPath) {
        // AND是默认连接，不需要特殊处理
        return new JsonLambdaExpression<>(this, column, jsonPath);
    }
}
