package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;

//----------------------------------------------------------------------------
// Name: ValidExtensionsRelation
// Superclass: IngRspDbInteractor
// Purpose: Extends IngRspDbInteractor and implements the specifics required
// to get data from the Valid_Extensions relation.
// NOTE: Valid_Extensions data is gathered into a HashMap of
//       ValidExtensionsInfo objects.  Public methods are provided to obtain
//       and use this info.
//----------------------------------------------------------------------------
public class ValidExtensionsRelation extends IngRspDbInteractor
{
  private Connection con;
  private String databaseName;

  // HashMap to store the list of ValidExtensionsInfo objects.
  private HashMap validExtensionsInfoContainer;

  // This is a constant that represents the valid_extensions relation.
  private final static String VALID_EXTENSIONS_RELATION = "valid_extensions";


  //---------------------------------------------------------------------
  // Name: Constructor         
  // Purpose: Takes DB info and creates a valid DB connection.
  // Arguments: type, server, name
  // Return: object of class type ValidExtensionsRelation
  //---------------------------------------------------------------------
  public ValidExtensionsRelation(String dbType, String server, String db) throws InvalidValueException
  {
    String message;

    // Order matters here. readDbInfo builds a fresh map and closes the connection, and
    // storeAdditionalExtensions adds to that map, so swapping the two calls would lose the added
    // ASN entries.
    try
    {
      // The ".." suffix lets the query name the table as db..table with the default owner.
      databaseName = db + "..";

      // Build a DB connection.
      con = connect(dbType, server, db);

      // Gather database info for valid extensions.
      readDbInfo();

      // Store additional valid ASN extensions.
      this.storeAdditionalExtensions();
    }
    catch (Exception e)
    {
      msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
      message = "ERROR reading " + VALID_EXTENSIONS_RELATION + " relation";
      msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, message);
      throw new InvalidValueException(message);
    }

  }

  //---------------------------------------------------------------------
  // Name:	readDbInfo
  // Purpose:	Reads archive data from the database in order to store
  // that state of the obj in private instance data and containers.
  // Arguments:	none
  // Return:	none
  //---------------------------------------------------------------------
  public void readDbInfo() throws InvalidValueException
  {
    ResultSet rs = null;
    String message = null;


    // ---------------------------------------------------------
    // setup the container of the info to be retrieved.
    // ---------------------------------------------------------
    validExtensionsInfoContainer = new HashMap();

    // Only rows whose vae_valid_type is 'R' or 'O' are loaded. Extensions of any other type are
    // treated as not valid.
    String query = "SELECT " +
                     "vae_data_id," +
                     "vae_extension" +
                     " from " + databaseName +
                     VALID_EXTENSIONS_RELATION +
                     " WHERE vae_valid_type = 'R' OR vae_valid_type = 'O'";

    try
    {
      // Return a resultSet object.
      rs = select(con, query);

      // Rows are grouped by vae_data_id, which is a case-sensitive HashMap key. The first row for
      // an id creates its ValidExtensionsInfo, and later rows append to it.
      while(rs.next())
      {
        String dataId = rs.getString("vae_data_id");

        String fileExtension = rs.getString("vae_extension");

        // Check to see if that currently known data Ids have info stored in
        // the HashMap.

        // If there is NO info stored for this data Id, create a new
        // object/store the data in it.
        if(!validExtensionsInfoContainer.containsKey(dataId))
        {
          ValidExtensionsInfo newVExt =
          new ValidExtensionsInfo(dataId);

          newVExt.addExtension(fileExtension);

          // Store the new object in the HashMap with the dataId as the key.
          addValidExtensionsInfoObj(newVExt);
        }
        // Else if the data Id currently has stored info, then
        // we want to just add data to it.
        else
        {
          ValidExtensionsInfo vExt =
          getValidExtensionsInfoObj(dataId);

          // Add the current file ext as a valid one for this DataId.
          vExt.addExtension(fileExtension);
        }
      }
    }
    catch (Exception e)
    {
      msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
      message = "Database ERROR encountered loading data from " +
      "relation: " + VALID_EXTENSIONS_RELATION;
      // The cause is logged only as e.toString(). If the close in the finally also fails, its
      // exception replaces this one.
      throw new InvalidValueException(message);
    }
    finally
    {
      // The connection is closed after every read, success or failure. A second call to readDbInfo
      // would therefore query a closed connection.
      try
      {
        // Close the DB connection.
        close(con);
      }
      catch (Exception e)
      {
        msgRpt.printToLogs(JMsg.Severity.F, JMsg.Type.SEVERE, e.toString());
        message = "ERROR closing DB connecion for: " +
        VALID_EXTENSIONS_RELATION;
        msgRpt.printToLogs(JMsg.Severity.F, JMsg.Type.SEVERE, message);
        throw new InvalidValueException(message);
      }
    }
  }

  //---------------------------------------------------------------------
  // Name: addValidExtensionsInfoObj
  // Purpose: Takes valid extensions information and stores it into the
  // validExtensionsInfoContainer.
  // Arguments: object
  // Return: none
  //---------------------------------------------------------------------
  public void addValidExtensionsInfoObj(ValidExtensionsInfo newVExt)
  {
    // Get the data Id associated with this obj as this is it's
    // key into the HashMap.
    String dataId = newVExt.getDataId();

    // Place this object into the HashMap with it's dataId.
    validExtensionsInfoContainer.put(dataId, newVExt);
  }

  //---------------------------------------------------------------------
  // Name: getValidExtensionsInfoObj
  // Purpose: Retrieves and returns the requested valid extensions info.
  // Arguments: string
  // Return: object
  //---------------------------------------------------------------------
  public ValidExtensionsInfo getValidExtensionsInfoObj(String dataId)
  {
    // Return the object associated with the data Id.
    return (ValidExtensionsInfo)validExtensionsInfoContainer.get(dataId);
  }

  //---------------------------------------------------------------------
  // Name: isExtensionValid
  // Purpose: Used to test whether a particular extension is valid for the
  // dataId associated with it.  First the dataId info is checked for
  // validity.  If it is valid, the function checks to see if the extension
  // exists in the valid extensions info for that dataId.
  // Arguments: string
  // Return: boolean
  //---------------------------------------------------------------------
  public boolean isExtensionValid(String dataId, String fileExtension)
         throws InvalidValueException
  {
    // This throws when dataId has no entry at all, rather than returning false. It returns false
    // when the entry exists but no stored extension matches.
    ValidExtensionsInfo vExt = null;
    String validFileExtension;
    String buf;
    boolean validExtension = false;

    // Get the object associated with the data Id.
    vExt = getValidExtensionsInfoObj(dataId);

    // Continue to determine if the passed file extension is valid for the
    // associated dataId.
    if(vExt != null)
    {
      // Determine if this file extension is valid for this dataId.
      // First, retrieve the list of possible extensions for this
      // dataId and then step through that list comparing strings.
      Iterator extIterator = vExt.getExtensionsIterator();

      // The file extension is uppercased before comparison but stored values are not, so a stored
      // value containing lowercase letters never matches. For example, "xyz" matches a stored
      // "XYZ". A stored "*" accepts any extension, even an empty one.
      while(extIterator.hasNext())
      {
        // Get the next extension out of the list.
        validFileExtension = (String)extIterator.next();

        // Compare the passed file extension with the valid one.  The "*"
        // flag means that any extension is valid.  Note: we want to
        // compare uppercase values.
        if (validFileExtension.equals("*")  ||
            validFileExtension.equals(fileExtension.toUpperCase()))
        {
          validExtension = true;
          break;
        }
      }
    }

    else
    {
      buf = "Data Id: " + dataId + " not found in " +
      VALID_EXTENSIONS_RELATION + " relation";
      msgRpt.printToLogs(JMsg.Severity.F, JMsg.Type.SEVERE, buf);
      throw new InvalidValueException("");
    }

    return validExtension;
  }

  //---------------------------------------------------------------------
  // Name: storeAdditionalExtensions
  // Purpose: Forces the ASN extension for the data_ids listed
  //          below to be stored as VALID.
  // Arguments: none
  // Return: none
  //---------------------------------------------------------------------
  private void storeAdditionalExtensions()
  {
    // Data id keys are case-sensitive, so each id is listed in both spellings. Every listed id
    // gets "ASN" whether or not it was loaded from the table.
    String[] dataIdsToRemap = new String[] {"aca", "Aca", "coa", "Coa", "nas", "Nas", "sas", "Sas", "w3a", "W3a"};

    for(int i = 0; i < dataIdsToRemap.length; i++)

    {
      String dataId = dataIdsToRemap[i];

      if(!validExtensionsInfoContainer.containsKey(dataId))
      {
        ValidExtensionsInfo newVExt =
        new ValidExtensionsInfo(dataId);

        newVExt.addExtension("ASN");

        // Store the new object in the HashMap with the dataId as the key.
        addValidExtensionsInfoObj(newVExt);
      }
      // Else if the data Id currently has stored info, then
      // we want to just add data to it.
      else
      {
        // If ASN was already loaded for this id, the list now holds it twice. isExtensionValid
        // stops at the first match, so the duplicate has no effect.
        ValidExtensionsInfo vExt =
        getValidExtensionsInfoObj(dataId);

        // Add the current file ext as a valid one for this DataId.
        vExt.addExtension("ASN");
      }
    }
  }

  //---------------------------------------------------------------------
  // Name: printContainerContents
  // Purpose: Prints out the contents of the object contained in the
  // HashMap for validExtensionsInfoContainer.
  // Arguments: none
  // Return: none
  //---------------------------------------------------------------------
  public void printContainerContents()
  {
    // HashMap iteration order is unspecified, so data ids are logged in no particular order.
    Iterator i = validExtensionsInfoContainer.keySet().iterator();

    msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "--- Valid Extensions Info Container Contents ---\n");

    while(i.hasNext())
    {
      // Retrieve the object from the map.
      ValidExtensionsInfo object = getValidExtensionsInfoObj((String)i.next());

      // Display the contents of that object.
      object.printContents();
    }
  }
}// end - ValidExtensionsRelation
