/*
 * Builds JsonLambdaQueryWrapper queries and runs them through the injected UserMapper.
 * json(column) returns a JsonLambdaExpression whose calls add JSON conditions to the wrapper. The
 * tests cover path prefixes set by or and and, wrapping an existing LambdaQueryWrapper, each
 * expression method, nested groups, and the same-named classes in com.calberel.mybatis.json.
 */
package com.calberel.wrapper;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calberel.testapp.TestApplication;
import com.calberel.testapp.User;
import com.calberel.testapp.UserMapper;
import com.calberel.util.JsonWrapper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import java.util.List;

import static com.calberel.testapp.TestApplication.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;

@SpringBootTest(classes = TestApplication.class)
class JsonLambdaQueryWrapperTest {
    @Autowired
    UserMapper userMapper;

    @Test
    void jsonPathConditionsRunThroughAMapper() {
        // Built from the entity class, with no conditions yet.
        JsonLambdaQueryWrapper<User> wrapper = new JsonLambdaQueryWrapper<>(User.class);
        // Conditions target ext_info here; only row 2 has city Rome there.
        wrapper.json(User::getExtInfo).eq("city", "Rome");
        assertEquals(List.of(2L), ids(userMapper.selectList(wrapper)));

        JsonLambdaQueryWrapper<User> either = new JsonLambdaQueryWrapper<>(User.class);
        // JsonWrapper.wrapper is the static form of either.json(User::getJson).
        JsonWrapper.wrapper(either, User::getJson).eq("$.user.name", "ann");
        // or/and带的路径是之后各条件路径的前缀
        either.or(User::getJson, "$.user").eq("name", "dee");
        // The prefix may lack "$." while the following path has it; rows 1 and 4 come back.
        either.and(User::getJson, "user").likeRight("$.name", "d");
        assertEquals(List.of(1L, 4L), ids(userMapper.selectList(either)));
    }

    @Test
    void wrappingAWrapperKeepsItsConditions() {
        // The conditions of the wrapped LambdaQueryWrapper are kept: the name filter and the ne
        // below leave one name, and age > 10 keeps row 1.
        JsonLambdaQueryWrapper<User> wrapper = new JsonLambdaQueryWrapper<>(new LambdaQueryWrapper<User>().in(User::getName, "Ann", "Dee"));
        wrapper.ne(User::getName, "Dee");
        wrapper.json(User::getJson).gt("age", 10);
        assertEquals(List.of(1L), ids(userMapper.selectList(wrapper)));
    }

    @Test
    void keptCopiesDoTheSame() {
        // The classes in the other package give the same results: Rome in ext_info and age > 10 in
        // json leave row 2.
        com.calberel.mybatis.json.wrapper.JsonLambdaQueryWrapper<User> wrapper =
                new com.calberel.mybatis.json.wrapper.JsonLambdaQueryWrapper<>(User.class);
        wrapper.json(User::getExtInfo).eq("city", "Rome");
        com.calberel.mybatis.json.util.JsonWrapper.wrapper(wrapper, User::getJson).gt("age", 10);
        assertEquals(List.of(2L), ids(userMapper.selectList(wrapper)));

        // Wrapping also works for the class in the other package.
        com.calberel.mybatis.json.wrapper.JsonLambdaQueryWrapper<User> copy =
                new com.calberel.mybatis.json.wrapper.JsonLambdaQueryWrapper<>(new LambdaQueryWrapper<User>().ne(User::getName, "Ann"));
        copy.json(User::getJson).eq("$.user.name", "ann");
        copy.or(User::getJson, "$.user").eq("name", "bob");
        copy.and(User::getJson, "user").exists("name");
        assertEquals(List.of(2L), ids(userMapper.selectList(copy)));
    }

    @Test
    void everyExpressionCallAddsItsCondition() {
        // All calls are joined with AND, and only row 3 passes them all: age 9 fits ge 9, le 9, gt
        // 8, lt 10 and in (9,10), and its city O'Hare fits like Ha, likeRight O and likeLeft re.
        JsonLambdaQueryWrapper<User> wrapper = new JsonLambdaQueryWrapper<>(User.class);
        wrapper.json(User::getJson).ne("city", "Rome").ge("age", 9).le("age", 9).gt("age", 8).lt("age", 10)
                .like("city", "Ha").likeRight("city", "O").likeLeft("city", "re").exists("tags")
                .in("age", 9, 10).in("age", List.of(9)).notIn("age", 30, 45).notIn("age", List.of(17)).isNotNull("city");
        assertEquals(List.of(3L), ids(userMapper.selectList(wrapper)));

        // The four remaining methods are each checked alone, because none of them fits the chain
        // above.
        assertEquals(List.of(4L), select(e -> e.isNull("city")));
        assertEquals(List.of(2L), select(e -> e.notLike("city", "ar")));
        assertEquals(List.of(2L), select(e -> e.between("age", "9,30")));
        assertEquals(List.of(1L, 2L, 3L), select(e -> e.allBetween("age", "9,30")));
    }

    @Test
    void nestedAndIsParenthesisedAndFollowsOr() {
        // age > 10 AND (city = 'Rome' OR city = 'O''Hare')：没有括号时Cid（9岁，O'Hare）也会被查出
        assertEquals(List.of(2L), select(e -> e.gt("age", 10).and(n -> n.eq("city", "Rome").or().eq("city", "O'Hare"))));
        // city = 'Rome' OR (age > 40 AND has user) gives rows 2 and 4, so or() applies to the
        // whole nested group that follows.
        assertEquals(List.of(2L, 4L), select(e -> e.eq("city", "Rome").or().and(n -> n.gt("age", 40).exists("user"))));
    }

    /**
     * A fresh wrapper on the json column for each call, so conditions do not carry over between
     * calls.
     */
    private List<Long> select(java.util.function.Consumer<com.calberel.expression.JsonLambdaExpression<User>> conditions) {
        JsonLambdaQueryWrapper<User> wrapper = new JsonLambdaQueryWrapper<>(User.class);
        conditions.accept(wrapper.json(User::getJson));
        return ids(userMapper.selectList(wrapper));
    }
}
