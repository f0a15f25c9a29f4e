-- Sample script for the HiveServer2 stand-in (stubs/hive.properties).
SELECT * FROM customers;
SELECT c.name, o.amount FROM customers c JOIN orders o ON o.customer_id = c.id; -- one row per order
SELECT COUNT(*) AS n FROM orders WHERE amount > 5;
