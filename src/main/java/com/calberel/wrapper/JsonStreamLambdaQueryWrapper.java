package com.calberel.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.reflect.GenericTypeUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.calberel.annotation.JsonField;
import com.calberel.context.SpringContext;
import com.calberel.mapper.BaseMapperImpl;
import com.calberel.util.JsonQueryUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.util.ObjectUtils;

/**
 * 查询Json条件构造器
 */
public class JsonStreamLambdaQueryWrapper<T> extends BaseMapperImpl<LambdaQueryWrapper<T>, T> {

    /**
     * Column used when no JSON column lambda is given.
     */
    private static final String DEFAULT_COLUMN_NAME = "json";

    private String jsonColumnName = DEFAULT_COLUMN_NAME;

    // 无参构造：默认列名
    public JsonStreamLambdaQueryWrapper() {
        // The entity class stays unset until a column lambda or and() supplies one, and getMapper
        // fails before that.
        this(new LambdaQueryWrapper<T>(), null , null);
    }

    // JSON列lambda构造：由lambda确定实体类和JSON列名
    public JsonStreamLambdaQueryWrapper(SFunction<T, ObjectNode> column) {
        this(new LambdaQueryWrapper<T>(), column, null);
    }

    public JsonStreamLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper) {
        // The given wrapper keeps its existing conditions and entity class, and the JSON column is
        // the default.
        this(wrapper, null, null);
    }

    public JsonStreamLambdaQueryWrapper(BaseMapper<T> baseMapper) {
        this(new LambdaQueryWrapper<T>(), null, baseMapper);
    }

    public JsonStreamLambdaQueryWrapper(SFunction<T, ObjectNode> column, BaseMapper<T> baseMapper) {
        this(new LambdaQueryWrapper<T>(), column, baseMapper);
    }

    public JsonStreamLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper, BaseMapper<T> baseMapper) {
        this(wrapper, null, baseMapper);
    }

    public JsonStreamLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper, SFunction<T, ObjectNode> column) {
        this(wrapper, column, null);
    }

    /**
     * 全参构造：实体类Wrapper+JSON列lambda
     * @param wrapper      实体类的Lambda查询条件构造器
     * @param column  JSON类型字段，为null时使用默认列名json
     * @param baseMapper 实体类对应的Mapper
     */
    public JsonStreamLambdaQueryWrapper(LambdaQueryWrapper<T> wrapper, SFunction<T, ObjectNode> column, BaseMapper<T> baseMapper) {
        super(wrapper, baseMapper);
        // The property name is converted to a column name, e.g. extData becomes ext_data. A null
        // lambda keeps the default "json" and leaves the wrapper's entity class as it was.
        this.jsonColumnName = column == null ? DEFAULT_COLUMN_NAME : StringUtils.camelToUnderline(getColumnName(column));
        setEntityClass(column);
    }


    //********************************  构建查询条件  ********************************//


    /**
     * 等于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> eq(SFunction<T, ?> column, Object value) {
        // Null, an empty string, or an empty collection, array or map skips the condition and
        // returns this unchanged. Zero and false are not empty and still filter. The same rule
        // holds in every value method below.
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        // This also resets the entity class from the lambda, so it must run before isJsonField,
        // which looks the field up on that class.
        String columnName = getColumnName(column);
        // The lambda's property name must match a declared field. A field marked with JsonField is
        // queried inside the JSON column, and any other field as an ordinary column.
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.eq(column, value);
        } else {
            // The JSON condition is built as a SQL fragment and appended with apply, so it is
            // joined like any other condition.
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "=", value));
        }
        return this;
    }

    /**
     * 等于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> eq(boolean condition, SFunction<T, ?> column, Object value) {
        // A false condition returns at once without reading the column or value. The other boolean
        // overloads below work the same way.
        return !condition ? this : eq(column, value);
    }

    /**
     * 不等于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> ne(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.ne(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "<>", value));
        }
        return this;
    }

    /**
     * 不等于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> ne(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : ne(column, value);
    }

    /**
     * 大于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> gt(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.gt(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, ">", value));
        }
        return this;
    }

    /**
     * 大于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> gt(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : gt(column, value);
    }

    /**
     * 大于等于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> ge(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.ge(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, ">=", value));
        }
        return this;
    }

    /**
     * 大于等于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> ge(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : ge(column, value);
    }

    /**
     * 小于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> lt(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.lt(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "<", value));
        }
        return this;
    }

    /**
     * 小于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> lt(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : lt(column, value);
    }

    /**
     * 小于等于
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> le(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.le(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "<=", value));
        }
        return this;
    }

    /**
     * 小于等于
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> le(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : le(column, value);
    }

    /**
     * LIKE ，%value%
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> like(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.like(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonLikeCondition(jsonColumnName, columnName, value));
        }
        return this;
    }

    /**
     * LIKE ，%value%
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> like(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : like(column, value);
    }

    /**
     * NOT LIKE ，%value%
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notLike(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.notLike(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonNotLikeCondition(jsonColumnName, columnName, value));
        }
        return this;
    }

    /**
     * NOT LIKE ，%value%
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notLike(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : notLike(column, value);
    }

    /**
     * LIKE，value%
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> likeRight(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.likeRight(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonLikeRightCondition(jsonColumnName, columnName, value));
        }
        return this;
    }

    /**
     * LIKE，value%
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> likeRight(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : likeRight(column, value);
    }

    /**
     * LIKE，%value
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> likeLeft(SFunction<T, ?> column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.likeLeft(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonLikeLeftCondition(jsonColumnName, columnName, value));
        }
        return this;
    }

    /**
     * LIKE，%value
     * @param condition 是否构建条件
     * @param column 字段
     * @param value 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> likeLeft(boolean condition, SFunction<T, ?> column, Object value) {
        return !condition ? this : likeLeft(column, value);
    }



    /**
     * EXISTS判断，判断字段是否不等于NULL
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> exists(SFunction<T, ?> column) {
        // There is no value to check, so this always adds a condition. On a plain column it
        // becomes IS NOT NULL.
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.isNotNull(column);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonExistsCondition(jsonColumnName, columnName));
        }
        return this;
    }

    /**
     * EXISTS判断，判断字段是否不等于NULL
     * @param condition 是否构建条件
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> exists(boolean condition, SFunction<T, ?> column) {
        return !condition ? this : exists(column);
    }

    /**
     * IN查询，任意一个满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(SFunction<T, ?> column, Object... values) {
        // An empty varargs array, i.e. a call with no values at all, adds no condition and leaves
        // the query unfiltered.
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.in(column, values);
        } else {
            // The array is wrapped as a list so the JSON builder gets the same shape as from the
            // Collection overload.
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "in", Arrays.asList(values)));
        }
        return this;
    }

    /**
     * IN查询，任意一个满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(boolean condition, SFunction<T, ?> column, Object... values) {
        return !condition ? this : in(column, values);
    }

    /**
     * IN查询，任意一个满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(SFunction<T, ?> column, Collection<?> values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.in(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "in", values));
        }
        return this;
    }

    /**
     * IN查询，任意一个满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(boolean condition, SFunction<T, ?> column, Collection<?> values) {
        return !condition ? this : in(column, values);
    }


    /**
     * IN查询，任意一个满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(SFunction<T, ?> column, Stream<?> values) {
        // The stream is consumed and collected into a set: duplicates drop, order is lost, and an
        // empty stream adds no condition through the Collection overload.
        return in(column, values.collect(Collectors.toSet()));
    }

    /**
     * IN查询，任意一个满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> in(boolean condition, SFunction<T, ?> column, Stream<?> values) {
        return !condition ? this : in(column, values);
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(SFunction<T, ?> column, Object... values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.notIn(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "not in", Arrays.asList(values)));
        }
        return this;
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(boolean condition, SFunction<T, ?> column, Object... values) {
        return !condition ? this : notIn(column, values);
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(SFunction<T, ?> column, Collection<?> values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.notIn(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "not in", values));
        }
        return this;
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(boolean condition, SFunction<T, ?> column, Collection<?> values) {
        return !condition ? this : notIn(column, values);
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(SFunction<T, ?> column, Stream<?> values) {
        // The stream is consumed into a set, so duplicates drop, and an empty stream adds no
        // condition.
        return notIn(column, values.collect(Collectors.toSet()));
    }

    /**
     * NOT IN查询，全部不满足即可
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> notIn(boolean condition, SFunction<T, ?> column, Stream<?> values) {
        return !condition ? this : notIn(column, values);
    }


    /**
     * 判断CHAR类型字段KEY值是否介于START和END之间
     * @param column 字段
     * @param values 起始值和结束值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> allBetween(SFunction<T, ?> column, Object... values) {
        // Needs at least two values: fewer throws ArrayIndexOutOfBoundsException, and extras are
        // ignored. For a JSON field both bounds are joined into one string, e.g. 10 and 20 become
        // "10,20". A plain column gets the same BETWEEN as between.
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.between(column, values[0], values[1]);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonAllBetweenCondition(jsonColumnName, columnName, values[0] + "," + values[1]));
        }
        return this;
    }


    /**
     * 判断字段是否介于START和END之间
     * @param column 字段
     * @param values 起始值和结束值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> between(SFunction<T, ?> column, Object... values) {
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.between(column, values[0], values[1]);
        } else {
            // Both bounds are passed as one comma-joined string, as in allBetween. There is no
            // empty check, so at least two values are required.
            wrapper.apply(JsonQueryUtil.buildJsonBetweenCondition(jsonColumnName, columnName, values[0] + "," + values[1]));
        }
        return this;
    }

    /**
     * 判断字段是否介于START和END之间
     * @param condition 是否构建条件
     * @param column 字段
     * @param values 起始值和结束值
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> between(boolean condition, SFunction<T, ?> column, Object... values) {
        return !condition ? this : between(column, values);
    }

    /**
     * 判断字段KEY值是否等于NULL
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> isNull(SFunction<T, ?> column) {
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.isNull(column);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "is null"));
        }
        return this;
    }

    /**
     * 判断字段KEY值是否等于NULL
     * @param condition 是否构建条件
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> isNull(boolean condition, SFunction<T, ?> column) {
        return !condition ? this : isNull(column);
    }

    /**
     * 判断字段KEY值是否不等于NULL
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> isNotNull(SFunction<T, ?> column) {
        String columnName = getColumnName(column);
        if (!isJsonField(columnName, JsonField.class)) {
            wrapper.isNotNull(column);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, columnName, "is not null"));
        }
        return this;
    }

    /**
     * 判断字段KEY值是否不等于NULL
     * @param condition 是否构建条件
     * @param column 字段
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> isNotNull(boolean condition, SFunction<T, ?> column) {
        return !condition ? this : isNotNull(column);
    }

    /**
     * 判断字段是否属于JSON字段，如果是JSON字段，则直接查询JSON字段，否则按照实体类字段查询
     * @param columnName 字段名
     * @param annotationClass 标记JSON字段的注解
     * @return 是否为JSON字段
     */
    private boolean isJsonField(String columnName, Class<? extends Annotation> annotationClass) {
        try {
             // Only fields declared directly on the entity class are found, not inherited ones.
             // Any failure, including a missing field or no entity class yet, counts as not a JSON
             // field, so the condition falls back to a plain column.
             Field field = wrapper.getEntityClass().getDeclaredField(columnName);
             return field.getDeclaredAnnotation(annotationClass) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /*************** 扩展字段隐藏方法 **************/
    /**
     * 获取字段名，lambda方式获取字段名，并设置实体类
     * @param column 字段
     * @return 字段名
     */
    private String getColumnName(SFunction<T, ?> column) {
        // Called on every condition, so the entity class always follows the most recent lambda.
        setEntityClass(column);
        return JsonQueryUtil.getColumnName(column);
    }
    /*********************** 连接符 ***********************/

    public JsonStreamLambdaQueryWrapper<T> or() {
        // Joins the next condition with OR instead of the default AND.
        wrapper.or();
        return this;
    }

    /**
     * 拼接括号
     * @param consumer 自定义Wrapper
     * @return 构造器本身（链式调用）
     */
    public JsonStreamLambdaQueryWrapper<T> and(Consumer<JsonStreamLambdaQueryWrapper<T>> consumer) {
        // 通过内部Wrapper的nested嵌套：参数绑定在同一个Wrapper上，沿用外层的JSON列，前面调用or()时以OR连接
        this.wrapper.nested(nested -> {
            // The inner wrapper writes into the nested wrapper, so its parameters bind to the same
            // query. Its constructor resets the JSON column to the default, hence the copy on the
            // next line.
            JsonStreamLambdaQueryWrapper<T> lambdaQueryWrapper = new JsonStreamLambdaQueryWrapper<>(nested);
            lambdaQueryWrapper.jsonColumnName = this.jsonColumnName;
            consumer.accept(lambdaQueryWrapper);
            // If the outer wrapper had no entity class yet, it adopts the one the nested lambdas
            // set, so getMapper can still resolve a mapper.
            if (this.wrapper.getEntityClass() == null) {
                this.wrapper.setEntityClass(lambdaQueryWrapper.getEntityClass());
            }
        });
        return this;
    }


    private void setEntityClass(SFunction<T, ?> column) {
        if (column != null) {
            // Unchecked cast. The class is the one the method reference was instantiated on.
            this.wrapper.setEntityClass((Class<T>) LambdaUtils.extract(column).getInstantiatedClass());
        }
    }


    private Class<T> getEntityClass() {
        return this.wrapper.getEntityClass();
    }


    /**
     * 获取实体类对应的Mapper：优先使用已设置的Mapper，其次按Bean名称查找，最后按泛型类型匹配
     * @return 实体类对应的Mapper
     */
    public BaseMapper<T> getMapper() {
        // A mapper found once is stored in baseMapper, so later calls skip the lookup.
        if (baseMapper != null) {
            return baseMapper;
        }
        // Without an entity class there is no way to pick a mapper, so this fails before any bean
        // lookup.
        if (wrapper.getEntityClass() == null) {
            throw new RuntimeException("请设置实体类");
        }
        try {
            // The bean name is the entity's simple name plus "Mapper" with a lowercase first
            // letter, e.g. Order gives orderMapper. Any lookup failure is swallowed and the type
            // scan below runs.
            baseMapper = (BaseMapper<T>) SpringContext.getContext().getBean(StringUtils.firstToLowerCase(wrapper.getEntityClass().getSimpleName() + "Mapper"));
        } catch (Exception e) {
        }
        if (baseMapper != null) {
            return baseMapper;
        }
        Map<String, BaseMapper> mappers = SpringContext.getContext().getBeansOfType(BaseMapper.class);
        for (BaseMapper mapper : mappers.values()) {
            // 获取mapper的接口，并解析泛型
            Class<?> entityClass = GenericTypeUtils.resolveTypeArguments(mapper.getClass().getInterfaces()[0], BaseMapper.class)[0];
            // Exact class identity, so a mapper for a superclass or subclass of the entity does
            // not match.
            if (wrapper.getEntityClass() == entityClass) {
                baseMapper = mapper;
                return baseMapper;
            }
        }
        // Reached only when neither the bean name nor any mapper's entity type matched.
        throw new RuntimeException("未找到匹配的Mapper: " + wrapper.getEntityClass().getName());
    }
}
