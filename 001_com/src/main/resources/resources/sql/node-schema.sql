-- Node record of a server node (PostgreSQL). The Quartz tables come from the Quartz jar
-- (org/quartz/impl/jdbcjobstore/tables_postgres.sql); NodeSchemaStep runs both.
CREATE TABLE IF NOT EXISTS NODES (
    NODE_ID           BIGINT PRIMARY KEY,
    TYPE              VARCHAR(40) NOT NULL,
    NAME              VARCHAR(255) NOT NULL,
    URL               VARCHAR(255),
    HOST_NAME         VARCHAR(255),
    HOST_IP           VARCHAR(64),
    VERSION           VARCHAR(64),
    STATUS            VARCHAR(40) NOT NULL,
    ACTIVITY_STATUS   VARCHAR(40) NOT NULL,
    LAST_ALIVE        TIMESTAMP,
    DEPLOYMENT_STATUS VARCHAR(40),
    WEB_UPDATED       BIGINT,
    DELETED_ID        BIGINT NOT NULL DEFAULT -1,
    LAST_UPDATE       TIMESTAMP
);
