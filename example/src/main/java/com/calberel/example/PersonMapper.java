/*
 * MyBatis-Plus mapper for Person, injected into ExampleApplication for the query it runs itself.
 */
package com.calberel.example;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface PersonMapper extends BaseMapper<Person> {
}
