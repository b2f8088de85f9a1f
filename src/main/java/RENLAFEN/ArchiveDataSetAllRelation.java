/*
 * Reads and updates archive_data_set_all rows for one data set name, mission and archive class. It
 * looks up the latest generation date and data receipt time, and recomputes a row's size and file
 * count from archive_files. Either constructor opens one connection, held in con, and every query
 * method prepares its statements on it. Read results go into genDate and receiptTime, which the
 * getters return after the matching read call. On failure a method logs the error, closes the
 * connection and throws InvalidValueException; on success the connection stays open until the
 * caller calls closeConnection.
 */
package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArchiveDataSetAllRelation extends IngRspDbInteractor 
{
    // member variables
    private Connection con;
    /**
     * Result of the last lookupGenerationDate call; it is reset to null at the start of each
     * lookup, so it reads null until a lookup succeeds.
     */
    private String genDate = null;
    /**
     * Result of the last readReceiptTime call, reset to null at the start of each read; it is a
     * 13-digit yyyydddhhmmss string, or for KEPLER the raw column value.
     */
    private String receiptTime = null;
    /**
     * Database name followed by "..", put in front of each table name so queries read, for
     * example, "arch..archive_data_set_all".
     */
    private String databaseName;

    // relation names
    private static final String ARCHIVE_DATA_SET_ALL_RELATION = "archive_data_set_all";
    /**
     * These three relations appear only inside subqueries of updateDb and readReceiptTime.
     */
    private static final String ARCHIVE_FILES_RELATION = "archive_files";
    private static final String ASSOC_MEMBER_RELATION = "assoc_member";
    private static final String ASSOC_ORPHAN_RELATION = "assoc_orphan";

    /**
     * Constructor
     */
    public ArchiveDataSetAllRelation( String dbType   , 
                                      String dbServer , 
                                      String dbName   ) 
                                      throws InvalidValueException
    {
        try 
        {
            // With dbName "arch" this gives "arch..", the database..table form used by Sybase and
            // SQL Server.
            databaseName = dbName + "..";
            con = connect( dbType , dbServer , dbName );
        }
        catch (Exception e) 
        {
        	// connect has already logged the cause at severity F; it is logged again here,
        	// followed by a message naming the server and database.
        	msgRpt.printToLogs( JMsg.Severity.E      , 
		                        JMsg.Type.SEVERE     , 
		                        e.toString() );  
        	String errorMessage =
        		"ERROR connecting to DB " + dbServer + "." + dbName;
        	
        	msgRpt.printToLogs( JMsg.Severity.E      , 
	                            JMsg.Type.SEVERE     , 
	                            errorMessage );  
        	throw new InvalidValueException(errorMessage);
        }
    }

    /* Constructor

     * @param resFileValObj a Resource File Value object
     * @throws InvalidValueException
     */
    public ArchiveDataSetAllRelation( IngRspResFileVal  resFileValObj ) 
                                      throws InvalidValueException 
    {
        // A null resFileValObj throws NullPointerException here, before the try, so it is not
        // turned into InvalidValueException.
        String dbType     = resFileValObj.getDbType();
        String dbServer   = resFileValObj.getArchDbServer();
        String dbName     = resFileValObj.getArchDbName();
        try 
        {
            databaseName = dbName + "..";
            con = connect( dbType , dbServer , dbName );
        } 
        catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E      , 
		                        JMsg.Type.SEVERE     , 
		                        e.toString() );  
	        String errorMessage =
	            "ERROR connecting to DB " + dbServer + "." + dbName;
	
	        msgRpt.printToLogs( JMsg.Severity.E      , 
	                            JMsg.Type.SEVERE     , 
	                            errorMessage );  
	        throw new InvalidValueException(errorMessage);
        }
    }

    /**
     * readGenerationDate
     * 
     * @param String adsDataSetName, data set name
     * @param String mission, mission name
     * @param String archiveClass, archive class
     * @throws InvalidValueException
     */
    public void readGenerationDate( String  adsDataSetName        , 
    		                        String  mission               ,
                                    String  archiveClass          )
                           throws InvalidValueException 
    {
        try 
        {
        	// The arguments are upper-cased inside the try, so a null argument comes out as
        	// InvalidValueException rather than NullPointerException.
        	adsDataSetName = adsDataSetName.toUpperCase();
        	mission        = mission.toUpperCase();
        	archiveClass   = archiveClass.toUpperCase();
        	
        	// deal with special case
        	// mission = HST
        	// data set name complies with native data set name for HST
        	// archive class = CAL and last character in data set name is '0'
        	// means that CAL file is an association
        	if( ( mission.equals(   "HST"))      &&
        		( archiveClass.equals( "CAL")) &&
        		( adsDataSetName.endsWith(      "0"))   ) {
        		// For example mission "hst", class "cal" and name "abc10" become "HST", "CAL" and
        		// "ABC10", so the lookup uses archive class ASN instead of CAL.
        		archiveClass = "ASN";
        	}
                               	
            // Get the latest generation date for the given data set name
        	lookupGenerationDate( adsDataSetName  , 
                    mission         , 
                    archiveClass    );       
        } 
        catch (Exception e) 
        {
           	// A failure from lookupGenerationDate arrives already logged, with the connection
           	// closed; it is logged again and replaced by a message that names only the relation.
           	msgRpt.printToLogs( JMsg.Severity.E      , 
		                        JMsg.Type.SEVERE     , 
		                        e.toString( ) );  
	        String errorMessage =
	            "ERROR reading " + ARCHIVE_DATA_SET_ALL_RELATION + " relation";
	
	        msgRpt.printToLogs( JMsg.Severity.E      , 
	                            JMsg.Type.SEVERE     , 
	                            errorMessage );  
	        throw new InvalidValueException(errorMessage);
        }
    }

    /**
     * lookupGenerationDate
     *
     * @param dataSetName, data set name
     * @param mission, mission name
     * @param archiveClass, archive class
     *
     * @throws InvalidValueException
     */
    public void lookupGenerationDate( String  adsDataSetName  , 
    		                          String  mission         ,
                                      String  archiveClass    )
                           throws InvalidValueException 
    { 
    	// This case conversion sits outside the try, so a null argument throws
    	// NullPointerException directly. It repeats the caller's conversion so the method also
    	// works when called on its own.
    	adsDataSetName = adsDataSetName.toUpperCase();
    	mission        = mission.toUpperCase();
    	archiveClass   = archiveClass.toUpperCase();
    	
        // MAX without GROUP BY returns exactly one row even when nothing matches, and that row's
        // value is NULL; so "not found" is detected by the null check below, not by rs.next().
        String query = "SELECT MAX(ads_generation_date) ads_generation_date "  +
                       "from "    + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
                       " WHERE ads_data_set_name = ?"    +
                       " AND ads_mission = ?"            +
                       " AND ads_archive_class = ?";

        try 
        {
            // Cleared first so that a value from an earlier call is never reported for this one.
            genDate = null;
            PreparedStatement ps = prepare( query, new String[] { adsDataSetName, mission, archiveClass } );
            ResultSet rs = ps.executeQuery();       
            if( rs.next() ) 
            {            	
                genDate = rs.getString( "ads_generation_date" );
            }
            // The statement is closed before the not-found check, which exits by throwing.
            ps.close();
            if( genDate == null )   
            {
                // Thrown inside the try, so the catch below logs it, closes the connection and
                // rethrows it with the generic relation message.
                throw new InvalidValueException(
                        "Can't find generation date from " +
                        ARCHIVE_DATA_SET_ALL_RELATION   + 
                        " for dataset name: " + adsDataSetName 
                    + ", mission: " + mission 
             + ", and archive class: " + archiveClass );
            }
        }
        catch (Exception e) 
        {
    	    msgRpt.printToLogs( JMsg.Severity.E         , 
    	    		            JMsg.Type.SEVERE        , 
    	    		            e.toString()            ); 
            String errorMessage =
                "Database ERROR encountered loading data from relation: " +
                ARCHIVE_DATA_SET_ALL_RELATION;
            // After this the shared connection is closed for every later method call on this
            // object.
            closeConnection();
            throw new InvalidValueException(errorMessage);
        }
    }

    /*
     * readReceiptTime
     *
     * @param dataSetName, data set name
     * @param mission, mission name
     * @param archiveClass, archive class
     *
     * @throws InvalidValueException
     */
    public void readReceiptTime( String  adsDataSetName         , 
    		                     String  mission                , 
                                 String  archiveClass           )
                                 throws InvalidValueException
    {            	
        // Upper-casing comes before the mission and class tests below, so "hst" and "oms" match as
        // well.
        adsDataSetName = adsDataSetName.toUpperCase();
        mission        = mission.toUpperCase();
        archiveClass   = archiveClass.toUpperCase();
    	
        String query;
        String[] params;
        // For example "HST", "OMS" and "XYZ20" select the association branch; "XYZ21" or class
        // "CAL" fall to the else branch.
        boolean isHSTOmsMission = ( ( mission.equals(   "HST"))      &&
        		                    ( archiveClass.equals( "OMS"))   &&
                                    ( adsDataSetName.endsWith(      "0"))   );
 
        if( isHSTOmsMission ) {
        	// For HST OMS data set IDs ending in zero, the receipt time is taken
        	// from the archive_data_set_all record of the first PROD% member
        	// listed in assoc_member, or of the first data set listed in
        	// assoc_orphan, for the given association id.
        	query =
                " SELECT datepart(yy, max(ads_data_receipt_time)) year, " +
                " datepart(dy, max(ads_data_receipt_time)) doy, " +
                " datepart(hh, max(ads_data_receipt_time)) hour, " +
                " datepart(mi, max(ads_data_receipt_time)) minute, " +
                " datepart(ss, max(ads_data_receipt_time)) second " +
                " FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
                " WHERE ads_mission = ?"            +
                "   AND ads_archive_class = ?"      +
                "   AND ((ads_data_set_name = (SELECT min(asm_member_name) "        +
                "   FROM "                          + databaseName + ASSOC_MEMBER_RELATION +
                "   WHERE asm_asn_id = ?"           +
                "   AND asm_member_type like 'PROD%'))" +
                "   OR (ads_data_set_name = (SELECT min(aso_data_set_name) " +
                "   FROM " + databaseName + ASSOC_ORPHAN_RELATION +
                "   WHERE aso_asn_id = ?)))";
        	// Order follows the placeholders: mission, archive class, then the data set name
        	// twice, as the association id for the assoc_member and the assoc_orphan subquery.
        	params = new String[] { mission, archiveClass, adsDataSetName, adsDataSetName };
        }
        else {
        	// For all other mission/archive class combinations the ADS table will be used.
        	
        	// get the receipt time is different for KEPLER data sets
        	if( mission.equals( "KEPLER" )) {
        		// KEPLER reads the whole receipt time as one column, aliased ads_date, without
        		// splitting it into parts.
        		query =
        			" SELECT max(ads_data_receipt_time) ads_date " + 
        			" FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
        			" WHERE ads_data_set_name = ?" +
        			"  AND ads_mission = ?"        +
        			"   AND ads_archive_class = ?" ;
        	}
        	else {
        		// datepart splits the latest receipt time into year, day of year (dy), hour,
        		// minute and second columns, which are reassembled below.
        		query =
        			" SELECT datepart(yy, max(ads_data_receipt_time)) year, " +
        			"datepart(dy, max(ads_data_receipt_time)) doy, " +
        			"datepart(hh, max(ads_data_receipt_time)) hour, " +
        			"datepart(mi, max(ads_data_receipt_time)) minute, " +
        			"datepart(ss, max(ads_data_receipt_time)) second " +
        			" FROM " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
        			" WHERE ads_data_set_name = ?"  +
        			"  AND ads_mission = ?"         +
        			"   AND ads_archive_class = ?" ;
        	}
        	// Both non-association queries use the same three placeholders in the order name,
        	// mission, class.
        	params = new String[] { adsDataSetName, mission, archiveClass };
        }

        try 
        {	
            receiptTime = null;
            String year; String doy; String hour; String minute; String second;

            // run query, get result set
            PreparedStatement ps = prepare( query, params );
            ResultSet rs = ps.executeQuery();  

            // The aggregate queries return one row even with no match, so this branch runs each
            // time and the null checks decide the outcome.
            if( rs.next() ) 
            {            		
            	if( mission.equals( "KEPLER" )) {
            	    // Stored as the driver renders the column, with no padding or reformatting.
            	    receiptTime = rs.getString( "ads_date" );
            	}
            	else {
            		year   = rs.getString( "year"   );
            		doy    = rs.getString( "doy"    );
            		hour   = rs.getString( "hour"   );
            		minute = rs.getString( "minute" );
            		second = rs.getString( "second" );
            	
            		// Any null part, as from an empty match, leaves receiptTime null, so the check
            		// below throws.
            		if( year != null && doy != null && hour != null && minute != null && second != null ) {
            			// Each part is left-padded with zeros to a fixed width; year 2009, doy 5,
            			// hour 3, minute 7, second 9 give "2009" "005" "03" "07" "09", or
            			// "2009005030709".
            			while( year.length()   < 4 ) { year   = "0" + year; }
            			while( doy.length()    < 3 ) { doy    = "0" + doy; }
            			while( hour.length()   < 2 ) { hour   = "0" + hour; }
            			while( minute.length() < 2 ) { minute = "0" + minute; }
            			while( second.length() < 2 ) { second = "0" + second; }
            			receiptTime = year + doy + hour + minute + second;
            		}
            	}
            }
            ps.close();
            // Reached with null when no row matched or, outside KEPLER, when any part was null.
            if( receiptTime == null )   
            {
                throw new InvalidValueException(
                    "Can't find data receipt time from " + 
                    ARCHIVE_DATA_SET_ALL_RELATION    + 
                    " for dataset name: " + adsDataSetName 
                        + ", mission: " + mission 
                        + ", and archive class: " + archiveClass );
            }
        }
        catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E         , 
	                            JMsg.Type.SEVERE        , 
	                            e.toString()            ); 
        	String errorMessage =
        		"Database ERROR encountered loading data from relation: " +
        		ARCHIVE_DATA_SET_ALL_RELATION;
        	// Closes the shared connection, so the object cannot run more queries after this
        	// failure.
        	closeConnection();
            throw new InvalidValueException(errorMessage);
        }
    }

    /**
     * Update the record in the archive data set relation.
     * 
     * @param className, the archive class
     * @param mission, the mission name 
     * @param genDate, the generation date
     * @param dataSetName, the data set name 
     * 
     * @throws InvalidValueException
     */
    public void updateDb( String  className          , 
    		              String  mission            , 
                          String  genDate            ,
                          String  dataSetName        )
                          throws InvalidValueException 
    {
    	// Upper-cased outside the try, so a null argument throws NullPointerException instead of
    	// InvalidValueException; genDate is passed unchanged.
    	dataSetName = dataSetName.toUpperCase();
    	mission     = mission.toUpperCase();
    	className   = className.toUpperCase();
    	
        // The following statement updates the file count and total size 
        // attributes of the data set in the all relation to the
        // total count and total size of files resident on disk belonging to
        // this data set that reside in the archive.  

        // This statement was implemented under the assumption that the files 
    	// have been placed in archive_files BEFORE performing the update

        String query =

            "UPDATE " + databaseName + ARCHIVE_DATA_SET_ALL_RELATION +
            " SET ads_data_set_size = "                                 +
            "(SELECT SUM(afi_pre_compress_size) "              +
            "FROM " + databaseName +  ARCHIVE_FILES_RELATION      +
            " WHERE afi_data_set_name = ?"     +
            " AND afi_mission = ?"             +
            " AND afi_archive_class = ?"       +
            " AND afi_generation_date = ?"     +
            ")," +
            " ads_file_count = "                   +
            "(SELECT COUNT(*) FROM "                  +
            ARCHIVE_FILES_RELATION                      +
            " WHERE afi_data_set_name = ?" +
            " AND afi_mission = ?" +
            " AND afi_archive_class = ?" +
            " AND afi_generation_date = ?" +
            ")" +
            " WHERE ads_data_set_name = ?" +
            " AND ads_mission = ?" +
            " AND ads_archive_class = ?" +
            " AND ads_generation_date = ?";
        try 
        {              
            // Twelve values in three identical groups of four, in placeholder order: the size
            // subquery, the count subquery, then the outer WHERE for the target row.
            PreparedStatement ps = prepare( query, new String[] {
                    dataSetName, mission, className, genDate,
                    dataSetName, mission, className, genDate,
                    dataSetName, mission, className, genDate } );
            int rowCount = ps.executeUpdate();
            ps.close();
            // Exactly one updated row counts as success; zero or several both raise an exception,
            // which the catch below logs before closing the connection.
            if( rowCount != 1 ) {
                throw new InvalidValueException(
                		rowCount + " rows updated in " +
                    ARCHIVE_DATA_SET_ALL_RELATION   + 
                	". Should have updated 1 row" );
            }

            // Update successful, method completes normally 
        }
        catch (Exception e) 
        {
        	msgRpt.printToLogs( JMsg.Severity.E         , 
	                            JMsg.Type.SEVERE        , 
	                            e.toString()            );
        	String errorMessage =
                "Database ERROR encountered updating relation: " +
                ARCHIVE_DATA_SET_ALL_RELATION;
            closeConnection();
            throw new InvalidValueException(errorMessage);
        }
    }

    /**
     * getGenerationDate
     */
    public String getGenerationDate() 
    {     
        // Returns null until lookupGenerationDate succeeds, and again after a failed lookup.
        return genDate;
    } 

    /**
     * getReceiptTime
     */
    public String getReceiptTime() 
    {    
        // Returns null until readReceiptTime succeeds; the format depends on the mission, as noted
        // on the field.
        return receiptTime;
    } 

    /**
     * Binds each array element as a string to the placeholder at its 1-based position, so the
     * array order must match the order of the "?" marks in the query.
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
    		// The close error is logged twice, once here and once in close, then thrown as
    		// InvalidValueException.
    		msgRpt.printToLogs( JMsg.Severity.E     , 
                    JMsg.Type.SEVERE    , 
                    e.toString()        );
    		String errorMessage =
    			"ERROR closing DB connecion for: " +
				ARCHIVE_DATA_SET_ALL_RELATION;
    		msgRpt.printToLogs( JMsg.Severity.E     , 
	    				        JMsg.Type.SEVERE    , 
	    				        errorMessage        );
    		throw new InvalidValueException(errorMessage);
    	}
    	
    } // closeConnection

} // class
