CREATE TABLE IF NOT EXISTS endpoint (id VARCHAR(64) PRIMARY KEY, creator VARCHAR(255));
CREATE TABLE IF NOT EXISTS stm_task (uuid UUID DEFAULT RANDOM_UUID() PRIMARY KEY, name VARCHAR(255),
  type VARCHAR(64), task_schedule_id VARCHAR(64), state VARCHAR(64), endpoint_id VARCHAR(64) REFERENCES endpoint (id));
CREATE TABLE IF NOT EXISTS stm_task_parameters (xml_trans_def_url VARCHAR(2048), name VARCHAR(255),
  type VARCHAR(64), creator VARCHAR(255));
MERGE INTO endpoint KEY (id) VALUES ('0', 'admin');
