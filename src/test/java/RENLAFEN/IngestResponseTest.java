package RENLAFEN;

import static RENLAFEN.StandInDatabases.ARCH;
import static RENLAFEN.StandInDatabases.OPUS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** IngestResponse run under the pipeline host stand-in. */
class IngestResponseTest
{
    static final String GEN = "2009-01-05 03:07:09";
    StandInDatabases db;
    Path dir;

    @BeforeEach
    void createDatabases( @TempDir Path dir ) throws Exception
    {
        this.dir = dir;
        db = new StandInDatabases( dir );
        // Only cal gets a valid_extensions row here, and dads_archive holds the association under
        // class ASN.
        db.sql( OPUS, "INSERT INTO archive_class_map VALUES ('cal', 'CAL', 'ASN')",
                      "INSERT INTO archive_class_map VALUES ('raw', 'RAW', 'ASN')",
                      "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
                      "INSERT INTO request_members VALUES ('cal', 'o8ab01010', 'o8ab01011')",
                      "INSERT INTO request_members VALUES ('cal', 'o8ab01010', 'o8ab01012')",
                      "INSERT INTO dads_archive VALUES ('O8AB01010', 'ASN', 'PENDING', NULL)" );
    }

    String hstResource()
    {
        // Turns every flag on for cal; the dataset directory carries a trailing slash, and the
        // filter selects names with an underscore and a .fits suffix.
        return db.resource( "HST", "UPDATE_OPUS.cal = Y", "VIRTUAL_FILES.cal = Y", "TRANSLATE_LONG_EXT.cal = Y",
                            "DATASET_DIR.cal = " + dir.resolve( "data" ) + "/", "DATASET_FILTER.cal = *_*.fits" );
    }

    @Test
    void startsReadsItsResourceFileAndEndsOnHalt() throws Exception
    {
        // With no events the run still reaches HALT and exits 0.
        StandInDatabases.Result run = db.pipeline( hstResource() );
        assertEquals( 0, run.exit() );
        assertTrue( run.out().contains( "End Process Initialization" ) );
        assertTrue( run.out().contains( "Received HALT event" ) );

        // An extra line with an unknown data id and the value Q makes reading fail, and the
        // process still exits 0 but never reaches HALT.
        run = db.pipeline( hstResource() + "UPDATE_OPUS.x = Q\n" );
        assertEquals( 0, run.exit() );
        assertTrue( run.out().contains( "ERROR reading Resource File or Database; process Exiting" ) );
        assertFalse( run.out().contains( "Received HALT event" ) );

        run = db.run( "RENLAFEN.IngestResponse" );
        assertEquals( 0, run.exit() );
        assertTrue( run.out().contains( "IOR not found on command-line" ) );
    }

