/*
 * Runs InteractiveIngestResponse as a child JVM, driven by command-line options instead of a
 * resource file and pipeline events. It seeds the same association and member rows as the pipeline
 * tests, but no dads_archive row and no ASN archive row. A run with data id raw must fail and
 * change nothing. The run with cal must then record and copy the virtual files.
 */
package RENLAFEN;

import static RENLAFEN.StandInDatabases.ARCH;
import static RENLAFEN.StandInDatabases.OPUS;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InteractiveIngestResponse run from the command line over the stand-in databases. */
class InteractiveIngestResponseTest
{
    static final String GEN = "2009-01-05 03:07:09";

    @Test
    void recordsAndCopiesTheVirtualFilesOfACalDataSet( @TempDir Path dir ) throws Exception
    {
        StandInDatabases db = new StandInDatabases( dir );
        db.sql( OPUS, "INSERT INTO archive_class_map VALUES ('cal', 'CAL', 'ASN')",
                      "INSERT INTO archive_class_map VALUES ('raw', 'RAW', 'ASN')",
                      "INSERT INTO valid_extensions VALUES ('cal', 'RAW', 'R')",
                      "INSERT INTO request_members VALUES ('cal', 'o8ab01010', 'o8ab01011')",
                      "INSERT INTO request_members VALUES ('cal', 'o8ab01010', 'o8ab01012')" );
        for ( String member : new String[] { "O8AB01011", "O8AB01012" } )
        {
            Files.createDirectories( dir.resolve( member ) );
            db.sql( ARCH, "INSERT INTO archive_data_set_all VALUES ('" + member + "', 'HST', 'CAL', '" + GEN + "', NULL, NULL, NULL)",
                          "INSERT INTO ingest_data_set_info VALUES ('" + member + "', 'HST', 'CAL', '" + GEN + "', '" + dir.resolve( member ) + "')" );
        }
        db.sql( ARCH, "INSERT INTO ingest_long_ext VALUES ('HST', 'longextension', 'lng')" );
        Path data = Files.createDirectories( dir.resolve( "data" ) );
        Files.write( data.resolve( "o8ab01011_longextension.fits" ), new byte[300] );
        Files.write( data.resolve( "o8ab01011_raw.fits" ), new byte[10] );
        Files.write( data.resolve( "o8ab01012_spt.fits" ), new byte[200] );
        // Ends with -dataId so that concat can append its value; the database type is MSSQL here,
        // and the dataset directory has no trailing slash.
        String[] options = { "-dbType", "MSSQL", "-oDbServ", "ROBBIE", "-oDbName", OPUS, "-aDbServ", "ROBBIE",
                             "-aDbName", ARCH, "-dsDir", data.toString(), "-msgLevel", "ALL", "-dsName", "o8ab01010", "-dataId" };

        // Data id raw exits with 99 and leaves archive_files and the member directory empty.
        assertEquals( 99, db.run( concat( options, "raw" ) ).exit() );
        assertEquals( List.of(), db.rows( ARCH, "SELECT * FROM archive_files" ) );
        assertEquals( 0, dir.resolve( "O8AB01011" ).toFile().list().length );

        // Expects the same outcome as the pipeline test: LNG for the long extension, the spt file
        // copied, and the raw file left out.
        assertEquals( 0, db.run( concat( options, "cal" ) ).exit() );
        assertEquals( List.of( "O8AB01011|LNG|o8ab01011_longextension.fits", "O8AB01012|SPT|o8ab01012_spt.fits" ),
                      db.rows( ARCH, "SELECT afi_data_set_name, afi_file_extension, afi_file_name FROM archive_files ORDER BY 1" ) );
        assertEquals( List.of( "o8ab01011_longextension.fits" ), List.of( dir.resolve( "O8AB01011" ).toFile().list() ) );
        assertEquals( List.of( "o8ab01012_spt.fits" ), List.of( dir.resolve( "O8AB01012" ).toFile().list() ) );
        assertEquals( List.of( "O8AB01011|300.0|1", "O8AB01012|200.0|1" ),
                      db.rows( ARCH, "SELECT ads_data_set_name, ads_data_set_size, ads_file_count FROM archive_data_set_all ORDER BY 1" ) );
    }

    /**
     * Puts the main class first, the options after it and the data id last, so the 17 options give
     * an array of 19.
     */
    static String[] concat( String[] options, String dataId )
    {
        String[] args = new String[options.length + 2];
        args[0] = "RENLAFEN.InteractiveIngestResponse";
        System.arraycopy( options, 0, args, 1, options.length );
        args[args.length - 1] = dataId;
        return args;
    }
}
