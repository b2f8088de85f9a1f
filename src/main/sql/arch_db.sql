-- Archive database: the relations that RENLAFEN reads and writes.
CREATE TABLE archive_data_set_all (
    ads_data_set_name     VARCHAR(64) NOT NULL,
    ads_mission           VARCHAR(12) NOT NULL,
    ads_archive_class     VARCHAR(3)  NOT NULL,
    ads_generation_date   DATETIME    NOT NULL,
    ads_data_receipt_time DATETIME    NULL,
    ads_data_set_size     FLOAT       NULL,
    ads_file_count        INT         NULL
);
CREATE TABLE ingest_data_set_info (
    ids_data_set_name   VARCHAR(64)  NOT NULL,
    ids_mission         VARCHAR(12)  NOT NULL,
    ids_archive_class   VARCHAR(3)   NOT NULL,
    ids_generation_date DATETIME     NOT NULL,
    ids_path_name       VARCHAR(255) NOT NULL
);
CREATE TABLE ingest_long_ext (
    ile_mission        VARCHAR(12) NOT NULL,
    ile_long_ext       VARCHAR(32) NOT NULL,
    ile_file_extension VARCHAR(12) NOT NULL
);
CREATE TABLE assoc_member (
    asm_asn_id      VARCHAR(64) NOT NULL,
    asm_member_name VARCHAR(64) NOT NULL,
    asm_member_type VARCHAR(12) NOT NULL
);
CREATE TABLE assoc_orphan (
    aso_asn_id        VARCHAR(64) NOT NULL,
    aso_data_set_name VARCHAR(64) NOT NULL
);
CREATE TABLE archive_files (
    afi_data_set_name      VARCHAR(64)  NOT NULL,
    afi_archive_class      VARCHAR(3)   NOT NULL,
    afi_generation_date    DATETIME     NOT NULL,
    afi_mission            VARCHAR(12)  NOT NULL,
    afi_file_extension     VARCHAR(12)  NOT NULL,
    afi_file_name          VARCHAR(128) NOT NULL,
    afi_file_type          VARCHAR(12)  NOT NULL,
    afi_pre_compress_size  FLOAT        NOT NULL,
    afi_post_compress_size FLOAT        NOT NULL,
    afi_checksum           INT          NOT NULL,
    afi_volume_name        VARCHAR(32)  NOT NULL,
    afi_virtual            CHAR(1)      NOT NULL
);
