package RENLAFEN;

import OPUS.JOPUS.JMsg;

//
// A class used to report messages regarding the status of program
// execution. Severity levels are determined by the types of events
// occurring during execution. Messages are not logged if this
// application is being run interactively.
//

public final class IngRspMsgReporting 
	{
	// Declare member variables.
	private static JMsg procMsgObj = null; 			// A container for the process log message object.
	/**
	 * Single shared instance. The mode fields are static too, so the first construction sets them
	 * for every caller.
	 */
	private static IngRspMsgReporting theMsgRptObj = null;
	private static boolean interactiveMode;			// A flag indicating if we will be logging progress
													// messages or printing to the screen.
	
	//**************************************************************************
	//
	// Private Constructor method for this object.
	//
	//**************************************************************************
	
	private IngRspMsgReporting(boolean flag) 
		{		
		// If we are NOT running interactively, then set up process
		// message logging.
		if (!flag)
			{
			// Get the process message reporting object.
			procMsgObj = JMsg.getInstance();	
			// Only this branch sets procMsgObj; in interactive mode it stays null. printToLogs
			// then writes just the message text to standard output, dropping severity and type.
			interactiveMode = false;
			}
		
		// If we are running interactively, then just set the flag.
		else
			interactiveMode = true;
		}
	
	//**************************************************************************
	//
	// This method returns a Singleton instance of this class so that all
	// callers share the same object.
	//
	//**************************************************************************	
													
	public static synchronized IngRspMsgReporting getInstance()
		{
		// Whichever getInstance overload runs first fixes the mode for the whole process; later
		// calls return the existing object unchanged. Synchronization keeps two first callers from
		// creating two objects.
		if (theMsgRptObj == null)
			{
			theMsgRptObj = new IngRspMsgReporting(false);
			}
		
		// Return the object.	
		return(theMsgRptObj);
		}
	
	//**************************************************************************
	//
	// This overloaded method can be used to ensure that we know up front if
	// we will be running interactively.
	//
	//**************************************************************************	
													
	public static synchronized IngRspMsgReporting getInstance(boolean flag)
		{
		if (theMsgRptObj == null)
			{
			theMsgRptObj = new IngRspMsgReporting(flag);
			}
		
		// Return the object.	
		return(theMsgRptObj);
		}
	
	//**************************************************************************
	//
	// This method returns the JMsg object to allow the caller to access
	// its methods directly.
	//
	//**************************************************************************
	
	public JMsg getProcessLogMsgObj()
	    {
	    // Return the instaniated object containing our process log message object.
		return(procMsgObj);	
	    }
	
    //**************************************************************************
	//
	// This method sets the report level given by the caller.  If the report
	// level specified is valid, it is used to filter what messages to report.
	// If the caller specified report level is in error, a default report level
	// is set (i.e. ALL).
	//
	//**************************************************************************
										
	public void setReportLevel(String level)
		{
		// In interactive mode there is no JMsg object, so no level is applied. Names match exactly
		// and case-sensitively; any other text selects ALL, and a null level throws
		// NullPointerException.
		if (procMsgObj != null)
			{	
			if (level.equals("NONE"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.NONE);
			else if (level.equals("DIAG"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.DIAG);
			else if (level.equals("INFO"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.INFO);
			else if (level.equals("WARN"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.WARN);
			else if (level.equals("ERROR"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.ERROR);
			else if (level.equals("FATAL"))
				procMsgObj.setReportLevel(JMsg.ReportLevel.FATAL);
			else
				procMsgObj.setReportLevel(JMsg.ReportLevel.ALL);
			}
		}
																		
	//**************************************************************************
	//
	// This method prints the output message passed to it to the process
	// logs, or to the screen when running interactively.
	//
	//**************************************************************************
	
	public void printToLogs(JMsg.Severity sev, JMsg.Type type, String msg)
	    {
		// If we have not been called in INTERACTIVE mode, then
		// print the message to the process logs.
		if (!interactiveMode)
			procMsgObj.printMessage(sev,type,msg);
		
		// Otherwise, print to the screen.
		else
			System.out.println(msg);
	    }
	
	}// end of IngRspMsgReporting class