    @Test
    void hstSuccessRecordsAndCopiesTheVirtualFiles() throws Exception
    {
        // Of the four candidates, the .txt file is outside the filter and RAW is a valid extension
        // for cal, so only the longextension and spt files are expected as virtual files.
        Path data = Files.createDirectories( dir.resolve( "data" ) );
        Files.write( data.resolve( "o8ab01011_longextension.fits" ), new byte[300] );
        Files.write( data.resolve( "o8ab01011_raw.fits" ), new byte[10] );
        Files.write( data.resolve( "o8ab01012_spt.fits" ), new byte[200] );
        Files.write( data.resolve( "o8ab01012_spt.txt" ), new byte[10] );
        for ( String member : new String[] { "O8AB01011", "O8AB01012" } )
        {
            Files.createDirectories( dir.resolve( member ) );
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('" + member + "', 'HST', 'CAL', '" + GEN + "', NULL, NULL, NULL)",
                          "INSERT INTO ingest_data_set_info VALUES ('" + member + "', 'HST', 'CAL', '" + GEN + "', '" + dir.resolve( member ) + "')" );
        }
        // The ASN row supplies the receipt time, and ingest_long_ext maps longextension to the
        // short extension lng for HST.
        db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('O8AB01010', 'HST', 'ASN', '" + GEN + "', '" + GEN + "', NULL, NULL)",
                      "INSERT INTO ingest_long_ext VALUES ('HST', 'longextension', 'lng')" );

        StandInDatabases.Result run = db.pipeline( hstResource(), "OSF OSF_TRIGGER1 DATASET=o8ab01010 DATA_ID=cal" );

        assertTrue( run.out().contains( "event 1 closed: OSF_SUCCESS" ) );
        assertEquals( 0, run.exit() );
        // The long extension is recorded as LNG while the file keeps its long name.
        assertEquals( List.of( "O8AB01011|LNG|o8ab01011_longextension.fits", "O8AB01012|SPT|o8ab01012_spt.fits" ),
                      db.rows( ARCH, "SELECT afi_data_set_name, afi_file_extension, afi_file_name FROM archive_files ORDER BY 1" ) );
        assertEquals( List.of( "o8ab01011_longextension.fits" ), List.of( dir.resolve( "O8AB01011" ).toFile().list() ) );
        assertEquals( List.of( "o8ab01012_spt.fits" ), List.of( dir.resolve( "O8AB01012" ).toFile().list() ) );
        // Each member gets its file's size and a count of 1, and the association row stays without
        // size or count.
        assertEquals( List.of( "O8AB01010|null|null", "O8AB01011|300.0|1", "O8AB01012|200.0|1" ),
                      db.rows( ARCH, "SELECT ads_data_set_name, ads_data_set_size, ads_file_count FROM archive_data_set_all ORDER BY 1" ) );
        // The receipt time 2009-01-05 03:07:09 is stored in disk_date as 2009005030709.
        assertEquals( List.of( "OK|2009005030709" ), db.rows( OPUS, "SELECT response, disk_date FROM dads_archive" ) );
        // A successful response deletes the association's request_members rows.
        assertEquals( List.of(), db.rows( OPUS, "SELECT * FROM request_members" ) );
        assertTrue( Files.readString( dir.resolve( "log/o8ab01010_cal.log" ) ).contains( "performing copy for virtual file" ) );
    }

    @Test
    void keplerSuccessSetsTheReceiptTimeText() throws Exception
    {
        // Data id kep maps to class CAL with a blank ASN class, and its only member is the data
        // set itself.
        db.sql( OPUS, "INSERT INTO archive_class_map VALUES ('kep', 'CAL', ' ')",
                      "INSERT INTO request_members VALUES ('kep', 'kplr1', 'kplr1')",
                      "INSERT INTO dads_archive VALUES ('KPLR1', 'CAL', 'PENDING', NULL)" );
        db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('KPLR1', 'KEPLER', 'CAL', '" + GEN + "', '2011-03-04 05:06:07', NULL, NULL)" );

        StandInDatabases.Result run = db.pipeline( db.resource( "KEPLER", "UPDATE_OPUS.kep = Y" ),
                                                   "OSF OSF_TRIGGER1 DATASET=kplr1 DATA_ID=kep" );

        assertTrue( run.out().contains( "event 1 closed: OSF_SUCCESS" ) );
        // For KEPLER the receipt time text goes into disk_date unchanged.
        assertEquals( List.of( "OK|2011-03-04 05:06:07" ),
                      db.rows( OPUS, "SELECT response, disk_date FROM dads_archive WHERE dataset_name = 'KPLR1'" ) );
        // Only the kplr1 row is deleted; the cal rows of o8ab01010 stay.
        assertEquals( List.of( "o8ab01011", "o8ab01012" ), db.rows( OPUS, "SELECT rqm_member_name FROM request_members" ) );
    }

    @Test
    void errorResponseSetsDadsArchiveToError() throws Exception
    {
        // OSF_TRIGGER2 closes the event as OSF_INGEST_ERR and sets dads_archive to ERROR.
        StandInDatabases.Result run = db.pipeline( hstResource(), "OSF OSF_TRIGGER2 DATASET=o8ab01010 DATA_ID=cal" );

        assertTrue( run.out().contains( "event 1 closed: OSF_INGEST_ERR" ) );
        assertEquals( List.of( "ERROR" ), db.rows( OPUS, "SELECT response FROM dads_archive" ) );
    }

    @Test
    void eachEventTypeAndFailureIsClosedAsExpected() throws Exception
    {
        db.sql( OPUS, "INSERT INTO dads_archive VALUES ('O8AB01020', 'ASN', 'PENDING', NULL)" );

        // Events are numbered in order from 1: REINIT is event 2 and is never closed, TIME is
        // ignored, and an unknown trigger, an unknown data id and data id raw each close as
        // OSF_ERROR.
        StandInDatabases.Result run = db.pipeline( hstResource(),
                "OSF OSF_TRIGGER2 DATASET=o8ab01010__ DATA_ID=cal__",
                "REINIT",
                "TIME",
                "OSF OSF_TRIGGER9 DATASET=o8ab01010 DATA_ID=cal",
                "OSF OSF_TRIGGER1 DATASET=o8ab01010 DATA_ID=nosuch",
                "OSF OSF_TRIGGER1 DATASET=o8ab01010 DATA_ID=raw",
                "OSF OSF_TRIGGER2 DATASET=o8ab01020 DATA_ID=cal" );

        assertEquals( 0, run.exit() );
        assertTrue( run.out().contains( "Received REINIT event" ) );
        // The trailing newline makes each check match the whole status rather than a longer one
        // that starts with it.
        assertTrue( run.out().contains( "event 1 closed: OSF_INGEST_ERR\n" ) );
        assertFalse( run.out().contains( "event 2 closed" ) );
        assertTrue( run.out().contains( "event 3 closed: IGNORE_EVENT\n" ) );
        assertTrue( run.out().contains( "event 4 closed: OSF_ERROR\n" ) );
        assertTrue( run.out().contains( "event 5 closed: OSF_ERROR\n" ) );
        assertTrue( run.out().contains( "event 6 closed: OSF_ERROR\n" ) );
        assertTrue( run.out().contains( "event 7 closed: OSF_INGEST_ERR\n" ) );
        assertEquals( List.of( "O8AB01010|ERROR", "O8AB01020|ERROR" ),
                      db.rows( OPUS, "SELECT dataset_name, response FROM dads_archive ORDER BY 1" ) );
    }
}
