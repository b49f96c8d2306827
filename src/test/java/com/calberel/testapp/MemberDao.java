/*
 * MyBatis mapper for Member whose name does not follow the entity, so a lookup by name would fail.
 */
package com.calberel.testapp;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface MemberDao extends BaseMapper<Member> {
}
