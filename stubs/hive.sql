-- Stand-in for HiveServer2's tables: runs on every connection, so it must be idempotent.
CREATE TABLE IF NOT EXISTS customers AS SELECT * FROM (VALUES
    (1, 'Ada', 'Paris'), (2, 'Brice', NULL), (3, 'Chloe', 'Lyon')) AS v(id, name, city);
CREATE TABLE IF NOT EXISTS orders AS SELECT * FROM (VALUES
    (1, 1, 3.14159), (2, 1, 10.5), (3, 3, 7.25)) AS v(id, customer_id, amount);
