-- Node record and stored configuration of a server node (PostgreSQL). The Quartz tables come from the Quartz jar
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

CREATE TABLE IF NOT EXISTS QCPS (
    QCP_ID         BIGSERIAL PRIMARY KEY,
    QCP_KEY        VARCHAR(100) NOT NULL,
    NODE_ID        BIGINT,
    HOST           VARCHAR(255),
    COMPONENT_TYPE VARCHAR(100),
    WEB_UPDATED    BIGINT,
    LAST_UPDATE    TIMESTAMP
);

CREATE TABLE IF NOT EXISTS QCP_VALUES (
    QCP_ID    BIGINT NOT NULL REFERENCES QCPS,
    POSITION  INTEGER NOT NULL,
    QCP_VALUE VARCHAR(4000),
    PRIMARY KEY (QCP_ID, POSITION)
);
