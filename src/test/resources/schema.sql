DROP TABLE IF EXISTS json_user;
CREATE TABLE json_user (id BIGINT PRIMARY KEY, name VARCHAR(32), json JSONB, ext_info JSONB);
INSERT INTO json_user (id, name, json) VALUES
    (1, 'Ann', '{"city": "Paris", "age": 30, "user": {"name": "ann"}, "tags": ["java", "sql"]}'),
    (2, 'Bob', '{"city": "Rome", "age": 17, "user": {"name": "bob"}, "tags": ["go"]}'),
    (3, 'Cid', '{"city": "O''Hare", "age": 9, "tags": ["java"]}'),
    (4, 'Dee', '{"age": 45, "user": {"name": "dee"}, "tags": []}');
UPDATE json_user SET ext_info = json WHERE id <= 2;
