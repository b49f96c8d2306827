/*
 * Base for query builders that run their own queries: a subclass supplies the condition wrapper
 * and implements getMapper(). The three select methods pass the same wrapper to whatever mapper
 * getMapper() returns.
 */
package com.calberel.mapper;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

/**
 * 查询构造器基类：持有MyBatis Plus条件构造器和实体类对应的Mapper，并通过Mapper执行查询
 *
 * @param <W> MyBatis Plus条件构造器类型
 * @param <T> 实体类型
 */
public abstract class BaseMapperImpl<W extends Wrapper<T>, T> {
    /**
     * Conditions added to this wrapper after construction are included, because each select reads
     * the field when it is called.
     */
    protected W wrapper;
    /**
     * Subclasses decide whether getMapper() returns this field or a mapper it resolves in some
     * other way.
     */
    protected BaseMapper<T> baseMapper;

    public BaseMapperImpl(W wrapper, BaseMapper<T> baseMapper) {
        this.wrapper = wrapper;
        this.baseMapper = baseMapper;
    }

    /**
     * 获取实体类对应的Mapper
     */
    public abstract BaseMapper<T> getMapper();

    /**
     * 查询满足条件的全部记录
     */
    public List<T> selectList() {
        // Goes through getMapper() rather than the field, so a subclass's way of resolving the
        // mapper is always used.
        return getMapper().selectList(wrapper);
    }

    /**
     * 查询满足条件的一条记录
     */
    public T selectOne() {
        return getMapper().selectOne(wrapper);
    }

    /**
     * 查询满足条件的记录数
     */
    public Long selectCount() {
        return getMapper().selectCount(wrapper);
    }
}
