-- Recipients and message panels (PostgreSQL): the tables UuidPopulator reads and writes through resources/hibernate/Uuid.hbm.xml.
CREATE TABLE IF NOT EXISTS RECIPIENTS (
    RECIPIENT_ID BIGSERIAL PRIMARY KEY,
    CATEGORY     VARCHAR(40) NOT NULL,
    TARGET_NAME  VARCHAR(255) NOT NULL,
    UUID         VARCHAR(36),
    DELETED_ID   BIGINT NOT NULL DEFAULT -1
);

CREATE TABLE IF NOT EXISTS MESSAGE_PANEL (
    MESSAGE_PANEL_ID BIGSERIAL PRIMARY KEY,
    NAME             VARCHAR(255) NOT NULL,
    UUID             VARCHAR(36)
);
