package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.util.ArrayList;
import java.util.ListIterator;

//----------------------------------------------------------------------------
// Name: ValidExtensionsInfo
// Purpose: Holds the valid file extensions for one data id.
//----------------------------------------------------------------------------
public class ValidExtensionsInfo
    {
        private IngRspMsgReporting msgRpt = null;
        private String dataId;

        /**
         * Extensions are kept in load order, and duplicates are kept. The lookup through contains
         * is exact and case-sensitive.
         */
        private ArrayList validExtensions;

        //---------------------------------------------------------------------
        // Name:	Constructor	 			
        // Purpose:	Takes appropriate data values and sets the corresponding
        // private instance data.
        // Arguments:	String
        // Return:	object of class type ValidExtensionsInfo
        //---------------------------------------------------------------------
        public ValidExtensionsInfo(String dataId)
        {
            // There is no setter, so getDataId always returns the key under which
            // ValidExtensionsRelation stored this object.
            this.dataId = dataId;

            // Create an arrayList to store the valid extensions.
            validExtensions = new ArrayList();

            // Get a message reporting object.
            msgRpt = IngRspMsgReporting.getInstance();

        }// end - Constructor

        //---------------------------------------------------------------------
        // Name:	getDataId	 			
        // Purpose:	This public method returns the dataId of an object.
        // Arguments:	none
        // Return:	String - data Id
        //---------------------------------------------------------------------
        public String getDataId()
        {
            return dataId;
        }

        //---------------------------------------------------------------------
        // Name:	addExtension 			
        // Purpose:	Takes extension information and stores it into the
        // valid extensions container.
        // Arguments:	String
        // Return:	none
        //---------------------------------------------------------------------
        public void addExtension (String extension)
        {
            // Add the extension to the valid extensions container.
            validExtensions.add(extension);
        }

        //---------------------------------------------------------------------
        // Name:	isValidExtension		
        // Purpose: Determine whether or not the passed extension is a valid
        // extension for the dataId, defined by this object.
        // Arguments:	String
        // Return:	boolean
        //---------------------------------------------------------------------
        public boolean isValidExtension(String extension)
        {
            // Retrieve data from the extensions container.
            return (validExtensions.contains(extension));
        }

        //---------------------------------------------------------------------
        // Name:	getExtensionsIterator 			
        // Purpose:	This method can be used externally to get the 
        // iterator for the extension container.
        // Arguments:	none
        // Return:	ListIterator - the iterator for the exts container
        //---------------------------------------------------------------------
        public ListIterator getExtensionsIterator()
        {

            // Get the iterator from the exts container.
            // This is a live iterator over the stored list. Calling addExtension while iterating
            // makes the next next() throw ConcurrentModificationException.
            return validExtensions.listIterator();
        }

        //---------------------------------------------------------------------
        // Name:	printContents		
        // Purpose:	Prints out the contents of this class.
        // Arguments:	none
        // Return:	none
        //---------------------------------------------------------------------
        public void printContents()
        {
            // Logs the data id followed by one line per stored extension, in insertion order.
            msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "--- Valid Extensions Info Contents ---");
            msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "dataId = " + getDataId());

            ListIterator iterator = getExtensionsIterator();

            while (iterator.hasNext())
            {
                String extension = (String)iterator.next();
                msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Valid Extension is: " + extension);
            }
        }
    }
