-- Tables of the dictionaries in DictConfig.xml, for DictionaryExample (H2).
DROP TABLE IF EXISTS city;
DROP TABLE IF EXISTS province;
CREATE TABLE province (province_id VARCHAR(10) PRIMARY KEY, province_name VARCHAR(50));
CREATE TABLE city (city_id VARCHAR(10) PRIMARY KEY, city_name VARCHAR(50), province_id VARCHAR(10));
INSERT INTO province VALUES ('1', 'North'), ('2', 'South');
INSERT INTO city VALUES ('11', 'Northport', '1'), ('12', 'Hillcrest', '1'), ('21', 'Southbay', '2');
