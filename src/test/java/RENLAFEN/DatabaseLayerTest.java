package RENLAFEN;

import static RENLAFEN.StandInDatabases.ARCH;
import static RENLAFEN.StandInDatabases.OPUS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the database layer, through the relation classes over the stand-in databases. */
class DatabaseLayerTest
{
    /**
     * Generation date shared by the seeded rows; the receipt-time tests also use it as the receipt
     * column.
     */
    static final String GEN = "2009-01-05 03:07:09";
    StandInDatabases db;

    /**
     * Runs before each test, so every test starts from databases freshly built from the schema
     * scripts under its own temporary directory.
     */
    @BeforeEach
    void createDatabases( @TempDir Path dir ) throws Exception
    {
        db = new StandInDatabases( dir );
    }

    /**
     * Each call builds a new relation over the archive database, so each throwing case gets its
     * own relation rather than the one already read.
     */
    ArchiveDataSetAllRelation archiveDataSetAll() throws Exception
    {
        return new ArchiveDataSetAllRelation( "SYBASE", "ROBBIE", ARCH );
    }

    @Nested
    class Connect
    {
        /**
         * The database type is accepted as SYBASE or MSSQL in any letter case, while a type such
         * as ORACLE fails in the constructor with InvalidValueException.
         */
        @Test
        void typeIsMatchedWithoutRegardToCaseAndAnyOtherThrows() throws Exception
        {
            // The row is keyed by data id cal, and its second and third columns are read back as
            // the archive class and the ASN class.
            db.sql( OPUS, "INSERT INTO archive_class_map VALUES ('cal', 'CAL', 'ASN')" );
            assertEquals( "CAL", new ArchiveClassMapRelation( "sybase", "ROBBIE", OPUS )
                                         .getArchClassMapInfoObj( "cal" ).getArchiveClass() );
            assertEquals( "ASN", new ArchiveClassMapRelation( "MsSql", "ROBBIE", OPUS )
                                         .getArchClassMapInfoObj( "cal" ).getAsnClass() );
            assertThrows( InvalidValueException.class, () -> new ArchiveClassMapRelation( "ORACLE", "ROBBIE", OPUS ) );
        }
    }

    @Nested
    class ValidExtensions
    {
        @Test
        void onlyTypesRAndOLoadAndTheExtensionIsUpperCased() throws Exception
        {
            // Four rows cover the cases: type R and type O are loaded, type X is not, and the
            // extension '*' under data id any accepts every extension.
            db.sql( OPUS, "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
                          "INSERT INTO valid_extensions VALUES ('cal', 'SPT', 'O')",
                          "INSERT INTO valid_extensions VALUES ('cal', 'TRL', 'X')",
                          "INSERT INTO valid_extensions VALUES ('any', '*', 'R')" );
            ValidExtensionsRelation rel = new ValidExtensionsRelation( "SYBASE", "ROBBIE", OPUS );
            // Extensions are compared upper-cased, so raw matches the stored RAW.
            assertTrue( rel.isExtensionValid( "cal", "raw" ) );
            assertTrue( rel.isExtensionValid( "cal", "SPT" ) );
            // TRL is stored but with type X, so it is not loaded and reads as invalid.
            assertFalse( rel.isExtensionValid( "cal", "trl" ) );
            assertTrue( rel.isExtensionValid( "any", "whatever" ) );
            // A data id with no loaded row is an error, not a false answer.
            assertThrows( InvalidValueException.class, () -> rel.isExtensionValid( "nosuch", "raw" ) );
        }

        @Test
        void asnIsValidForTheAssociationDataIds() throws Exception
        {
            ValidExtensionsRelation rel = new ValidExtensionsRelation( "SYBASE", "ROBBIE", OPUS );
            // No row is seeded here, yet asn must be valid for these six data ids, and W3a shows
            // the data id is matched without regard to case.
            for ( String dataId : new String[] { "aca", "coa", "nas", "sas", "w3a", "W3a" } )
                assertTrue( rel.isExtensionValid( dataId, "asn" ), dataId );
        }
    }

