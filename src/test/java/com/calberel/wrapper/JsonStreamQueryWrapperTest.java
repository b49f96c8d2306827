package com.calberel.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.calberel.testapp.Member;
import com.calberel.testapp.MemberDao;
import com.calberel.testapp.TestApplication;
import com.calberel.testapp.User;
import com.calberel.testapp.UserMapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.List;

import static com.calberel.testapp.TestApplication.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Expected ids depend on the users seeded by TestApplication; the unfiltered query below shows ids
 * 1 to 4 exist.
 */
@SpringBootTest(classes = TestApplication.class)
class JsonStreamQueryWrapperTest {
    @Autowired
    UserMapper userMapper;
    @Autowired
    MemberDao memberDao;

    @Test
    void columnNamesQueryRunsItself() {
        JsonStreamQueryWrapper<User> query = new JsonStreamQueryWrapper<>(User.class).gt("age", 18).ne("name", "Dee");
        assertEquals(List.of(1L), ids(query.selectList()));
        assertEquals(2L, new JsonStreamQueryWrapper<>(User.class).in("city", "Rome", "Oslo").selectOne().getId());
        assertEquals(3L, new JsonStreamQueryWrapper<>(User.class).isNotNull("city").selectCount());
    }

    @Test
    void emptyValueAndFalseConditionAreSkipped() {
        // Every condition here must drop out: an empty string, an empty list and a false flag add
        // nothing, so all four users return.
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(new JsonStreamQueryWrapper<>(User.class)
                .eq("city", "").notIn("age", List.of()).eq(false, "city", "Rome").lt(false, "id", 2L).selectList()));
    }

    @Test
    void betweenOnJsonField() {
        assertEquals(List.of(2L), ids(new JsonStreamQueryWrapper<>(User.class).between("age", 9, 30).selectList()));
        // The same bounds give different sets, so between and allBetween must stay distinct
        // operators.
        assertEquals(List.of(1L, 2L, 3L), ids(new JsonStreamQueryWrapper<>(User.class).allBetween("age", 9, 30).selectList()));
    }

    @Test
    void camelCaseJsonColumnAndNestedAnd() {
        assertEquals(List.of(1L, 2L), ids(new JsonStreamQueryWrapper<>(User::getExtInfo).lt("age", 50).selectList()));
        // ext_info只有id 1、2有值：嵌套条件如果落到默认的json列上，Cid也会被查出
        assertEquals(List.of(1L), ids(new JsonStreamQueryWrapper<>(User::getExtInfo)
                .eq("id", 1L).or().and(w -> w.eq("name", "Cid").lt("age", 50)).selectList()));
    }

    @Test
    void getMapper() {
        assertSame(userMapper, new JsonStreamQueryWrapper<User>(userMapper).getMapper());
        assertSame(userMapper, new JsonStreamQueryWrapper<>(User.class).getMapper());
        // Member resolves to MemberDao, so lookup must also find mapper types not ending in
        // Mapper.
        assertSame(memberDao, new JsonStreamQueryWrapper<>(Member.class).getMapper());
        // A plain QueryWrapper carries no entity class, so lookup fails with this exact message.
        assertEquals("请设置实体类",
                assertThrows(RuntimeException.class, () -> new JsonStreamQueryWrapper<>(new QueryWrapper<User>()).getMapper()).getMessage());
        // For a type with no registered mapper, the message names that class.
        assertEquals("未找到匹配的Mapper: java.lang.String",
                assertThrows(RuntimeException.class, () -> new JsonStreamQueryWrapper<>(String.class).getMapper()).getMessage());
    }
}
