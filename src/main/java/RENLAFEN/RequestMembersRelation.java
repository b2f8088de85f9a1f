package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.ListIterator;

//----------------------------------------------------------------------------
// Name: RequestMembersRelation
// Superclass:IngRspDbInteractor
// Purpose: Extends IngRspDbInteractor and implements the specifics required
// to get data from the Request_Members relation.
// NOTE: all Request_Members info is gathered into an ArrayList of strings
// representing the different members.  Public methods are provided to obtain
// this info.
//----------------------------------------------------------------------------
public class RequestMembersRelation extends IngRspDbInteractor
    {
        private Connection con;
        private String databaseName;

        // ArrayList to store the list of members.
        private ArrayList members;

        // This is a constant that represents the "request_members" relation. 
        private final static String REQUEST_MEMBERS_RELATION = "request_members";

        //---------------------------------------------------------------------
        // Name:	Constructor	 			
        // Purpose:	Takes DB info and creates a valid DB connection.
        // Arguments:	type, server, name
        // Return:	object of class type RequestMembersRelation
        //---------------------------------------------------------------------
        public RequestMembersRelation(String dbType, String server, String db)
                       throws InvalidValueException
        {
            String message;

            try
            {
                // The ".." suffix lets queries name tables as db..table, which selects the default
                // owner. Relation names are appended directly after it.
                databaseName = db + "..";

                // Create an arrayList to store info.
                members = new ArrayList();

                // Build a DB connection.
                con = connect(dbType, server, db);
            }
            catch (Exception e)
            {
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
                message = "ERROR connecting to " + REQUEST_MEMBERS_RELATION +
                          " relation";
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, message);
                throw new InvalidValueException(message);
            }
        }

        //---------------------------------------------------------------------
        // Name:	escapeQuotes
        // Purpose:	Doubles single quotes so a value can be placed inside a
        // quoted SQL string literal.
        // Arguments:	value
        // Return:	String - the escaped value
        //---------------------------------------------------------------------
        private static String escapeQuotes(String value)
        {
            // String.valueOf turns null into the text "null", so a null argument matches that
            // literal string rather than SQL NULL. Doubling quotes keeps a value like O'X inside
            // its literal as 'O''X'.
            return String.valueOf(value).replace("'", "''");
        }

        //---------------------------------------------------------------------
        // Name:	readDbInfo	 			
        // Purpose:	Reads archive data from the database in order to store
        // that state of the obj in private instance data and containers.
        // Arguments:	groupName, dataId
        // Return:	none
        //---------------------------------------------------------------------
        public void readDbInfo(String groupName, String dataId)
                    throws InvalidValueException
        {
            ResultSet rs = null;
            String message = null;

            String query = "SELECT rqm_member_name from " + databaseName +
                           REQUEST_MEMBERS_RELATION;


                // Both values are embedded as quoted literals, and a row matches only when data id
                // and group name both match.
                query += " WHERE rqm_data_id = '" + escapeQuotes(dataId) + "' AND " +
                         "rqm_group_name = '" + escapeQuotes(groupName) + "'";

            try
            {
                // Return a resultSet object.
                rs = select(con, query);

                // Results are appended to the existing list, so calling readDbInfo twice on one
                // object keeps the earlier members as well.
                while(rs.next())
                {
                    String memberName = rs.getString("rqm_member_name");
                    addMember(memberName);
                }
 
                // In case things went bad. 
                if (members.isEmpty())
                {
                    // The request relation did not have data,
                    // so use this as the member.
                    String memberName = groupName;

                    // When no rows match, the group name becomes the only member. After a
                    // successful read, callers therefore always get at least one member.
                    addMember(memberName);
               }
            }
            catch (Exception e)
            {
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
                message = "Database ERROR encountered loading data from " + 
                          "relation: " + REQUEST_MEMBERS_RELATION;
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, message);
                // The connection is closed before throwing, so this object cannot run further
                // queries after a read failure.
                closeConnection();
                throw new InvalidValueException(message);
            }
        }

        //---------------------------------------------------------------------
        // Name:	deleteDbInfo	 			
        // Purpose:	Deletes the records of this group and data id from the
        //          Request_Members table.
        // Arguments:	groupName, dataId
        // Return:	int - number of records deleted
        //---------------------------------------------------------------------
        public int deleteDbInfo(String groupName, String dataId)
                    throws InvalidValueException
        {
            String message = null;
            int recordsDeleted = 0;

            String query = "DELETE " + databaseName +
                           REQUEST_MEMBERS_RELATION;
 
                // This uses the same quoting and match rule as readDbInfo, and every row for the
                // pair is deleted.
                query += " WHERE rqm_data_id = '" + escapeQuotes(dataId) + "' AND " +
                         "rqm_group_name = '" + escapeQuotes(groupName) + "'";

            try
            {
                // Return the number of rows deleted.
                recordsDeleted = update(con, query);
                return recordsDeleted;
            }
            catch (Exception e)
            {
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
                message = "Database ERROR deleting data from " + 
                          "relation: " + REQUEST_MEMBERS_RELATION;
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, message);
                // As in readDbInfo, a failed delete closes the connection before throwing.
                closeConnection();
                throw new InvalidValueException(message);
            }
        }

        //---------------------------------------------------------------------
        // Name:	addMember 			
        // Purpose:	Takes member information and stores it into the members 
        // container.
        // Arguments:	member
        // Return:	none
        //---------------------------------------------------------------------
        public void addMember(String member)
        {
            // Add the group name to the members container.
            members.add(member);
        }

        //---------------------------------------------------------------------
        // Name:	getFirstMember			
        // Purpose:	This method can be used to return the name of the
        // first member stored in the member container.  This is useful
        // because we want to extract the gen dates of files already 
        // stored in the DADS archive that represent this member.
        // Arguments:	none
        // Return:	String - the first group name
        // Note:	This method assumes that all members come from the
        // same request_Id.
        //---------------------------------------------------------------------
        public String getFirstMember()
        {
            // This returns null only when no member has been added, which cannot happen after a
            // successful readDbInfo.
            String member = null;
           
            // Retrieve data from the groupNames container.
            if (!members.isEmpty())
                member = (String)members.get(0);
           

            return member;
        }

        //---------------------------------------------------------------------
        // Name:	getMembersIterator 			
        // Purpose:	This method can be used externally to get the 
        // iterator for the member container.
        // Arguments:	none
        // Return:	ListIterator - the iterator for the member container
        //---------------------------------------------------------------------
        public ListIterator getMembersIterator()
        {

            // Get the iterator from the member container.
            // The iterator works on the live list. Adding a member while iterating makes the next
            // call to next() throw ConcurrentModificationException.
            return members.listIterator();
        }

        //---------------------------------------------------------------------
        // Name:	getNumberOfMembers 			
        // Purpose:	This method can be used externally to return the
        // number of stored members.
        // Arguments:	none
        // Return:	int - the number of members
        //---------------------------------------------------------------------
        public int getNumberOfMembers()
        {
            return members.size();
        }

        //---------------------------------------------------------------------
        // Name:	closeConnection 			
        // Purpose:	This method closes the connection to the database.
        // Arguments:	none
        // Return:	none
        //---------------------------------------------------------------------
        public void closeConnection() throws InvalidValueException
        {
            String message;

            // Successful reads and deletes leave the connection open, so callers must close it
            // through this method.
            try
            {
                // Close the DB connection.
                close(con);
            }
            catch (Exception e)
            {
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
                message = "ERROR closing DB connecion for: " + 
                          REQUEST_MEMBERS_RELATION;
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, message);
                throw new InvalidValueException(message);
            }
        }

        //---------------------------------------------------------------------
        // Name:	printMembers					
        // Purpose:	Prints out the member container contents.
        // Arguments:	none
        // Return:	none
        //---------------------------------------------------------------------
        public void printMembers()
        {
            ListIterator iterator = getMembersIterator();
            msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "--- Archive Request Members ---");

            while (iterator.hasNext())
            {
                String member = (String)iterator.next();
                msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Member is: " + member);
            }
        }
 }
