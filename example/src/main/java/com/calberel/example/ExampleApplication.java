/*
 * Spring Boot command-line example that runs three JSON-column queries on PostgreSQL once the
 * context has started and prints each title followed by the rows found. The first query names JSON
 * keys through getters of fields marked @JsonField, the second names keys as strings, and the
 * third builds conditions on a wrapper and hands it to the injected PersonMapper.
 */
package com.calberel.example;

import com.calberel.util.JsonWrappers;
import com.calberel.wrapper.JsonLambdaQueryWrapper;
import com.calberel.wrapper.JsonStreamQueryWrapper;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import java.util.List;

/**
 * 示例：在 PostgreSQL 上用三种方式查询 JSON 列，并打印查到的行
 */
@SpringBootApplication
public class ExampleApplication implements CommandLineRunner {
    /**
     * Only the third query uses this mapper; the other two run themselves through selectList().
     */
    private final PersonMapper personMapper;

    public ExampleApplication(PersonMapper personMapper) {
        this.personMapper = personMapper;
    }

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * Called by Spring Boot after startup, so the mappers and data source already exist when the
     * queries run.
     */
    @Override
    public void run(String... args) {
        // 按实体字段：@JsonField 字段查 JSON 列里的值，其他字段是普通列；Mapper 自动找到
        print("JsonWrappers: age > 18 and name <> 'Dee'",
                JsonWrappers.lambdaQuery(Person::getProfile).gt(Person::getAge, 18).ne(Person::getName, "Dee").selectList());

        // 按列名
        print("JsonStreamQueryWrapper: city = 'Rome' or (name = 'Cid' and age < 60)",
                new JsonStreamQueryWrapper<>(Person::getProfile).eq("city", "Rome").or()
                        .and(w -> w.eq("name", "Cid").lt("age", 60)).selectList());

        // JSON 路径，交给自己的 Mapper 执行
        JsonLambdaQueryWrapper<Person> wrapper = new JsonLambdaQueryWrapper<>(Person.class);
        wrapper.json(Person::getProfile).eq("$.pet.kind", "cat").ge("age", 40);
        print("JsonLambdaQueryWrapper: $.pet.kind = 'cat' and age >= 40", personMapper.selectList(wrapper));
    }

    /**
     * Each row is printed through Person.toString, indented by two spaces under its title.
     */
    private static void print(String title, List<Person> rows) {
        System.out.println(title);
        rows.forEach(row -> System.out.println("  " + row));
    }
}
