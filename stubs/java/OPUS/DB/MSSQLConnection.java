// Stand-in for the MS SQL Server database server connection (OPUS.DB.MSSQLConnection), which is
// not available here. It behaves as the SybaseConnection stand-in. See README.md.
package OPUS.DB;

public class MSSQLConnection extends SybaseConnection
{
    private static MSSQLConnection instance = null;

    public static synchronized MSSQLConnection getInstance()
    {
        if ( instance == null )
            instance = new MSSQLConnection();
        return instance;
    }
}
