/*
 * Records a DADS response and disk date on the pending dads_archive rows of one data set and
 * archive class, in the OPUS database. The constructor connects and performs the update at once,
 * so building the object is the operation. updateFields closes the connection in its finally block
 * whether or not the update succeeds.
 */
package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class DadsArchiveRelation extends IngRspDbInteractor {

    // member variables
    private Connection con;
    /**
     * Database name plus "..", placed in front of the table name in the UPDATE.
     */
    private String databaseName;  

    // relation name
    private static final String DADS_ARCHIVE_RELATION = "dads_archive";

    // Constructor
    // -----------------------------------------------------------------
    public DadsArchiveRelation( 
		               String  archiveClass,
                       String  dataSetName,                               
                       String  dataId,                                 
                       String  dadsResponse,
                       String  diskDate,
            IngRspResFileVal  resFileValObj )
            throws InvalidValueException {  

    	// Takes the OPUS database server and name from the resource values, not the archive
    	// database used by the other relation classes.
    	String dbType                = resFileValObj.getDbType();
    	String dbServer              = resFileValObj.getOpusDbServer();
    	String dbName                = resFileValObj.getOpusDbName();
    	try {
    		databaseName = dbName + "..";
    		con          = connect( dbType , dbServer , dbName );
    		// Runs the whole update from the constructor; once it returns, the connection has
    		// already been closed by updateFields.
    		updateFields( archiveClass  , 
		                  dataSetName   , 
                          dataId        ,
    		              dadsResponse  , 
               diskDate   );
    	}
    	catch (Exception e) {
    		// Catches both connect and update failures and replaces them with one generic message
    		// after logging the cause.
    		msgRpt.printToLogs( JMsg.Severity.E     , 
				                JMsg.Type.SEVERE    , 
				                e.toString()        );
    		String errorMessage = "ERROR updating relation: " +
                                DADS_ARCHIVE_RELATION;
    		msgRpt.printToLogs( JMsg.Severity.E     , 
                                JMsg.Type.SEVERE    , 
                                errorMessage        );  
    		throw new InvalidValueException(errorMessage);
    	} 
    }

    /**
     * updateFields
     * updates the response and disk date fields of the pending records
     * for the given archive class and data set name
     *
     * @param archiveClass, archive class
     * @param dataSetName, data set name
     * @param dataId, data Id
     * @param dadsResponse, DADS response
     * @param diskDate, date that the data set is placed on disc.
     *
     * @throws InvalidValueException
     */
    public void updateFields( String archiveClass,
    		                  String dataSetName ,
    		                  String dataId      , 
                              String dadsResponse,
                              String diskDate    )
                              throws InvalidValueException {

    	// Upper-casing comes before the try below; when this method is called from the
    	// constructor, a null argument's NullPointerException is still caught there.
    	dataSetName  = dataSetName.toUpperCase();
    	archiveClass = archiveClass.toUpperCase();
    	dadsResponse = dadsResponse.toUpperCase();
    	diskDate     = diskDate.toUpperCase();

    	// Only rows whose response is still PENDING are changed; dataId is not in the WHERE clause
    	// and appears only in log messages.
    	String query = "UPDATE " + databaseName + DADS_ARCHIVE_RELATION +
    	" SET response = ?, " + 
    	"disk_date = ?"  +
    	" WHERE dataset_name = ? AND" +
    	" archclass = ? AND" +
    	" response = 'PENDING'";

    	try  {               
    		PreparedStatement ps = con.prepareStatement( query );
    		ps.setString( 1, dadsResponse );
    		ps.setString( 2, diskDate     );
    		ps.setString( 3, dataSetName  );
    		ps.setString( 4, archiveClass );
    		int rowCount = ps.executeUpdate();
    		// No matching pending row is only logged at info level, and the method returns
    		// normally.
    		if( rowCount < 1 ) {
    			msgRpt.printToLogs( JMsg.Severity.I          , 
                                    JMsg.Type.INFO           , 
                                    "Query to update the "      + 
                                    DADS_ARCHIVE_RELATION + 
                                    " relation is: " + query     );
    			msgRpt.printToLogs( JMsg.Severity.I          , 
                                    JMsg.Type.INFO           , 
                                    "No records updated in "    + 
                                    DADS_ARCHIVE_RELATION + 
                                    " for dataset: " + dataSetName      + 
                                    " archive class: " + archiveClass   + 
                                    " and data Id: "   + dataId          );
    		}
    		else if( rowCount > 1 ) {
    			// Several updated rows is an error: the thrown exception is caught by the catch
    			// below, logged and rethrown with the generic message.
    			msgRpt.printToLogs( JMsg.Severity.I          , 
                                    JMsg.Type.INFO           , 
                                    "query to update the "      +
                                    DADS_ARCHIVE_RELATION  +
                                    " relation is: " + query     );
    			throw new InvalidValueException( 
                                    "Multiple "                 + 
                                    DADS_ARCHIVE_RELATION + 
                                    " relation records"         +
                                    " updated for dataset: "    + dataSetName    + 
                                    " archive class: "          + archiveClass   + 
                                    " and data Id: "            + dataId    );
    		}
    	}
    	catch (Exception e) {
    		msgRpt.printToLogs( JMsg.Severity.E      , 
                                JMsg.Type.SEVERE     , 
                                e.toString( )        );
    		String errorMessage =
    			"Database ERROR updating relation: " +
    			DADS_ARCHIVE_RELATION;
    		msgRpt.printToLogs( JMsg.Severity.E      , 
                                JMsg.Type.SEVERE     , 
                                errorMessage         );  
    		throw new InvalidValueException( errorMessage );
    	}
    	finally {
 	    	// close DB connection
	    	try {close(con);}	    	
	    	catch (Exception e) {
	    		// The finally runs on every path; if closing fails, this exception replaces any
	    		// exception already being thrown from the try or catch.
	    		msgRpt.printToLogs( JMsg.Severity.E     , 
                                    JMsg.Type.SEVERE    , 
                                    e.toString()        );
	    		String closeError =
                    "ERROR closing DB connecion for: "  +
                    DADS_ARCHIVE_RELATION;
	    		msgRpt.printToLogs( JMsg.Severity.E     , 
	    				            JMsg.Type.SEVERE    , 
	    				            closeError          );
	    		throw new InvalidValueException( closeError );
	    	}
    	}
    } // method updateFields
    
} // class

// End class DadsArchiveRelation
