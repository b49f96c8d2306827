/*
 * Builds MyBatis-Plus query conditions in which each condition names an entity field. If that
 * field carries @JsonField, the condition becomes a SQL fragment from JsonQueryUtil applied
 * against one JSON column; otherwise it goes to the matching plain QueryWrapper method. All
 * builder methods change the inner wrapper inherited from BaseMapperImpl and return this for
 * chaining, and each boolean-first overload does nothing when its flag is false. The JSON column
 * and entity class are fixed at construction. The entity class drives both the @JsonField lookup
 * and getMapper, which finds and caches the Spring mapper bean for that entity.
 */
package com.calberel.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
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
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.util.ObjectUtils;

public class JsonStreamQueryWrapper<T> extends BaseMapperImpl<QueryWrapper<T>, T> {
    
    /**
     * Used whenever no column lambda is given, so JSON conditions then target a column literally
     * named json.
     */
    private static final String DEFAULT_COLUMN_NAME = "json";
    
    /**
     * Set once by the main constructor and copied into nested instances by and(); every JSON
     * fragment built here refers to this column.
     */
    private String jsonColumnName = DEFAULT_COLUMN_NAME;
    
    public JsonStreamQueryWrapper(Class<T> entityClass) {
        this(new QueryWrapper(entityClass), null, null);
    }
    
    /**
     * The wrapper starts without an entity class; setEntityClass then fills it from the class the
     * lambda was written against.
     */
    public JsonStreamQueryWrapper(SFunction<T, ObjectNode> column) {
        this(new QueryWrapper(), column, null);
    }
    
    public JsonStreamQueryWrapper(QueryWrapper<T> wrapper) {
        this(wrapper, null, null);
    }
    
    /**
     * No entity class is set here, so isJsonField is false for every field until one is set, and
     * getMapper returns the given mapper directly.
     */
    public JsonStreamQueryWrapper(BaseMapper<T> baseMapper) {
        this(new QueryWrapper(), null, baseMapper);
    }
    
    public JsonStreamQueryWrapper(QueryWrapper<T> wrapper, BaseMapper<T> baseMapper) {
        this(wrapper, null, baseMapper);
    }
    
    public JsonStreamQueryWrapper(QueryWrapper<T> wrapper, SFunction<T, ObjectNode> column) {
        this(wrapper, column, null);
    }
    
