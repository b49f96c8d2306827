DROP TABLE IF EXISTS example_person;
CREATE TABLE example_person (id BIGINT PRIMARY KEY, name VARCHAR(32), profile JSONB);
INSERT INTO example_person (id, name, profile) VALUES
    (1, 'Ann', '{"city": "Paris", "age": 30, "pet": {"kind": "cat"}}'),
    (2, 'Bob', '{"city": "Rome", "age": 17, "pet": {"kind": "dog"}}'),
    (3, 'Cid', '{"city": "Oslo", "age": 52}'),
    (4, 'Dee', '{"city": "Rome", "age": 45, "pet": {"kind": "cat"}}');
