// Stand-in for the pipeline host's part, which is not available here: it serves a resource file
// and the events of an events file over CORBA, starts a pipeline process with -i <IOR> and
// prints each event that the process closes. See README.md.
//
//   java -cp "target/classes:target/lib/*" OPUS.PipelineStandIn <resource file> <events file> <command ...>
package OPUS;

import OPUS.OPUS_API.BB.BBStateInfo;
import OPUS.OPUS_API.BB.Blackboard;
import OPUS.OPUS_API.BB.BlackboardHelper;
import OPUS.OPUS_API.BB.BlackboardPOA;
import OPUS.OPUS_API.Field;
import OPUS.OPUS_API.OPUSUSER.EVENT_TYPE;
import OPUS.OPUS_API.OPUSUSER.Event;
import OPUS.OPUS_API.OPUSUSER.KeyValPair;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContext;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContextHelper;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContextPOA;
import OPUS.OPUS_API.OPUSUSER.UserContextPOA;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

public class PipelineStandIn
{
    private final Path resourceFile;
    private final List<Event> events = new ArrayList<>();
    private final Map<String, Integer> columnIds = new LinkedHashMap<>();
    private int next = 0;

    // Each line is one event: OSF <trigger> <COLUMN>=<value> ..., REINIT, HALT or TIME; a HALT
    // follows the last. Column ids are given by first appearance.
    private PipelineStandIn( Path resourceFile, Path eventsFile ) throws IOException
    {
        this.resourceFile = resourceFile;
        for ( String line : Files.readAllLines( eventsFile ) )
        {
            String[] words = line.trim().split( "\\s+" );
            if ( words[0].isEmpty() )
                continue;
            EVENT_TYPE type = EVENT_TYPE.from_int( Arrays.asList( "OSF", "REINIT", "HALT", "TIME" ).indexOf( words[0] ) );
            String name = words[0];
            Field[] fields = new Field[0];
            if ( type == EVENT_TYPE.OSF )
            {
                name = words[1];
                fields = new Field[words.length - 2];
                for ( int i = 2; i < words.length; i++ )
                {
                    String[] column = words[i].split( "=", 2 );
                    columnIds.putIfAbsent( column[0], columnIds.size() + 1 );
                    fields[i - 2] = new Field( columnIds.get( column[0] ), column[1] );
                }
            }
            events.add( new Event( events.size() + 1, type, name, null, new Field[][] { fields } ) );
        }
        events.add( new Event( events.size() + 1, EVENT_TYPE.HALT, "HALT", null, new Field[][] { new Field[0] } ) );
    }

    // KEY = value lines of the resource file; blank lines and lines starting with '!' are skipped.
    private Map<String, String> resources()
    {
        Map<String, String> values = new LinkedHashMap<>();
        try
        {
            for ( String line : Files.readAllLines( resourceFile ) )
            {
                int eq = line.indexOf( '=' );
                if ( !line.isBlank() && !line.trim().startsWith( "!" ) && eq > 0 )
                    values.put( line.substring( 0, eq ).trim(), line.substring( eq + 1 ).trim() );
            }
        }
        catch ( IOException e )
        {
            throw new BAD_PARAM( "cannot read " + resourceFile + ": " + e );
        }
        return values;
    }

    private class Board extends BlackboardPOA
    {
        public BBStateInfo getState()
        {
            return new BBStateInfo( columnIds.entrySet().stream()
                    .map( c -> new Field( c.getValue(), c.getKey() ) ).toArray( Field[]::new ) );
        }
    }

    private class AppContext extends PipelineAppContextPOA
    {
        public String getResourceValue( String key )
        {
            String value = resources().get( key );
            if ( value == null )
                throw new BAD_PARAM( "resource not found: " + key );
            return value;
        }

        public KeyValPair[] getResourceClass( String pattern )
        {
            Pattern glob = Pattern.compile( ( "\\Q" + pattern + "\\E" ).replace( "*", "\\E.*\\Q" ) );
            return resources().entrySet().stream().filter( r -> glob.matcher( r.getKey() ).matches() )
                    .map( r -> new KeyValPair( r.getKey(), r.getValue() ) ).toArray( KeyValPair[]::new );
        }

        public synchronized Event poll()
        {
            return events.get( Math.min( next++, events.size() - 1 ) );
        }

        public void closeEvent( String status, int eid )
        {
            System.out.println( "event " + eid + " closed: " + status );
        }
    }

    public static void main( String[] args ) throws Exception
    {
        if ( args.length < 3 )
        {
            System.err.println( "usage: PipelineStandIn <resource file> <events file> <command ...>" );
            System.exit( 2 );
        }
        Properties props = new Properties();
        props.setProperty( "com.sun.corba.ee.ORBServerHost", "localhost" );
        ORB orb = ORB.init( new String[0], props );
        POA poa = POAHelper.narrow( orb.resolve_initial_references( "RootPOA" ) );
        poa.the_POAManager().activate();

        PipelineStandIn host = new PipelineStandIn( Path.of( args[0] ), Path.of( args[1] ) );
        Blackboard bb = BlackboardHelper.narrow( poa.servant_to_reference( host.new Board() ) );
        for ( Event event : host.events )
            event.bb = bb;
        PipelineAppContext appContext =
                PipelineAppContextHelper.narrow( poa.servant_to_reference( host.new AppContext() ) );
        String ior = orb.object_to_string( poa.servant_to_reference( new UserContextPOA()
        {
            public PipelineAppContext registerPipelineApp( String[] appArgs )
            {
                return appContext;
            }
        } ) );
        Thread orbThread = new Thread( orb::run );
        orbThread.setDaemon( true );
        orbThread.start();

        List<String> command = new ArrayList<>( Arrays.asList( args ).subList( 2, args.length ) );
        command.add( "-i" );
        command.add( ior );
        System.exit( new ProcessBuilder( command ).inheritIO().start().waitFor() );
    }
}
