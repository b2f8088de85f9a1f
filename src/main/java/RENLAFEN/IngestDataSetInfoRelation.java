package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

//
// This class queries the ingest_data_set_info relation for the path name
// of a data set.
//

public class IngestDataSetInfoRelation extends IngRspDbInteractor
	{
	// Declare member variables.
	private Connection con;					// Database connection object.
	/**
	 * Holds the name with ".." appended, e.g. "opus" becomes "opus..", so the query names the
	 * table "opus..ingest_data_set_info".
	 */
	private String databaseName;			// The name of the current database we are using.
	private String pathName;				// The path name read from the relation.
	
	// Declare constants to use with this object.
	private static final String INGEST_DATA_SET_INFO_RELATION = "ingest_data_set_info";
	
	//**************************************************************************
	//
	// Class constructor.
	//
	//**************************************************************************
		
	public IngestDataSetInfoRelation(String dbType, String dbServer, String dbName,
			String generationDate, String archiveClass, String dataSetName, String mission) throws InvalidValueException
		{		
		// Try to get a connection to the database, given the database type,
		// server and database name.
		try
			{
			// Save database name into private member variable. Make sure it is 
			// in SYBASE format for submitting queries
			databaseName = dbName + "..";
			
			// Get a connection to the database.
			con = super.connect(dbType,dbServer,dbName);
			
			// Select the needed data from the database and store it within this
			// object's data attributes.
			selectPathName(generationDate, archiveClass, dataSetName, mission);
			
			} // end of try block
			
		catch (Exception e)
			{
			// Any failure, from connecting or from the query, is logged and reported as one
			// InvalidValueException naming the relation.
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,e.toString());
			String errMsg = "ERROR getting data from relation: " + INGEST_DATA_SET_INFO_RELATION;
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,errMsg);
							
			// Throw a new exception to signal our caller something went wrong.
			throw new InvalidValueException(errMsg);
			}		
		}
	
	//**************************************************************************
	//
	// Get the value for the DB ingest_data_set_info ids_path_name column
	//
	//**************************************************************************
	
	public void selectPathName(String generationDate, String archiveClass, String dataSetName, String mission) throws InvalidValueException
		{
		// Define an SQL query and an object to move through the rows returned.
		String query;
		ResultSet results;
		
		// Construct our query string to get the path name from the ids_path_name column of the
		// ingest_data_set_info relation. The values are bound as parameters.
		query = "SELECT ids_path_name FROM "
				+ databaseName
				+ INGEST_DATA_SET_INFO_RELATION
				+ " WHERE ids_data_set_name = ?"
				+ " AND ids_mission = ?"
				+ " AND ids_archive_class = ?"
				+ " AND ids_generation_date = ?";
		// Name, mission and archive class are matched in upper case. The generation date is bound
		// exactly as given.
	
		// Try to execute the query and process the results.
		try
			{
			PreparedStatement stmt = con.prepareStatement(query);
			stmt.setString(1, dataSetName.toUpperCase());
			stmt.setString(2, mission.toUpperCase());
			stmt.setString(3, archiveClass.toUpperCase());
			stmt.setString(4, generationDate);
			results = stmt.executeQuery();
			
			// Only the first matching row is used, and no row is treated as an error. A NULL path
			// makes the slash check throw, which also ends as the InvalidValueException below.
			if (results.next())
				{
				pathName = results.getString("ids_path_name");
				
				// Add a / to the end of the path name since it is needed
				// when the path name is used.
				if (!pathName.endsWith("/"))
					pathName += "/";
				}
			else
				throw new InvalidValueException("Error getting ids_path_name value from the " + INGEST_DATA_SET_INFO_RELATION + " relation");
			} // end of try block

		catch (Exception e)
			{
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,e.toString());
			String errMsg = "Database ERROR encountered loading data from relation: " + INGEST_DATA_SET_INFO_RELATION;
			
			// Throw a new exception to signal our caller something went wrong.
			throw new InvalidValueException(errMsg);
			}		

		finally
			{
			try
				{
				// Runs whether or not the query succeeded. A failure here throws a new exception
				// that replaces any exception already in flight.
				super.close(con);
				}
			catch (Exception e)
				{
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,e.toString());
				String errMsg = "ERROR closing DB connecion for: " + INGEST_DATA_SET_INFO_RELATION;
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,errMsg);
				
				// Throw a new exception to signal our caller something went wrong.
				throw new InvalidValueException(errMsg);
				}
			}
		}
	
	//**************************************************************************
	//
	// Method used to return the path name to our caller.
	//
	//**************************************************************************
	
	public String getPathName()
		{
		// After a successful constructor this is non-null and ends with "/".
		return(pathName);
		}
	}// end of IngestDataSetInfoRelation class
