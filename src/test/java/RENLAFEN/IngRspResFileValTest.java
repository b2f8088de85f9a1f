package RENLAFEN;

import static RENLAFEN.StandInDatabases.ARCH;
import static RENLAFEN.StandInDatabases.OPUS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The resource file rules of IngRspResFileVal, read by IngestResponse under the pipeline host stand-in. */
class IngRspResFileValTest
{
    StandInDatabases db;
    Path dir;

    @BeforeEach
    void createDatabases( @TempDir Path dir ) throws Exception
    {
        this.dir = dir;
        db = new StandInDatabases( dir );
    }

    /**
     * Runs with no events, so the refusal must come from reading the resource file alone.
     */
    void assertRefused( String message, String... lines ) throws Exception
    {
        StandInDatabases.Result run = db.pipeline( db.resource( "HST", lines ) );
        assertTrue( run.out().contains( message ), message );
        assertTrue( run.out().contains( "ERROR reading Resource File or Database; process Exiting" ) );
    }

    @Test
    void eachFlagMustBeExactlyYOrN() throws Exception
    {
        // Lower-case y, the word yes and an empty value are all refused; of the values tried, only
        // an exact Y or N passes.
        assertRefused( "'y' is an invalid value for the OPUS_UPDATE mnemonic for data_id: cal", "UPDATE_OPUS.cal = y" );
        assertRefused( "'yes' is an invalid value for the VIRTUAL_FILES mnemonic for data_id: cal", "VIRTUAL_FILES.cal = yes" );
        assertRefused( "'' is an invalid value for the TRANSLATE_LONG_EXT mnemonic for data_id: cal", "TRANSLATE_LONG_EXT.cal =" );
    }

    @Test
    void translatingLongExtensionsNeedsVirtualFiles() throws Exception
    {
        assertRefused( "TRANSLATE_LONG_EXT mnemonic cannot be Y unless the VIRTUAL_FILES mnemonic is also Y for data_id: cal",
                       "TRANSLATE_LONG_EXT.cal = Y", "VIRTUAL_FILES.cal = N" );
    }

    @Test
    void virtualFilesNeedADatasetDirAndAFilterHoldingUnderscoreAndDot() throws Exception
    {
        // With VIRTUAL_FILES set to Y, DATASET_DIR and DATASET_FILTER are both required, and the
        // filter must hold both an underscore and a dot: *.fits lacks the underscore, and *_fits
        // lacks the dot.
        assertRefused( "DATASET_DIR mnemonic is missing", "VIRTUAL_FILES.cal = Y", "DATASET_FILTER.cal = *_*.fits" );
        assertRefused( "DATASET_FILTER mnemonic is missing", "VIRTUAL_FILES.cal = Y", "DATASET_DIR.cal = /data" );
        assertRefused( "DATASET_FILTER mnemonic incorrect", "VIRTUAL_FILES.cal = Y", "DATASET_DIR.cal = /data", "DATASET_FILTER.cal = *.fits" );
        assertRefused( "DATASET_FILTER mnemonic incorrect", "VIRTUAL_FILES.cal = Y", "DATASET_DIR.cal = /data", "DATASET_FILTER.cal = *_fits" );
    }

    @Test
    void logDirAndDatasetDirGainATrailingSlash() throws Exception
    {
        // Minimal rows for one successful event on data set M1 with data id cal.
        db.sql( OPUS, "INSERT INTO archive_class_map VALUES ('cal', 'CAL', 'CAL')",
                      "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
                      "INSERT INTO dads_archive VALUES ('M1', 'CAL', 'PENDING', NULL)" );
        db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('M1', 'HST', 'CAL', '2009-01-05 03:07:09', '2009-01-05 03:07:09', NULL, NULL)",
                      "INSERT INTO ingest_data_set_info VALUES ('M1', 'HST', 'CAL', '2009-01-05 03:07:09', '" + dir.resolve( "m1" ) + "')" );
        Files.createDirectories( dir.resolve( "m1" ) );
        Files.write( Files.createDirectories( dir.resolve( "data" ) ).resolve( "m1_spt.fits" ), new byte[20] );

        // The replace drops the trailing slash that resource() puts on LOG_DIR, and DATASET_DIR is
        // given without one, so each must gain a slash for the copy and the log path to work.
        StandInDatabases.Result run = db.pipeline( db.resource( "HST", "VIRTUAL_FILES.cal = Y", "DATASET_FILTER.cal = *_*.fits",
                "DATASET_DIR.cal = " + dir.resolve( "data" ) ).replace( "/log/", "/log" ), "OSF OSF_TRIGGER1 DATASET=m1 DATA_ID=cal" );

        assertTrue( run.out().contains( "event 1 closed: OSF_SUCCESS" ) );
        // The file from the data directory is copied into the member's ingest path.
        assertEquals( List.of( "m1_spt.fits" ), List.of( dir.resolve( "m1" ).toFile().list() ) );
        assertTrue( Files.exists( dir.resolve( "log/m1_cal.log" ) ) );
    }
}
