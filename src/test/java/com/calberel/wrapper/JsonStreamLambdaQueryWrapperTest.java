/*
 * JsonStreamLambdaQueryWrapper queries, created through JsonWrappers, that find their own mapper
 * and run with selectList, selectOne or selectCount. Getters of @JsonField fields become
 * conditions on a JSON column, and other getters become plain column conditions. The tests cover
 * static factories, skipped empty or disabled conditions, nested groups that keep their JSON
 * column, and mapper lookup.
 */
package com.calberel.wrapper;

import com.calberel.testapp.Member;
import com.calberel.testapp.MemberDao;
import com.calberel.testapp.TestApplication;
import com.calberel.testapp.User;
import com.calberel.testapp.UserMapper;
import com.calberel.util.JsonWrappers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.List;
import java.util.stream.Stream;

import static com.calberel.testapp.TestApplication.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

@SpringBootTest(classes = TestApplication.class)
class JsonStreamLambdaQueryWrapperTest {
    @Autowired
    UserMapper userMapper;
    @Autowired
    MemberDao memberDao;

    @Test
    void jsonFieldAndNormalFieldQueryRunsItself() {
        // age is read from JSON and name is a plain column; together they leave row 1.
        JsonStreamLambdaQueryWrapper<User> query = JsonWrappers.lambdaQuery(User.class).gt(User::getAge, 18).ne(User::getName, "Dee");
        assertEquals(List.of(1L), ids(query.selectList()));
        // Exactly one row has city Rome, so selectOne returns row 2.
        assertEquals(2L, JsonWrappers.lambdaQuery(User.class).eq(User::getCity, "Rome").selectOne().getId());
        // Ages 17 and 9 are below 18, a count of 2.
        assertEquals(2L, JsonWrappers.lambdaQuery(User.class).lt(User::getAge, 18).selectCount());
    }

    @Test
    void staticFactories() {
        // Each factory starts a query from one condition, with the entity taken from the getter.
        assertEquals(List.of(2L), ids(JsonWrappers.eq(User::getCity, "Rome").selectList()));
        assertEquals(List.of(1L, 3L), ids(JsonWrappers.ne(User::getCity, "Rome").selectList()));
        assertEquals(List.of(1L, 4L), ids(JsonWrappers.gt(User::getAge, 18).selectList()));
        assertEquals(List.of(1L, 4L), ids(JsonWrappers.ge(User::getAge, 30).selectList()));
        assertEquals(List.of(3L), ids(JsonWrappers.lt(User::getAge, 17).selectList()));
        assertEquals(List.of(2L, 3L), ids(JsonWrappers.le(User::getAge, 17).selectList()));
        assertEquals(List.of(2L, 4L), ids(JsonWrappers.in(User::getAge, List.of(17, 45)).selectList()));
        // A Stream is accepted wherever a List is.
        assertEquals(List.of(2L, 4L), ids(JsonWrappers.in(User::getAge, Stream.of(17, 45)).selectList()));
        assertEquals(List.of(1L, 3L), ids(JsonWrappers.notIn(User::getAge, List.of(17, 45)).selectList()));
        assertEquals(List.of(1L, 3L), ids(JsonWrappers.notIn(User::getAge, Stream.of(17, 45)).selectList()));
        assertEquals(List.of(4L), ids(JsonWrappers.isNull(User::getCity).selectList()));
        assertEquals(List.of(1L, 2L, 3L), ids(JsonWrappers.isNotNull(User::getCity).selectList()));
    }

    @Test
    void emptyValueAndFalseConditionAreSkipped() {
        // An empty string, an empty list, a null value and a false condition flag each skip their
        // condition, so all four rows come back.
        assertEquals(List.of(1L, 2L, 3L, 4L), ids(JsonWrappers.lambdaQuery(User.class)
                .eq(User::getCity, "").in(User::getAge, List.of()).like(User::getName, null)
                .eq(false, User::getCity, "Rome").gt(false, User::getId, 1L).selectList()));
    }

    @Test
    void betweenAndLikeOnJsonField() {
        // Integer bounds: exclusive 9..30 leaves age 17, inclusive adds 9 and 30.
        assertEquals(List.of(2L), ids(JsonWrappers.lambdaQuery(User.class).between(User::getAge, 9, 30).selectList()));
        assertEquals(List.of(1L, 2L, 3L), ids(JsonWrappers.lambdaQuery(User.class).allBetween(User::getAge, 9, 30).selectList()));
        assertEquals(List.of(1L, 3L), ids(JsonWrappers.lambdaQuery(User.class).like(User::getCity, "ar").selectList()));
    }

    @Test
    void nestedAndKeepsItsValuesAndJsonColumn() {
        // ext_info只有id 1、2有值：嵌套条件如果落到默认的json列上，Cid也会被查出
        JsonStreamLambdaQueryWrapper<User> query = JsonWrappers.lambdaQuery(User::getExtInfo)
                .eq(User::getId, 1L).or().and(w -> w.eq(User::getName, "Cid").lt(User::getAge, 50));
        // The nested group reads age from ext_info, where row 3 has no value, so only id 1
        // matches.
        assertEquals(List.of(1L), ids(query.selectList()));
        // Row 2 has city Rome in ext_info, so the OR group adds it to id 1.
        assertEquals(List.of(1L, 2L), ids(JsonWrappers.lambdaQuery(User::getExtInfo)
                .eq(User::getId, 1L).or().and(w -> w.eq(User::getName, "Bob").eq(User::getCity, "Rome")).selectList()));
    }

    @Test
    void getMapper() {
        // A mapper given to the constructor is returned as it is.
        assertSame(userMapper, new JsonStreamLambdaQueryWrapper<User>(userMapper).getMapper());
        assertSame(userMapper, JsonWrappers.lambdaQuery(User.class).getMapper());
        // Member's mapper is found by its generic type, because its name does not follow the
        // entity.
        assertSame(memberDao, JsonWrappers.lambdaQuery(Member.class).getMapper());
        // Without an entity class, lookup fails with this message; an entity with no mapper names
        // its class in the message.
        assertEquals("请设置实体类", assertThrows(RuntimeException.class, () -> JsonWrappers.lambdaQuery().getMapper()).getMessage());
        assertEquals("未找到匹配的Mapper: java.lang.String",
                assertThrows(RuntimeException.class, () -> JsonWrappers.lambdaQuery(String.class).getMapper()).getMessage());
    }
}
