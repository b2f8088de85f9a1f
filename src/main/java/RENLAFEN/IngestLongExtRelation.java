package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

//
// This class queries the DB to obtain long extension/short extension
// pairs used during long extension to short extension file translation. 
//

public class IngestLongExtRelation extends IngRspDbInteractor
	{
	// Declare member variables.
	private Connection con;					// Database connection object.
	/**
	 * Same ".." suffix as IngestDataSetInfoRelation, giving table names like
	 * "opus..ingest_long_ext".
	 */
	private String databaseName;			// The name of the current database we are using.
	
	// Container used to allow access to database values for
	// use during processing. The container is implemented as a 
	// Hash Map object.  Entries to the Map are keyed by the 
	// mission followed by the long extension of the Ingest Long Ext
	// object associated with it.
	private HashMap ingestLongExtInfoContainer;
	
	// Declare constants to use with this object.
	private static final String INGEST_LONG_EXT_RELATION = "ingest_long_ext";
	
	//**************************************************************************
	//
	// Class constructor.
	//
	//**************************************************************************
		
	public IngestLongExtRelation(String dbType, String dbServer, String dbName) throws InvalidValueException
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
			readDbInfo();
			} // end of try block
			
		catch (Exception e)
			{
			// Connection and read failures both end here as one InvalidValueException naming the
			// relation.
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,e.toString());
			String errMsg = "ERROR reading " + INGEST_LONG_EXT_RELATION + " relation";
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,errMsg);
							
			// Throw a new exception to signal our caller something went wrong.
			throw new InvalidValueException(errMsg);
			}		
		}
	
	//**************************************************************************
	//
	// Read in the long ext to short ext pairs found in the DB relation
	// and store them in this object.
	//
	//**************************************************************************
	
	public void readDbInfo() throws InvalidValueException
		{
		// Initialize the container to hold database entries.
		ingestLongExtInfoContainer = new HashMap();
		
		// Define an SQL query and an object to move through the rows returned.
		String query;
		ResultSet results;
		
		// Construct our query string to get the mission, long extension and
		// short extension of every row of the ingest_long_ext relation.
		query = "SELECT ile_mission,ile_long_ext,ile_file_extension from " + databaseName + INGEST_LONG_EXT_RELATION;
		
		// Try to execute the query and process the results.
		try
			{
			// Every row is read with no WHERE clause. The container was just replaced, so entries
			// from an earlier call are dropped.
			results = super.select(con, query);
			
			while (results.next())
				{
				// Columns are stored as returned, without trimming or case change, so lookups must
				// match the database text exactly.
				String mission = results.getString("ile_mission");
				String longExt = results.getString("ile_long_ext");
				String shortExt = results.getString("ile_file_extension");
				
				// Create a new object and add it to the container holding record
				// entries from the database.
				addIngestLongExtInfoObj(new IngestLongExtInfo(mission,longExt,shortExt));
				}
			} // end of try block

		catch (Exception e)
			{
			msgRpt.printToLogs(JMsg.Severity.E,JMsg.Type.SEVERE,e.toString());
			String errMsg = "Database ERROR encountered loading data from relation: " + INGEST_LONG_EXT_RELATION;
			
			// Throw a new exception to signal our caller something went wrong.
			throw new InvalidValueException(errMsg);
			}		

		finally
			{
			try
				{
				// Runs whether or not the read succeeded. A failure here throws a new exception
				// that replaces any exception already in flight.
				super.close(con);
				}
			catch (Exception e)
				{
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,e.toString());
				String errMsg = "ERROR closing DB connecion for: " + INGEST_LONG_EXT_RELATION;
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,errMsg);
				
				// Throw a new exception to signal our caller something went wrong.
				throw new InvalidValueException(errMsg);
				}
			}
		}
	
	//**************************************************************************
	//
	// Methods used to manipulate the container holding entries.
	//
	//**************************************************************************
	
	public void addIngestLongExtInfoObj(IngestLongExtInfo ileio)								
		{
		// The Ingest Long Ext object placed in the container is
		// keyed by its mission followed by its long extension.
		ingestLongExtInfoContainer.put(ileio.getMission()+ileio.getLongExt(),ileio);
		}
    
	/**
	 * Callers must build the key the same way, with no separator: mission "M1" and long extension
	 * "abc" give "M1abc". Rows sharing both values collapse to one entry, and the last row read
	 * wins. Unknown keys return null.
	 */
	public IngestLongExtInfo getIngestLongExtInfoObj(String keyName)							
		{
		return((IngestLongExtInfo) ingestLongExtInfoContainer.get(keyName));
		}
	
    /**
     * Order follows HashMap iteration, not database order.
     */
    public void printContainerContents()
    	{
    	Iterator iter;
    	
    	// Loop through the container and print its contents.
    	iter = ingestLongExtInfoContainer.keySet().iterator();
    	msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"--- Ingest Long Extension Info Container Contents ---\n");
       	while (iter.hasNext()) 
       		{
       		String keyName = (String)iter.next();
       		IngestLongExtInfo ileioObj = getIngestLongExtInfoObj(keyName);
		
       		// Print the data contained within this object.
       		ileioObj.printMemberValues();
       		}
    	}

	}// end of IngestLongExtRelation class
