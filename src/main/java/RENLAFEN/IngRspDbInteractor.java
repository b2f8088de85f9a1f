/*
 * Base class for the relation classes: it supplies the shared msgRpt logger and helpers that open
 * a Sybase or MSSQL connection, run plain SQL and close connections. Each helper logs a failure at
 * severity F and rethrows it unchanged, so callers usually log it again.
 */
package RENLAFEN;

import OPUS.DB.MSSQLConnection;
import OPUS.DB.SybaseConnection;
import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public abstract class IngRspDbInteractor {

	// member variables
	protected IngRspMsgReporting msgRpt = null;	

	// Constructor: instantiate IngRspMsgReporting singleton
	public IngRspDbInteractor() {
		msgRpt = IngRspMsgReporting.getInstance();       // for error logging
	}

	/*
	 * connect
	 */
	public Connection connect( String dbType    , String dbServer   , String dbName )
	throws Exception {
		Connection con = null;
		try {
			// The type is matched ignoring case, so "sybase" or "MsSql" work; any other value
			// throws a bare Exception, which is logged and rethrown.
			if (dbType.compareToIgnoreCase("SYBASE") == 0) {
				SybaseConnection sc = SybaseConnection.getInstance();
				con = sc.createConnection(dbServer, dbName);
			} else if (dbType.compareToIgnoreCase("MSSQL") == 0) {
				MSSQLConnection sc = MSSQLConnection.getInstance();
				con = sc.createConnection(dbServer, dbName);
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			msgRpt.printToLogs( JMsg.Severity.F          , 
                                JMsg.Type.SEVERE         , 
                                e.toString( )               );
			throw e;
		}
		return con;
	} // connect

	/*
	 * select
	 */
	public ResultSet select( Connection con, String query )
	throws Exception {

		ResultSet rs = null;
		try {
			// The Statement stays open here because closing it would also close the ResultSet
			// returned to the caller.
			Statement stmt = con.createStatement();
			rs = stmt.executeQuery( query );
		}
		catch (Exception e) {
			msgRpt.printToLogs( JMsg.Severity.F          , 
                                JMsg.Type.SEVERE         , 
                                e.toString( )               );
			throw e;
		}
		return rs;
	} // select

	/*
	 * update
	 */
	public int  update( Connection con, String query )
	throws Exception {
		int rowCount;
		try {
			Statement stmt = con.createStatement();
			rowCount = stmt.executeUpdate( query );
			// Unlike select, the Statement is closed here because only the update count is
			// returned.
			stmt.close();
		}

		catch (Exception e) {
			msgRpt.printToLogs( JMsg.Severity.F          , 
                                JMsg.Type.SEVERE         , 
                                e.toString( )               );
			throw e;
		}
		return rowCount;
	} // update

	/*
	 * close
	 */
	public void close( Connection con )
	throws Exception{
		try {
			// A null con throws NullPointerException here, which is logged and rethrown like any
			// close failure.
			con.close();
		}
		catch (Exception e) {
			msgRpt.printToLogs( JMsg.Severity.F          , 
                                JMsg.Type.SEVERE         , 
                                e.toString( )               );
			throw e;
		}
	} // close
}