    @Nested
    class RequestMembers
    {
        /**
         * With no request_members row for the group, the group name itself becomes the single
         * member.
         */
        @Test
        void noMatchingRowGivesTheGroupNameAsTheOnlyMember() throws Exception
        {
            RequestMembersRelation rel = new RequestMembersRelation( "SYBASE", "ROBBIE", OPUS );
            rel.readDbInfo( "o8ab01010", "cal" );
            assertEquals( 1, rel.getNumberOfMembers() );
            assertEquals( "o8ab01010", rel.getFirstMember() );
        }

        @Test
        void aQuotedValueReadsAndDeletesAndTheDeletedRowsAreCounted() throws Exception
        {
            // The group name o'x holds an apostrophe, doubled here for SQL, so the relation must
            // quote it when reading and deleting, and the row of group other must survive.
            db.sql( OPUS, "INSERT INTO request_members VALUES ('cal', 'o''x', 'm1')",
                          "INSERT INTO request_members VALUES ('cal', 'o''x', 'm2')",
                          "INSERT INTO request_members VALUES ('cal', 'other', 'm3')" );
            RequestMembersRelation rel = new RequestMembersRelation( "SYBASE", "ROBBIE", OPUS );
            rel.readDbInfo( "o'x", "cal" );
            assertEquals( 2, rel.getNumberOfMembers() );
            assertEquals( "m1", rel.getFirstMember() );
            // deleteDbInfo returns the number of rows removed: two for o'x.
            assertEquals( 2, rel.deleteDbInfo( "o'x", "cal" ) );
            // Closes the relation's connection before the table is read back over a separate
            // connection.
            rel.closeConnection();
            assertEquals( List.of( "m3" ), db.rows( OPUS, "SELECT rqm_member_name FROM request_members" ) );
        }
    }

    @Nested
    class ArchiveDataSetAll
    {
        /**
         * For data id cal on HST, a name ending in 0 reads the generation date of its ASN row, not
         * that of its own CAL row dated 2001.
         */
        @Test
        void anHstCalDataSetEndingInZeroTakesItsGenerationDateFromClassAsn() throws Exception
        {
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('O8AB01010', 'HST', 'ASN', '" + GEN + "', NULL, NULL, NULL)",
                          "INSERT INTO archive_data_set_all VALUES ('O8AB01010', 'HST', 'CAL', '2001-01-01 00:00:00', NULL, NULL, NULL)" );
            ArchiveDataSetAllRelation rel = archiveDataSetAll();
            rel.readGenerationDate( "o8ab01010", "hst", "cal" );
            assertEquals( GEN, rel.getGenerationDate() );
            // o8ab01011 has no row in the table, so the read fails with InvalidValueException.
            assertThrows( InvalidValueException.class, () -> archiveDataSetAll().readGenerationDate( "o8ab01011", "HST", "CAL" ) );
        }

        /**
         * The HST receipt time is rewritten from the receipt column as year, three-digit day of
         * year, hour, minute and second.
         */
        @Test
        void hstReceiptTimeIsZeroPaddedYearDayHourMinuteSecond() throws Exception
        {
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('O8AB01010', 'HST', 'ASN', '" + GEN + "', '" + GEN + "', NULL, NULL)" );
            ArchiveDataSetAllRelation rel = archiveDataSetAll();
            rel.readReceiptTime( "o8ab01010", "HST", "ASN" );
            // 2009-01-05 03:07:09 gives 2009, 005, 03, 07 and 09.
            assertEquals( "2009005030709", rel.getReceiptTime() );
            // Only an ASN row was seeded, so asking for class CAL finds no row and throws.
            assertThrows( InvalidValueException.class, () -> archiveDataSetAll().readReceiptTime( "o8ab01010", "HST", "CAL" ) );
        }

        @Test
        void hstOmsAssociationTakesTheReceiptTimeOfItsProductMember() throws Exception
        {
            // The association links to member O8AB01011 with type PROD-TARG, and only the member
            // has an OMS row, so the receipt time must come from the member.
            db.sql( ARCH, "INSERT INTO assoc_member VALUES ('O8AB01010', 'O8AB01011', 'PROD-TARG')",
                          "INSERT INTO archive_data_set_all VALUES ('O8AB01011', 'HST', 'OMS', '" + GEN + "', '2010-02-03 04:05:06', NULL, NULL)" );
            ArchiveDataSetAllRelation rel = archiveDataSetAll();
            rel.readReceiptTime( "o8ab01010", "HST", "OMS" );
            // 2010-02-03 04:05:06 falls on day 31 + 3 = 034, giving 2010034040506.
            assertEquals( "2010034040506", rel.getReceiptTime() );
        }

