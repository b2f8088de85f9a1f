package RENLAFEN;

import OPUS.JOPUS.JMsg;

//
// A class containing information contained in the process resource file regarding the 
// actions to be taken when a data set is being generated.
//

public class IngRspInfo 
	{
	// Declare member variables.
	private IngRspMsgReporting msgRpt;	// Object for logging messages to process status table.	
	
	/**
	 * Also the key under which IngRspResFileVal stores this object in its response container.
	 */
	private String dataId;				// The name of the data set under consideration.
	
	private String updateOpusFlg;		// A flag indicating whether the OPUS status should be updated
										// for this data set (Y or N).
										
	private String virtualFilesFlg;		// A flag indicating whether the data files are to be created as
										// virtual files.
										
	private String translateLongExtFlg;	// A flag indicating whether the translate long file extension utility
										// is to called to translate the long file extensions of virtual files
										// to short file extensions.
										
	private String datasetDir;			// The directory where we can find the files related to this data set.
	
	private String datasetFilter;		// An expression used to filter through the files in the dataset directory.
	 										
	//**************************************************************************
	//
	// Class Constructor
	//
	//**************************************************************************
	public IngRspInfo(String dataId)				
		{
		// Set up our logging object.
		msgRpt = IngRspMsgReporting.getInstance();	
		
		// Set the data id.
		this.dataId = dataId;
		
		// Set the flags to their default values.
		updateOpusFlg = "N";
		// The "N" and "NONE" defaults let a data id that lists only some mnemonics still pass
		// validation. If its virtual files flag is "Y", the directory and filter must then be set
		// explicitly.
		virtualFilesFlg = "N";
		translateLongExtFlg = "N";
		
		// Set the dataset directory and dataset filter.
		datasetDir = "NONE";
		datasetFilter = "NONE";
		}

	// Member variable accessor methods.
	public String getDataId()						{return(dataId);}
	/**
	 * Setters store values unchecked. IngRspResFileVal.validResponseInfo later requires each flag
	 * to be exactly "Y" or "N", case-sensitive.
	 */
	public void setUpdateOpusFlg(String value)		{updateOpusFlg = value;}
	public String getUpdateOpusFlg()				{return(updateOpusFlg);}
	public void setVirtualFilesFlg(String value)	{virtualFilesFlg = value;}
	public String getVirtualFilesFlg()				{return(virtualFilesFlg);}
	public void setTranslateLongExtFlg(String value){translateLongExtFlg = value;}
	public String getTranslateLongExtFlg()			{return(translateLongExtFlg);}
	public void setDatasetDir(String value)			{datasetDir = value;}
	public String getDatasetDir()					{return(datasetDir);}
	public void setDatasetFilter(String value)		{datasetFilter = value;}
	public String getDatasetFilter()				{return(datasetFilter);}
	
	//**************************************************************************
	//
	// Method to print a Response Info object members to the process status table logs
	//
	//**************************************************************************
	
	public void printMemberValues()
	    {
		// Written through the shared reporter, so these lines go to the process log or to standard
		// output, depending on the mode fixed when the reporter was first created.
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"--- Ingest Info Contents ---");
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"dataId = " + getDataId());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"update OPUS flag = " + getUpdateOpusFlg());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"virtual files flag = " + getVirtualFilesFlg());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"translate long ext flag = " + getTranslateLongExtFlg());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"dataset directory = " + getDatasetDir());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"dataset filter = " + getDatasetFilter());
		}
	}
