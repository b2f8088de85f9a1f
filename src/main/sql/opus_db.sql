-- OPUS database: the relations that RENLAFEN reads and writes.
CREATE TABLE archive_class_map (
    acm_data_id       VARCHAR(12) NOT NULL,
    acm_archive_class VARCHAR(3)  NOT NULL,
    acm_asn_class     VARCHAR(3)  NOT NULL
);
CREATE TABLE valid_extensions (
    vae_data_id    VARCHAR(12) NOT NULL,
    vae_extension  VARCHAR(12) NOT NULL,
    vae_valid_type CHAR(1)     NOT NULL
);
CREATE TABLE request_members (
    rqm_data_id     VARCHAR(12) NOT NULL,
    rqm_group_name  VARCHAR(64) NOT NULL,
    rqm_member_name VARCHAR(64) NOT NULL
);
CREATE TABLE dads_archive (
    dataset_name VARCHAR(64) NOT NULL,
    archclass    VARCHAR(3)  NOT NULL,
    response     VARCHAR(12) NOT NULL,
    disk_date    VARCHAR(30) NULL
);
