package RENLAFEN;

import OPUS.OPUS_API.OPUSUSER.KeyValPair;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContext;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.h2.tools.RunScript;

/**
 * Test helper: the opus and archive stand-in databases of server ROBBIE, made under a directory
 * from the shipped schema files, and the programs run as child processes over them.
 */
final class StandInDatabases
{
    static final String OPUS = "opusdev1";
    static final String ARCH = "dadsdev1";
    final Path dir;

    StandInDatabases( Path dir ) throws SQLException
    {
        this.dir = dir;
        RunScript.execute( url( OPUS ), "sa", "", "src/main/sql/opus_db.sql", StandardCharsets.UTF_8, false );
        RunScript.execute( url( ARCH ), "sa", "", "src/main/sql/arch_db.sql", StandardCharsets.UTF_8, false );
        System.setProperty( "opus.db.dir", dir.toString() );
    }

    private String url( String db )
    {
        return "jdbc:h2:" + dir.resolve( "ROBBIE" ).resolve( db ).toAbsolutePath() + ";MODE=MSSQLServer";
    }

    void sql( String db, String... statements ) throws SQLException
    {
        try ( Connection c = DriverManager.getConnection( url( db ), "sa", "" );
              Statement s = c.createStatement() )
        {
            for ( String q : statements )
                s.execute( q );
        }
    }

    /** Each row of the query as its columns joined by '|'. */
    List<String> rows( String db, String query ) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        try ( Connection c = DriverManager.getConnection( url( db ), "sa", "" );
              ResultSet rs = c.createStatement().executeQuery( query ) )
        {
            while ( rs.next() )
            {
                StringBuilder row = new StringBuilder( rs.getString( 1 ) );
                for ( int i = 2; i <= rs.getMetaData().getColumnCount(); i++ )
                    row.append( '|' ).append( rs.getString( i ) );
                rows.add( row.toString() );
            }
        }
        return rows;
    }

    /** A PipelineAppContext answering the resource calls from the given key/value pairs. */
    static PipelineAppContext resources( Map<String, String> values )
    {
        return (PipelineAppContext)Proxy.newProxyInstance( PipelineAppContext.class.getClassLoader(),
                new Class[] { PipelineAppContext.class }, ( proxy, method, args ) -> {
                    if ( method.getName().equals( "getResourceValue" ) )
                        return values.get( args[0] );
                    return values.entrySet().stream().filter( e -> e.getKey().contains( "." ) )
                            .map( e -> new KeyValPair( e.getKey(), e.getValue() ) ).toArray( KeyValPair[]::new );
                } );
    }

    /** Runs a main class in a child JVM over these databases; returns its exit status and output. */
    Result run( String... args ) throws Exception
    {
        List<String> cmd = new ArrayList<>( java() );
        cmd.addAll( List.of( args ) );
        Process p = new ProcessBuilder( cmd ).redirectErrorStream( true ).start();
        String out = new String( p.getInputStream().readAllBytes(), StandardCharsets.UTF_8 );
        System.out.print( out );
        return new Result( p.waitFor(), out );
    }

    private List<String> java()
    {
        return List.of( Path.of( System.getProperty( "java.home" ), "bin", "java" ).toString(),
                        "-Dopus.db.dir=" + dir, "-cp", System.getProperty( "java.class.path" ) );
    }

    /** A resource file for IngestResponse over these databases, logging to <dir>/log/. */
    String resource( String mission, String... lines )
    {
        return String.join( "\n", "PROCESS_NAME = ingrsp", "MISSION = " + mission, "MSG_RPT_LVL = ALL",
                "DB_TYPE = SYBASE", "OPUS_DB_SERVER = ROBBIE", "OPUS_DB_NAME = " + OPUS,
                "ARCH_DB_SERVER = ROBBIE", "ARCH_DB_NAME = " + ARCH, "LOG_DIR = " + dir.resolve( "log" ) + "/",
                String.join( "\n", lines ) ) + "\n";
    }

    /** Runs IngestResponse under the pipeline host stand-in with this resource file and these events. */
    Result pipeline( String resource, String... events ) throws Exception
    {
        Files.createDirectories( dir.resolve( "log" ) );
        Path resourceFile = Files.writeString( dir.resolve( "test.resource" ), resource );
        Path eventsFile = Files.write( dir.resolve( "events" ), List.of( events ) );
        List<String> args = new ArrayList<>( List.of( "OPUS.PipelineStandIn", resourceFile.toString(), eventsFile.toString() ) );
        args.addAll( java() );
        args.add( "RENLAFEN.IngestResponse" );
        return run( args.toArray( new String[0] ) );
    }

    record Result( int exit, String out ) {}
}
