// Stand-in for the pipeline host's process log (OPUS.JOPUS.JMsg), which is not available here.
// It has only the members that RENLAFEN calls: each message is one line on stdout and, after
// appendLogFile, is appended to that file as well. See README.md.
package OPUS.JOPUS;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

public class JMsg
{
    public enum Severity { I, E, F }
    public enum Type { INFO, FIO, SEVERE, MISSING, MISUSE, EXEC }
    public enum ReportLevel { NONE, DIAG, INFO, WARN, ERROR, FATAL, ALL }

    private static JMsg instance = null;
    private ReportLevel level = ReportLevel.ALL;
    private String logFile = null;

    public static synchronized JMsg getInstance()
    {
        if ( instance == null )
            instance = new JMsg();
        return instance;
    }

    public void setReportLevel( ReportLevel level )
    {
        this.level = level;
    }

    // Later messages are appended to this file too; the last path given wins.
    public void appendLogFile( String path ) throws IOException
    {
        new FileWriter( path, true ).close();
        logFile = path;
    }

    public synchronized void printMessage( Severity sev, Type type, String text )
    {
        if ( !reported( sev ) )
            return;
        String line = LocalDateTime.now().format( DateTimeFormatter.ofPattern( "yyyy.DDD HH:mm:ss" ) )
                      + " " + sev + " " + type + " " + text;
        System.out.println( line );
        if ( logFile != null )
        {
            try ( PrintWriter out = new PrintWriter( new FileWriter( logFile, true ) ) )
            {
                out.println( line );
            }
            catch ( IOException e )
            {
                System.out.println( "cannot append to " + logFile + ": " + e );
            }
        }
    }

    private boolean reported( Severity sev )
    {
        switch ( level )
        {
            case NONE:  return false;
            case FATAL: return sev == Severity.F;
            case ERROR:
            case WARN:  return sev != Severity.I;
            default:    return true;
        }
    }
}
