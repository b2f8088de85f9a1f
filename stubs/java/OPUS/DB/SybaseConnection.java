// Stand-in for the Sybase database server connection (OPUS.DB.SybaseConnection), which is not
// available here. Each server's database is an H2 database kept in <opus.db.dir>/<server>/<dbName>
// (system property opus.db.dir, default "db"); it must have been created from src/main/sql first.
// Two Transact-SQL forms that H2 lacks are rewritten in prepareStatement. See README.md.
package OPUS.DB;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class SybaseConnection
{
    private static SybaseConnection instance = null;

    public static synchronized SybaseConnection getInstance()
    {
        if ( instance == null )
            instance = new SybaseConnection();
        return instance;
    }

    public Connection createConnection( String server, String dbName ) throws SQLException
    {
        File db = new File( new File( System.getProperty( "opus.db.dir", "db" ), server ), dbName );
        Connection h2 = DriverManager.getConnection( "jdbc:h2:" + db.getAbsolutePath()
                + ";MODE=MSSQLServer;NON_KEYWORDS=YEAR,HOUR,MINUTE,SECOND;IFEXISTS=TRUE", "sa", "" );
        return (Connection)Proxy.newProxyInstance( Connection.class.getClassLoader(),
                new Class[] { Connection.class }, ( proxy, method, args ) -> {
                    if ( method.getName().equals( "prepareStatement" ) )
                        args[0] = rewrite( (String)args[0] );
                    try
                    {
                        return method.invoke( h2, args );
                    }
                    catch ( InvocationTargetException e )
                    {
                        throw e.getCause();
                    }
                } );
    }

    // "INSERT name VALUES" becomes "INSERT INTO name VALUES", and
    // "datepart(p, f(col)) alias" becomes "EXTRACT(p FROM f(col)) AS alias".
    static String rewrite( String sql )
    {
        return sql.replaceAll( "(?i)^\\s*INSERT\\s+(?!INTO\\s)(\\S+)\\s+VALUES", "INSERT INTO $1 VALUES" )
                  .replaceAll( "(?i)datepart\\((\\w+),\\s*(\\w+\\(\\w+\\))\\)\\s+(\\w+)", "EXTRACT($1 FROM $2) AS $3" );
    }
}
