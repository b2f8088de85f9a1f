package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Loads the whole archive_class_map relation into memory once, at construction. Lookups by data Id
 * are answered from that copy, so later changes to the relation are not seen.
 */
public class ArchiveClassMapRelation extends IngRspDbInteractor {
	
	// member variables
	private Connection con;
	private String databaseName;
	private HashMap archClassMapInfoContainer;

	// relation names
	private static final String ARCHIVE_CLASS_MAP_RELATION       = "archive_class_map";

	// -----------
	// Constructor
	// read all the records from the archive class mapping relation and 
	// store each record in a new relational object:
	public ArchiveClassMapRelation(String dbType               , 
	                               String dbServer             ,
	                               String dbName               ) 
	                               throws InvalidValueException {

	    try {	    	
	    	// The ".." suffix forms database..table names, so queries reach the relation in this
	    	// database under the default owner.
	    	databaseName          = dbName  + "..";

	    	con                   = connect( dbType   , dbServer , dbName );

	    	// create a container (hash table) 
	    	// to contain each new ArchiveClassMapInfo object read from
	    	// the archive class mapping relation
	    	readDbInfo();
	    }
	    catch (Exception e) {
	    	// Any failure from connect or readDbInfo is logged and turned into
	    	// InvalidValueException, so the constructor either loads the map or throws.
	    	msgRpt.printToLogs( JMsg.Severity.E           , 
	    			            JMsg.Type.SEVERE          , 
	    			            e.toString()              ); 
	    	String errorMessage = 
	    		"ERROR reading archive_class_map relation";
	    	msgRpt.printToLogs( JMsg.Severity.E           , 
	    			            JMsg.Type.SEVERE          ,
	    			            errorMessage              );
	    	throw new InvalidValueException(errorMessage);
	    } 
	}
			
	// ------------------------------------------------------------------------
	// readDbInfo()
	// create a HashMap for storing ArchiveClassMapInfo objects
	// read archive class mapping relation, create an
	// ArchiveClassMapInfo object for each record read,
	// and store each ArchiveClassMapInfo object 
	// in the container using the data Id as the key.
	// ------------------------------------------------------------------------
	public void readDbInfo() throws InvalidValueException 
	{
		// A fresh map is made on each call, so rows already held are dropped before the new read.
		archClassMapInfoContainer = new HashMap();

		// Create a select to retrieve the data from the relation: 
		// archive_class_map
		String query =   "SELECT acm_data_id,acm_archive_class,acm_asn_class from "  +
		                 databaseName        + ARCHIVE_CLASS_MAP_RELATION; 

		// The connection is closed in the finally block whatever the outcome. This method can
		// therefore read only once, because a later call has no open connection to select from.
		try {
			ResultSet rs = select(con,query);
			// An empty relation leaves the map empty, and every lookup then returns null.
			while (rs.next() )
			{
				String dataId          = rs.getString( "acm_data_id"        );
				String archiveClass    = rs.getString( "acm_archive_class" );
				String asnClass        = rs.getString( "acm_asn_class"     );
				// create a new ArchiveClassMapInfo object
				ArchiveClassMapInfo acm  = new ArchiveClassMapInfo( 
						                                            dataId         , 
						                                            archiveClass   ,
						                                            asnClass       );
				// add the ArchiveClassMapInfo object to the HashMap 
				// container using the data Id as the key to the hash table
				addArchClassMapInfoObj( acm );
			}
		}
		catch (Exception e)
		{
			msgRpt.printToLogs( JMsg.Severity.E         , 
				                JMsg.Type.SEVERE        , 
				                e.toString()            );
			throw new InvalidValueException(
				       "Database ERROR encountered loading data from relation: " +
					    ARCHIVE_CLASS_MAP_RELATION);
		}
		finally {
	    	// close DB connection
	    	try {close(con);}	    	
	    	catch (Exception e) {
	    		msgRpt.printToLogs( JMsg.Severity.F     , 
                    JMsg.Type.SEVERE    , 
                    e.toString()        );
	    		String errorMessage =
	    			"ERROR closing DB connecion for: " +
					ARCHIVE_CLASS_MAP_RELATION;
	    		msgRpt.printToLogs( JMsg.Severity.F     , 
	    				            JMsg.Type.SEVERE    , 
	    				            errorMessage        );
	    		throw new InvalidValueException(errorMessage);
	    	}
		}
	} // method readDbInfo

	// ---------------------------------------------------------------
	// addArchClassMapInfoObj(ArchiveClassMapInfo acmObj)
	// add the given ArchiveClassMapInfo object to the HashMap container,
	// using the data Id as the hash key.
	// ---------------------------------------------------------------
	public void addArchClassMapInfoObj( ArchiveClassMapInfo acmObj ) {
		// A repeated data Id replaces the earlier entry, so the last row read wins. A null data Id
		// is accepted as a key, as HashMap allows.
		archClassMapInfoContainer.put( acmObj.getDataId(), 
                                       acmObj              );
	} 

	// -------------------------------------------------------------------
	// getArchClassMapInfoObj(String dataId)
	// return the ArchiveClassMapInfo object of a particular data Id
	//--------------------------------------------------------------------
	public ArchiveClassMapInfo getArchClassMapInfoObj( String dataId ) {
		// Returns null when the data Id was not in the relation.
		return (ArchiveClassMapInfo)archClassMapInfoContainer.get( dataId );
	} 

	// print contents of the HashMap container.
	// For testing purpose only
	public void printContainerContents() {
		Set keys = archClassMapInfoContainer.keySet();
		Iterator it = keys.iterator();

		msgRpt.printToLogs( JMsg.Severity.I           , 
                            JMsg.Type.INFO            , 
                            "--- Archive Class Map Info Container Contents ---\n" );
		while( it.hasNext() ) {
			String key = (String) it.next();
			ArchiveClassMapInfo acObj = getArchClassMapInfoObj( key );
			acObj.printMemberValues();
		}
	}
} // class