        /**
         * For KEPLER the receipt column is returned as the database prints it, with no
         * reformatting.
         */
        @Test
        void keplerReceiptTimeIsTheDatabaseText() throws Exception
        {
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('KPLR1', 'KEPLER', 'CAL', '" + GEN + "', '2011-03-04 05:06:07', NULL, NULL)" );
            ArchiveDataSetAllRelation rel = archiveDataSetAll();
            rel.readReceiptTime( "kplr1", "KEPLER", "CAL" );
            assertEquals( "2011-03-04 05:06:07", rel.getReceiptTime() );
        }

        @Test
        void updateDbCountsOnlyThisMembersFilesAndFailsWithoutItsRow() throws Exception
        {
            // Two M1 files of 100 and 200 bytes match the class, date and mission; the M2 row and
            // the M1 row dated 2001 must not be counted.
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('M1', 'HST', 'CAL', '" + GEN + "', NULL, NULL, NULL)",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '" + GEN + "', 'HST', 'RAW', 'm1_raw.fits', 'FITS', 100, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '" + GEN + "', 'HST', 'SPT', 'm1_spt.fits', 'FITS', 200, 0, 0, 'V1', 'N')",
                          "INSERT INTO archive_files VALUES ('M2', 'CAL', '" + GEN + "', 'HST', 'RAW', 'm2_raw.fits', 'FITS', 999, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '2001-01-01 00:00:00', 'HST', 'RAW', 'm1_raw.fits', 'FITS', 999, 0, 0, 'N/A', 'Y')" );
            archiveDataSetAll().updateDb( "cal", "hst", GEN, "m1" );
            // 100 + 200 = 300 bytes over 2 files, and the size column reads back as 300.0.
            assertEquals( List.of( "300.0|2" ), db.rows( ARCH, "SELECT ads_data_set_size, ads_file_count FROM archive_data_set_all" ) );
            // M2 has files but no archive_data_set_all row, so there is nothing to update and the
            // call throws.
            assertThrows( InvalidValueException.class, () -> archiveDataSetAll().updateDb( "CAL", "HST", GEN, "m2" ) );
        }
    }

    @Nested
    class ArchiveFiles
    {
        @Test
        void deleteRecordsRemovesOnlyThisMembersVirtualRows() throws Exception
        {
            // Only the first row matches member, class, date and mission and has virtual flag Y;
            // each other row differs in one of these and must remain.
            db.sql( ARCH, "INSERT INTO archive_files VALUES ('M1', 'CAL', '" + GEN + "', 'HST', 'RAW', 'virtual', 'FITS', 1, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '" + GEN + "', 'HST', 'SPT', 'real', 'FITS', 1, 0, 0, 'V1', 'N')",
                          "INSERT INTO archive_files VALUES ('M2', 'CAL', '" + GEN + "', 'HST', 'RAW', 'other member', 'FITS', 1, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '" + GEN + "', 'KEPLER', 'RAW', 'other mission', 'FITS', 1, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'RAW', '" + GEN + "', 'HST', 'RAW', 'other class', 'FITS', 1, 0, 0, 'N/A', 'Y')",
                          "INSERT INTO archive_files VALUES ('M1', 'CAL', '2001-01-01 00:00:00', 'HST', 'RAW', 'other date', 'FITS', 1, 0, 0, 'N/A', 'Y')" );
            new ArchiveFilesRelation( "SYBASE", "ROBBIE", ARCH ).deleteRecords( "cal", "hst", GEN, "m1" );
            // Only the row named virtual is gone.
            assertEquals( List.of( "real", "other member", "other mission", "other class", "other date" ),
                          db.rows( ARCH, "SELECT afi_file_name FROM archive_files" ) );
        }

        @Test
        void anInsertedRowIsCountedByUpdateDb() throws Exception
        {
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('M1', 'HST', 'CAL', '" + GEN + "', NULL, NULL, NULL)" );
            ArchiveFilesRelation rel = new ArchiveFilesRelation( "SYBASE", "ROBBIE", ARCH );
            // The relation is given a lower-case member and extension and a mixed-case file name,
            // and the second query checks how each is stored.
            rel.insertRecords( "m1", "CAL", GEN, "HST", "lng", "M1_LongExt.fits", 2880f );
            // Closed before updateDb reads archive_files through its own relation.
            rel.closeConnection();
            archiveDataSetAll().updateDb( "CAL", "HST", GEN, "m1" );
            // The single inserted row of 2880 bytes gives size 2880.0 and count 1.
            assertEquals( List.of( "2880.0|1" ), db.rows( ARCH, "SELECT ads_data_set_size, ads_file_count FROM archive_data_set_all" ) );
            // The data set name and extension are stored upper-cased, the file name lower-cased,
            // and the row is marked virtual with Y.
            assertEquals( List.of( "M1|CAL|HST|LNG|m1_longext.fits|Y" ), db.rows( ARCH,
                          "SELECT afi_data_set_name, afi_archive_class, afi_mission, afi_file_extension, afi_file_name, afi_virtual FROM archive_files" ) );
        }
    }

    @Nested
    class DadsArchive
    {
        /**
         * Builds IngRspResFileVal from a proxy context that answers getResourceValue from this
         * map, using the same keys a resource file would hold.
         */
        IngRspResFileVal resources() throws Exception
        {
            return new IngRspResFileVal( StandInDatabases.resources( Map.of( "MSG_RPT_LVL", "ALL", "DB_TYPE", "SYBASE",
                    "OPUS_DB_SERVER", "ROBBIE", "OPUS_DB_NAME", OPUS, "ARCH_DB_SERVER", "ROBBIE", "ARCH_DB_NAME", ARCH,
                    "PROCESS_NAME", "ingrsp", "MISSION", "HST", "LOG_DIR", "/tmp" ) ) );
        }

        @Test
        void onlyPendingRowsChange() throws Exception
        {
            db.sql( OPUS, "INSERT INTO dads_archive VALUES ('DS1', 'CAL', 'ERROR', 'old')",
                          "INSERT INTO dads_archive VALUES ('DS1', 'CAL', 'PENDING', NULL)" );
            // The response ok and the names given in lower case are expected upper-cased in the
            // table, and the receipt time goes into disk_date.
            new DadsArchiveRelation( "cal", "ds1", "cal", "ok", "2009005030709", resources() );
            // The ERROR row keeps its old disk_date; only the PENDING row becomes OK.
            assertEquals( List.of( "ERROR|old", "OK|2009005030709" ),
                          db.rows( OPUS, "SELECT response, disk_date FROM dads_archive ORDER BY response" ) );
        }

        @Test
        void aResponseThatUpdatesSeveralRowsIsAnError() throws Exception
        {
            db.sql( OPUS, "INSERT INTO dads_archive VALUES ('DS1', 'CAL', 'PENDING', NULL)",
                          "INSERT INTO dads_archive VALUES ('DS1', 'CAL', 'PENDING', NULL)" );
            IngRspResFileVal res = resources();
            // Two PENDING rows for the same data set and class make the update touch two rows,
            // which the constructor treats as an error.
            assertThrows( InvalidValueException.class, () -> new DadsArchiveRelation( "CAL", "DS1", "cal", "ERROR", " ", res ) );
        }
    }

    @Nested
    class IngestDataSetInfo
    {
        @Test
        void thePathEndsInASlashAndNoRowThrows() throws Exception
        {
            db.sql( ARCH, "INSERT INTO ingest_data_set_info VALUES ('M1', 'HST', 'CAL', '" + GEN + "', '/archive/m1')" );
            // The stored path /archive/m1 comes back with a slash appended, and keys in either
            // case match the stored upper-case row.
            assertEquals( "/archive/m1/", new IngestDataSetInfoRelation( "SYBASE", "ROBBIE", ARCH, GEN, "cal", "m1", "hst" ).getPathName() );
            // With no row for m2, the constructor itself throws.
            assertThrows( InvalidValueException.class, () -> new IngestDataSetInfoRelation( "SYBASE", "ROBBIE", ARCH, GEN, "CAL", "m2", "HST" ) );
        }
    }
}