    /**
     * Every other constructor delegates here, passing null for the parts it does not take.
     */
    public JsonStreamQueryWrapper(QueryWrapper<T> wrapper, SFunction<T, ObjectNode> column, BaseMapper<T> baseMapper) {
        super(wrapper, baseMapper);
        // The lambda's name is converted to snake case, e.g. if getColumnName yields extInfo the
        // JSON column becomes ext_info.
        this.jsonColumnName = column == null ? DEFAULT_COLUMN_NAME : StringUtils.camelToUnderline(JsonQueryUtil.getColumnName(column));
        // Runs after super so the inherited wrapper exists; a null column leaves whatever entity
        // class the passed wrapper already had.
        setEntityClass(column);
    }
    
    
    /**
     * Spring's ObjectUtils.isEmpty treats null, "", and empty arrays, collections and maps as
     * empty, so eq("name", "") adds nothing, while 0 or false are kept; every value-taking method
     * below uses the same skip rule.
     */
    public JsonStreamQueryWrapper<T> eq(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        // column must be the Java field name, since isJsonField finds it with getDeclaredField; a
        // snake-case name fails that lookup and takes the plain eq path.
        if (!isJsonField(column, JsonField.class)) {
            wrapper.eq(column, value);
        } else {
            // The fragment is added with apply as SQL text; how the value is written into it is
            // decided by JsonQueryUtil.
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "=", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> eq(boolean condition, String column, Object value) {
        // With the flag false nothing is touched, not even the emptiness check.
        return !condition ? this : eq(column, value);
    }
    
    public JsonStreamQueryWrapper<T> ne(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.ne(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "<>", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> ne(boolean condition, String column, Object value) {
        return !condition ? this : ne(column, value);
    }
    
    public JsonStreamQueryWrapper<T> gt(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.gt(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, ">", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> gt(boolean condition, String column, Object value) {
        return !condition ? this : gt(column, value);
    }
    
    public JsonStreamQueryWrapper<T> ge(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.ge(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, ">=", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> ge(boolean condition, String column, Object value) {
        return !condition ? this : ge(column, value);
    }
    
    public JsonStreamQueryWrapper<T> lt(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.lt(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "<", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> lt(boolean condition, String column, Object value) {
        return !condition ? this : lt(column, value);
    }
    
    public JsonStreamQueryWrapper<T> le(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.le(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "<=", value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> le(boolean condition, String column, Object value) {
        return !condition ? this : le(column, value);
    }
    
    public JsonStreamQueryWrapper<T> like(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.like(column, value);
        } else {
            // LIKE on a JSON field uses its own builder rather than buildJsonCondition with an
            // operator, so the pattern is formed inside JsonQueryUtil.
            wrapper.apply(JsonQueryUtil.buildJsonLikeCondition(jsonColumnName, column, value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> like(boolean condition, String column, Object value) {
        return !condition ? this : like(column, value);
    }
    public JsonStreamQueryWrapper<T> notLike(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.notLike(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonNotLikeCondition(jsonColumnName, column, value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> notLike(boolean condition, String column, Object value) {
        return !condition ? this : notLike(column, value);
    }
    
    public JsonStreamQueryWrapper<T> likeRight(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.likeRight(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonLikeRightCondition(jsonColumnName, column, value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> likeRight(boolean condition, String column, Object value) {
        return !condition ? this : likeRight(column, value);
    }
    
    public JsonStreamQueryWrapper<T> likeLeft(String column, Object value) {
        if (ObjectUtils.isEmpty(value)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.likeLeft(column, value);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonLikeLeftCondition(jsonColumnName, column, value));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> likeLeft(boolean condition, String column, Object value) {
        return !condition ? this : likeLeft(column, value);
    }
    
    /**
     * Takes no value, so there is no emptiness check; for a plain column "exists" means IS NOT
     * NULL, for a JSON field a dedicated existence fragment.
     */
    public JsonStreamQueryWrapper<T> exists(String column) {
        if (!isJsonField(column, JsonField.class)) {
            wrapper.isNotNull(column);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonExistsCondition(jsonColumnName, column));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> exists(boolean condition, String column) {
        return !condition ? this : exists(column);
    }
    
    
    
    /**
     * An empty or null varargs array adds nothing, e.g. in("id") with no values.
     */
    public JsonStreamQueryWrapper<T> in(String column, Object... values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.in(column, values);
        } else {
            // The array becomes a List so the JSON builder gets the same Collection form as the
            // Collection overload passes.
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "in", Arrays.asList(values)));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> in(boolean condition, String column, Object... values) {
        return !condition ? this : in(column, values);
    }
    
    public JsonStreamQueryWrapper<T> in(String column, Collection<?> values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.in(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "in", values));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> in(boolean condition, String column, Collection<?> values) {
        return !condition ? this : in(column, values);
    }
    
    public JsonStreamQueryWrapper<T> in(String column, Stream<?> values) {
        // Collecting to a Set drops duplicates and stream order, e.g. 3, 1, 3 becomes a
        // two-element set; the stream is consumed here, and an empty one adds nothing.
        return in(column, values.collect(Collectors.toSet()));
    }
    
    public JsonStreamQueryWrapper<T> in(boolean condition, String column, Stream<?> values) {
        // The stream is consumed only when the flag is true.
        return !condition ? this : in(column, values.collect(Collectors.toSet()));
    }
    
    public JsonStreamQueryWrapper<T> notIn(String column, Object... values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.notIn(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "not in", Arrays.asList(values)));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> notIn(boolean condition, String column, Object... values) {
        return !condition ? this : notIn(column, values);
    }
    
    public JsonStreamQueryWrapper<T> notIn(String column, Collection<?> values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.notIn(column, values);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column, "not in", values));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> notIn(boolean condition, String column, Collection<?> values) {
        return !condition ? this : notIn(column, values);
    }
    
    public JsonStreamQueryWrapper<T> notIn(String column, Stream<?> values) {
        return notIn(column, values.collect(Collectors.toSet()));
    }
    
    public JsonStreamQueryWrapper<T> notIn(boolean condition, String column, Stream<?> values) {
        return !condition ? this : notIn(column, values.collect(Collectors.toSet()));
    }
    
    
    
    /**
     * Only values[0] and values[1] are read, so two values are expected: extras are ignored and a
     * single value fails with an index error. On a plain column this is the same BETWEEN as
     * between(); the two differ only on JSON fields, which use different builders.
     */
    public JsonStreamQueryWrapper<T> allBetween(String column, Object... values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.between(column,values[0],values[1]);
        } else {
            // Both bounds are joined into one string, e.g. 10 and 20 become "10,20", passed as a
            // single argument.
            wrapper.apply(JsonQueryUtil.buildJsonAllBetweenCondition(jsonColumnName, column, values[0] + "," + values[1]));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> allBetween(boolean condition, String column, Object... values) {
        return !condition ? this : allBetween(column, values);
    }
    
    public JsonStreamQueryWrapper<T> between(String column, Object... values) {
        if (ObjectUtils.isEmpty(values)) {
            return this;
        }
        if (!isJsonField(column, JsonField.class)) {
            wrapper.between(column,values[0],values[1]);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonBetweenCondition(jsonColumnName, column, values[0] + "," + values[1]));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> between(boolean condition, String column, Object... values) {
        return !condition ? this : between(column, values);
    }
    
    public JsonStreamQueryWrapper<T> isNull(String column) {
        if (!isJsonField(column, JsonField.class)) {
            wrapper.isNull(column);
        } else {
            // The JSON null check uses the three-argument builder with only the operator text and
            // no value.
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column,"is null"));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> isNull(boolean condition, String column) {
        return !condition ? this : isNull(column);
    }
    
    public JsonStreamQueryWrapper<T> isNotNull(String column) {
        if (!isJsonField(column, JsonField.class)) {
            wrapper.isNotNull(column);
        } else {
            wrapper.apply(JsonQueryUtil.buildJsonCondition(jsonColumnName, column,"is not null"));
        }
        return this;
    }
    
    public JsonStreamQueryWrapper<T> isNotNull(boolean condition, String column) {
        return !condition ? this : isNotNull(column);
    }
    
    /**
     * Any exception yields false: a null entity class, or no field by that name declared on the
     * class itself (getDeclaredField skips inherited fields). Those conditions then fall through
     * to the plain column path.
     */
    private boolean isJsonField(String column, Class<? extends Annotation> annotationClass) {
        try {
            return wrapper.getEntityClass().getDeclaredField(column).getDeclaredAnnotation(annotationClass) != null;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * The next condition added after this call is joined with OR instead of AND.
     */
    public JsonStreamQueryWrapper<T> or() {
        this.wrapper.or();
        return this;
    }
    
    public JsonStreamQueryWrapper<T> and(Consumer<JsonStreamQueryWrapper<T>> consumer) {
        // 通过内部Wrapper的nested嵌套：参数绑定在同一个Wrapper上，沿用外层的JSON列，前面调用or()时以OR连接
        this.wrapper.nested(nested -> {
            // The nested instance has no mapper and starts with the default column, which the next
            // line replaces with the outer one so JSON fields inside the group target the same
            // column.
            JsonStreamQueryWrapper<T> queryWrapper = new JsonStreamQueryWrapper<T>(nested);
            queryWrapper.jsonColumnName = this.jsonColumnName;
            consumer.accept(queryWrapper);
            // Only fills a missing outer entity class; an existing one is never overwritten.
            if (this.wrapper.getEntityClass() == null) {
                this.wrapper.setEntityClass(queryWrapper.getEntityClass());
            }
        });
        return this;
    }
    
    private void setEntityClass(SFunction<T,ObjectNode> column) {
        if (column != null) {
            // getInstantiatedClass gives the class the method reference was written against, e.g.
            // User::getExtInfo yields User; the cast to Class<T> is unchecked.
            this.wrapper.setEntityClass((Class<T>) LambdaUtils.extract(column).getInstantiatedClass());
        }
    }
    
    private Class<T> getEntityClass() {
        return this.wrapper.getEntityClass();
    }
    
    /**
     * The found mapper is stored in the inherited baseMapper field, so after one success later
     * calls return it without any lookup.
     */
    public BaseMapper<T> getMapper() {
        if (this.baseMapper != null) {
            return this.baseMapper;
        }
        // Without an entity class there is nothing to match, so this throws before touching the
        // Spring context.
        if (this.wrapper.getEntityClass() == null) {
            throw new RuntimeException("请设置实体类");
        }
        try {
            // First tries the conventional bean name: entity User gives UserMapper, then
            // firstToLowerCase gives userMapper.
            this.baseMapper = (BaseMapper<T>) SpringContext.getContext()
                .getBean(StringUtils.firstToLowerCase(this.wrapper.getEntityClass()
                    .getSimpleName() + "Mapper"));
        } catch (Exception e) {
            // no bean under the conventional name; fall back to scanning all mappers
        }
        if (this.baseMapper != null) {
            return this.baseMapper;
        }
        Map<String, BaseMapper> mappers = SpringContext.getContext()
            .getBeansOfType(BaseMapper.class);
        for (BaseMapper mapper : mappers.values()) {
            // Reads the generic argument of the first interface the bean's runtime class
            // implements, which matches when that interface is the mapper interface extending
            // BaseMapper, as with a JDK proxy of the mapper.
            Class<?> entityClass = GenericTypeUtils.resolveTypeArguments(mapper.getClass()
                .getInterfaces()[0], BaseMapper.class)[0];
            // Compared by identity, so a mapper for a superclass or subclass of the entity does
            // not match.
            if (this.wrapper.getEntityClass() == entityClass) {
                this.baseMapper = mapper;
                return this.baseMapper;
            }
        }
        // Reached only when no mapper bean's type argument equals the entity class.
        throw new RuntimeException("未找到匹配的Mapper: " + this.wrapper.getEntityClass()
            .getName());
    }
    
    
}
