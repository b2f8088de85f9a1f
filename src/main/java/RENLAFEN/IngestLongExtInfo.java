package RENLAFEN;

import OPUS.JOPUS.JMsg;

/**
 * Holds one row of the long extension relation, with values kept exactly as read.
 * IngestLongExtRelation keys it by mission followed by long extension.
 */
public class IngestLongExtInfo 
	{
	// Declare member variables.
	private IngRspMsgReporting msgRpt;	// Object for logging messages to process status table.	
	
	private String mission;			// The mission name.
	private String longExt;				// The long extension name.
	private String shortExt;			// The corresponding short extension name.
	 											
	//**************************************************************************
	//
	// Class Constructor
	//
	//**************************************************************************
	public IngestLongExtInfo(String m, String le, String se)				
		{
		// Set up our logging object.
		msgRpt = IngRspMsgReporting.getInstance();	
		
		// Set the values of this object's member variables.
		mission = m;
		longExt = le;
		shortExt = se;
		}

	// Member variable accessor methods.
	public String getMission()						{return(mission);}
	public String getLongExt()						{return(longExt);}
	public String getShortExt()						{return(shortExt);}

	//**************************************************************************
	//
	// Method to print a IngestLongExt object members to the process status table logs
	//
	//**************************************************************************
	
	public void printMemberValues()
	    {
		// Logs through the shared reporter, so output follows the mode it was created in.
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"--- IngestLongExt Info Contents ---");
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"mission = " + getMission());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Long Ext = " + getLongExt());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Short Ext = " + getShortExt());
		}
	}
