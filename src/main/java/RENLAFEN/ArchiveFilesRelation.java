/*
 * Removes and inserts "virtual" file rows in archive_files for one data set, mission, archive
 * class and generation date. Either constructor opens a connection held in con that both write
 * methods share through prepare. Each method converts name fields to a fixed case before binding
 * them. A failed write logs the error, closes the connection and throws InvalidValueException;
 * after successful writes the caller closes the connection with closeConnection.
 */
package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ArchiveFilesRelation extends IngRspDbInteractor {
	
    // member variables
    private Connection con;
    /**
     * Database name plus "..", prefixed to the table name, giving for example
     * "arch..archive_files".
     */
    private String databaseName;
    // relation names
    private static final String ARCHIVE_FILES_RELATION = "archive_files";

    /*
     * Constructor
     * 
     * @param resFileValObj
     * @throws InvalidValueException
     */
    public ArchiveFilesRelation( IngRspResFileVal  resFileValObj ) 
                                 throws InvalidValueException
    {
        // Uses the archive database settings from the resource values; a null resFileValObj throws
        // NullPointerException before the try.
        String dbType            = resFileValObj.getDbType();
        String dbServer          = resFileValObj.getArchDbServer();
        String dbName            = resFileValObj.getArchDbName();
        try 
        {
            databaseName = dbName + "..";
            con = connect( dbType , dbServer , dbName );
        } catch (Exception e) 
        {
        	// A connect failure is reported with a message about updating the relation, after
        	// connect has logged the cause itself.
        	msgRpt.printToLogs( JMsg.Severity.E      , 
		                        JMsg.Type.SEVERE     , 
		                        e.toString() );
            String errorMessage =
                       "ERROR updating relation: " + ARCHIVE_FILES_RELATION;
            msgRpt.printToLogs( JMsg.Severity.E      , 
                                JMsg.Type.SEVERE     , 
                                errorMessage );  
            throw new InvalidValueException(errorMessage);
        }
    }

    /**
     * Constructor
     * 
     * @param dbType
     * @param dbServer
     * @param dbName
     * 
     * @throws InvalidValueException
     */
    public ArchiveFilesRelation( String dbType       ,
                                 String dbServer     ,
                                 String dbName       ) 
                                 throws InvalidValueException 
    {
        // Same behaviour as the other constructor, with the connection values passed in directly.
        try 
        {
            databaseName = dbName + "..";
            con = connect( dbType , dbServer , dbName );
        } catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E      , 
		                        JMsg.Type.SEVERE     , 
		                        e.toString() );
            String errorMessage =
                       "ERROR updating relation: " + ARCHIVE_FILES_RELATION;
            msgRpt.printToLogs( JMsg.Severity.E      , 
                                JMsg.Type.SEVERE     , 
                                errorMessage );  
            throw new InvalidValueException(errorMessage);
        }
    }
    
    /**
     * deleteRecords
     * 
     * Delete the virtual file records of the given data set, mission,
     * archive class and generation date from the archive files relation.
     * 
     * @param className, archive class
     * @param mission, mission name
     * @param genDate, generation date
     * @param dataSetName, data set name
     * 
     * @throws InvalidValueException
     */
    public void deleteRecords( String  className           , 
    		                   String  mission             ,
                               String  genDate             ,
                               String  dataSetName         )
                               throws InvalidValueException 
    {
    	// Only rows whose afi_virtual is 'Y' and which match all four keys are deleted; other
    	// files of the same data set stay.
    	String query = "DELETE " + databaseName + ARCHIVE_FILES_RELATION +
                       " WHERE afi_data_set_name = ?" +
                       " AND afi_mission = ?" +
                       " AND afi_archive_class = ?" + 
                       " AND afi_generation_date = ?" +
                       " AND afi_virtual = 'Y'";
        try  
        {               
            // Name, mission and class are upper-cased and genDate is bound as given; because this
            // runs inside the try, a null argument becomes InvalidValueException.
            PreparedStatement ps = prepare( query, new String[] {
                    dataSetName.toUpperCase(), mission.toUpperCase(),
                    className.toUpperCase(), genDate } );
            // The deleted row count is not checked, so deleting nothing still counts as success.
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E         , 
	                            JMsg.Type.SEVERE        , 
	                            e.toString()            );
        	String errorMessage =
                "Database ERROR deleting records from relation: " +
        		ARCHIVE_FILES_RELATION;
        	msgRpt.printToLogs( JMsg.Severity.E         , 
	                            JMsg.Type.SEVERE        , 
	                            errorMessage            );
        	// The connection is closed before rethrowing, so this object cannot be used for
        	// another write.
        	closeConnection();
            throw new InvalidValueException(errorMessage);
        }    
    }

    /**
     * insertRecords
     *
     * Insert a single record for a "virtual" file into the archive files relation.
     *
     * @dataSetName, data set name
     * @mission, the mission name
     * @genDate, the generation date
     * @className, the archive class
     * @volumeName, volume name
     * @fileName, virtual file name
     * @fileSize, virtual file size
     * 
     * @throws InvalidValueException
     */
    public void insertRecords( String  dataSetName       ,
    		                   String  mission           ,
                               String  genDate           ,
                               String  className         ,
                               String  volumeName        ,
                               String  fileName          , 
                               float   fileSize          )
                               throws InvalidValueException 
    {             
        // VALUES is positional with no column list, so the six placeholders and the literals after
        // them must follow the table's column order exactly.
        String query = "INSERT " + databaseName + ARCHIVE_FILES_RELATION +
            " VALUES(?, ?, ?, " +
                "?, ?, ?, " +
                "'FITS'," + fileSize + ", 0.0,0,'N/A','Y')";
        try 
        {               
        	// The logged query still shows "?" placeholders, not the bound values.
        	msgRpt.printToLogs( JMsg.Severity.I         , 
                                JMsg.Type.INFO             , 
                                "query to insert record for virtual file: " + query );
            // Bound in method parameter order; name, mission, class and volume are upper-cased,
            // the file name is lower-cased, and genDate is left unchanged.
            PreparedStatement ps = prepare( query, new String[] {
                    dataSetName.toUpperCase(), mission.toUpperCase(), genDate,
                    className.toUpperCase(), volumeName.toUpperCase(), fileName.toLowerCase() } );
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E         , 
                                JMsg.Type.SEVERE        , 
                                e.toString()            );
            String errorMessage =  
                "Database ERROR inserting records into relation: " +
                    ARCHIVE_FILES_RELATION;
            msgRpt.printToLogs( JMsg.Severity.E         , 
                                JMsg.Type.SEVERE        , 
                                errorMessage            );
            // Closes the shared connection before the exception leaves the method.
            closeConnection();
            throw new InvalidValueException(errorMessage);
        }    
    }

    /**
     * Binds each array element as a string at its 1-based placeholder position; the array order
     * must match the "?" order in the query.
     */
    private PreparedStatement prepare( String query, String[] params ) throws SQLException
    {
        PreparedStatement ps = con.prepareStatement( query );
        for( int i = 0; i < params.length; i++ ) {
            ps.setString( i + 1, params[i] );
        }
        return ps;
    }

    /**
     * Close the DB connection opened by the class's constructor
     */
    public void closeConnection() throws InvalidValueException
    {    
    	//close DB connection
    	try {close(con);}
    	catch (Exception e) {
    		// The failure is logged twice, here and in the inherited close, then rethrown as
    		// InvalidValueException.
    		msgRpt.printToLogs( JMsg.Severity.E     , 
                    JMsg.Type.SEVERE    , 
                    e.toString()        );
    		String errorMessage =
    			"ERROR closing DB connecion for: " +
				ARCHIVE_FILES_RELATION;
    		msgRpt.printToLogs( JMsg.Severity.E     , 
	    				        JMsg.Type.SEVERE    , 
	    				        errorMessage        );
    		throw new InvalidValueException(errorMessage);
    	}
    	
    } // closeConnection
}
