package RENLAFEN;

import OPUS.JOPUS.JMsg;
import OPUS.OPUS_API.OPUSUSER.KeyValPair;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContext;

import java.util.HashMap;
import java.util.Iterator;

//
// A class used to provide data access methods and values read from the 
// process resource file.  
//

public class IngRspResFileVal 
	{
	// Declare member variables.
	private IngRspMsgReporting msgRpt;	// Object for logging messages to process status table.	
    
    // OPUS Database constant information.
    private String dbType;				// The type of database we are using.
	private String opusDbServer;		// The OPUS database server name.
	private String opusDbName;			// The OPUS database name.
	
	// ARCH Database constant information.
	private String archDbServer;		// The ARCH database server name.
	private String archDbName;			// The ARCH database name.
	
	// Process constant information.
	private String procName;			// The process name.
	private String mission;				// The mission.
	private String msgRptLvl;			// The message reporting level for the process.
	
	// Generation constant information.
	private String datasetLogDir;		// The directory to write logs/results to.
	
	// Response container to hold information about response values.  This
    // container includes information about the following information:
    //    Data Set
    //    Update OPUS Flag
    //    Virtual Files Flag
    //    Translate Long Extension Files Flag
    //    Dataset Directory
    //    Dataset Filter
    //
    // The container is implemented as a Hash Map object.  Entries to the
    // Map are keyed by the data id of the IngRspInfo object associated with it.
    //
    // Entries are made into this container by the constructor as the
    // resource file is read in, from resource entries of the form
    // <MNEMONIC>.<DATA_ID> = <value>.
    private HashMap responseInfoContainer;
	
	// Used to handle virtual files generation.
	private boolean virtualFilesExistFlg;
		
	// Used to handle long extension to short extension translation.
	private boolean translateLongExtFlg;
        
	// Declare needed constants.
    final String UPDATE_OPUS_MNEMONIC = "UPDATE_OPUS.";
    /**
     * Each mnemonic includes its trailing period, so only keys of the form MNEMONIC.DATA_ID match;
     * a key such as UPDATE_OPUSX is ignored.
     */
    final String VIRTUAL_FILES_MNEMONIC = "VIRTUAL_FILES.";
    final String TRANSLATE_LONG_EXT_MNEMONIC = "TRANSLATE_LONG_EXT.";
    final String DATASET_DIR_MNEMONIC = "DATASET_DIR.";
    final String DATASET_FILTER_MNEMONIC = "DATASET_FILTER.";
    /**
     * Sentinel shared with the IngRspInfo defaults. validResponseInfo treats a directory or filter
     * still equal to it as missing.
     */
    final String DATASET_MNEMONICS_DEFAULT_VALUE = "NONE";  
        
	//**************************************************************************
	//
	// Class Constructor
	//
	//**************************************************************************
	
	public IngRspResFileVal(PipelineAppContext resourceObj) throws InvalidValueException
		{
		// Every exception raised below, including the validation failure, is logged and replaced
		// by one InvalidValueException. Callers therefore see the specific cause only in the log.
		try
			{
			// Set up our logging object.
			msgRpt = IngRspMsgReporting.getInstance();
			
			// Get the message reporting level for this process.
			msgRptLvl = resourceObj.getResourceValue("MSG_RPT_LVL");
			msgRpt.setReportLevel(msgRptLvl);
          
			// Get constants from the resource file.
			dbType = resourceObj.getResourceValue("DB_TYPE");
			opusDbServer = resourceObj.getResourceValue("OPUS_DB_SERVER");
			opusDbName = resourceObj.getResourceValue("OPUS_DB_NAME");
			archDbServer = resourceObj.getResourceValue("ARCH_DB_SERVER");
			archDbName = resourceObj.getResourceValue("ARCH_DB_NAME");
			procName = resourceObj.getResourceValue("PROCESS_NAME");
			mission = resourceObj.getResourceValue("MISSION");
			datasetLogDir = resourceObj.getResourceValue("LOG_DIR");
			// LOG_DIR always ends with a slash afterwards, e.g. "/logs" becomes "/logs/". A null
			// value makes this line throw, which also ends as the InvalidValueException below.
			if(!datasetLogDir.endsWith("/"))
				datasetLogDir += "/";
			
			// Flags used to indicate if we either generate virtual files
			// or translate long extension names to short extension
			// names. Initialize them to false. If they are found to be
			// true, then set their value appropriately.
			virtualFilesExistFlg = false;
			translateLongExtFlg = false;
			
			// Read all the key/value pairs from the resource file.
			responseInfoContainer = new HashMap();
			// The "*.*" request returns every pair; selection by mnemonic happens in the loop.
			final KeyValPair [] resourcePairs = resourceObj.getResourceClass("*.*");
			
			// Loop through the properties looking for any that have our
			// insterest value.
			for (int i = 0; i < resourcePairs.length; i++)
				{
				if ((resourcePairs[i].key.startsWith(UPDATE_OPUS_MNEMONIC)) ||
					(resourcePairs[i].key.startsWith(VIRTUAL_FILES_MNEMONIC)) ||
					(resourcePairs[i].key.startsWith(TRANSLATE_LONG_EXT_MNEMONIC)) ||
					(resourcePairs[i].key.startsWith(DATASET_DIR_MNEMONIC)) ||
					(resourcePairs[i].key.startsWith(DATASET_FILTER_MNEMONIC)))
					{
					// Get the position of the period.
					// The data id is the text after the last period: "DATASET_DIR.ABC" gives
					// "ABC", and "DATASET_DIR.A.B" gives "B".
					int periodPositionOffset = resourcePairs[i].key.lastIndexOf('.');
					
					// Get the data id and value.
					String dataId = resourcePairs[i].key.substring(periodPositionOffset+1);
					String value = resourcePairs[i].val;
					
					// See if there are any data set information entries for the 
					// current data set already.  If it does exist in the container,
        	        // retrieve the existing one, otherwise create and add a new one.
					IngRspInfo ingRspInfoObj;
					// All mnemonics for the same data id, in any order, update one shared
					// IngRspInfo. Fields not named keep their defaults.
					if (!responseInfoContainer.containsKey(dataId))
						{
						ingRspInfoObj = new IngRspInfo(dataId);
        	            addResponseInfoObj(ingRspInfoObj);
						}
					else
						ingRspInfoObj = getResponseInfoObj(dataId);
					
                    // Now that we have an object to set in the container, add the
                    // appropriate values for this response.
					if (resourcePairs[i].key.startsWith(UPDATE_OPUS_MNEMONIC))
                        {
        	            // If the same key appears twice, the later pair in array order overwrites
        	            // the earlier value.
        	            ingRspInfoObj.setUpdateOpusFlg(value);
                        }
					else if (resourcePairs[i].key.startsWith(VIRTUAL_FILES_MNEMONIC))
                        {
        	            ingRspInfoObj.setVirtualFilesFlg(value);
        	            
        	            // If this is a virtual files response, set its associated flag
        	            // to TRUE.
        	            if (value.equals("Y"))
        	            	{
        	            	// Process-wide flag, true when at least one data id has exactly "Y". A
        	            	// lowercase "y" is stored but neither sets this flag nor passes
        	            	// validation.
        	            	virtualFilesExistFlg = true;
        	            	}
                        }
					else if (resourcePairs[i].key.startsWith(TRANSLATE_LONG_EXT_MNEMONIC))
                        {
        	            ingRspInfoObj.setTranslateLongExtFlg(value);
        	            
        	            // If this is a translate long extension response, set its associated flag
        	            // to TRUE.
        	            if (value.equals("Y"))
        	            	{
        	            	translateLongExtFlg = true;
        	            	}
                        }
					else if (resourcePairs[i].key.startsWith(DATASET_DIR_MNEMONIC))
                        {
        	            // If the dataset directory did not end with a "/" then append
						// one to the end since we will need it there when we tack on
						// the file name to this during our processing.
        	            if(!value.equals(DATASET_MNEMONICS_DEFAULT_VALUE) && !value.endsWith("/"))
        	            	value += "/";
        	            // The sentinel is left without a slash so the equals test in
        	            // validResponseInfo still recognises a missing directory.
        	            ingRspInfoObj.setDatasetDir(value);
                        }
					else
                        {
        	            // Reached only for DATASET_FILTER keys, since the outer test admits no
        	            // other prefix.
        	            ingRspInfoObj.setDatasetFilter(value);
                        }
					}
				}
		
			// Validate the Response values captured. Terminate execution if ANY
			// of them are invalid.
			if (!validResponseInfo())
				throw new InvalidValueException("Error in Process Resource File");
			}
		catch (Exception e)
			{
			msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,e.toString());
			throw new InvalidValueException("Problem Reading from Resource File");
			}
		}                                                         
    
	//**************************************************************************
	//
	// Methods to access resource constants/values.
	//
	//**************************************************************************
	
    public String getDbType()								{return(dbType);}
	public String getOpusDbServer()							{return(opusDbServer);}
	public String getOpusDbName()							{return(opusDbName);}
	public String getArchDbServer()							{return(archDbServer);}
	public String getArchDbName()							{return(archDbName);}
	public String getProcName()								{return(procName);}
	public String getMission()								{return(mission);}
	public String getMsgRptLvl()							{return(msgRptLvl);}
	public String getDatasetLogDir()						{return(datasetLogDir);}
	                                                	
	//**************************************************************************
	//
	// Methods to access the Response Info Container containing information
	// used during dataset generation.
	//
	//**************************************************************************
	
	public void addResponseInfoObj(IngRspInfo irio)								
		{
		// A second object with the same data id replaces the first.
		responseInfoContainer.put(irio.getDataId(),irio);
		}
    
	public IngRspInfo getResponseInfoObj(String dataId)								
		{
		// Returns null for a data id that was never read.
		return((IngRspInfo)responseInfoContainer.get(dataId));
		}
	                                                  
	//**************************************************************************
	//
	// Method to validate the responses read in from the resource file.
	//
	//**************************************************************************
	
	public boolean validResponseInfo()
		{
		// Initialize return value and loop through the Response Info contents
		// looking for invalid responses.
		boolean rtnValue = true;    
        
		// Stops at the first invalid entry, so only one error is logged per run. HashMap order is
		// unspecified, so which data id gets reported can vary between runs. An empty container is
		// valid.
		for (Iterator iter = responseInfoContainer.keySet().iterator(); iter.hasNext();) 
        	{
        	String keyName = (String)iter.next();
        	IngRspInfo ingRspInfoObj = getResponseInfoObj(keyName);
        	
        	String responseId = ingRspInfoObj.getDataId();
        	    
        	String updateOpusFlg = ingRspInfoObj.getUpdateOpusFlg();
        	if ((!updateOpusFlg.equals("Y")) && (!updateOpusFlg.equals("N")))
        		{
    	        rtnValue = false;
    	        msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE," '" + updateOpusFlg + "' is an invalid value for the OPUS_UPDATE mnemonic for data_id: " + responseId);
    	        break; 
        		}
        	
        	String translateLongExtFlg = ingRspInfoObj.getTranslateLongExtFlg();
			if ((!translateLongExtFlg.equals("Y")) && (!translateLongExtFlg.equals("N")))
				{
				rtnValue = false;
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE," '" + translateLongExtFlg + "' is an invalid value for the TRANSLATE_LONG_EXT mnemonic for data_id: " + responseId);
				break; 
				}
        	
        	String virtualFilesFlg = ingRspInfoObj.getVirtualFilesFlg();
			if ((!virtualFilesFlg.equals("Y")) && (!virtualFilesFlg.equals("N")))
				{
				rtnValue = false;
				msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE," '" + virtualFilesFlg + "' is an invalid value for the VIRTUAL_FILES mnemonic for data_id: " + responseId);
				break; 
				}
        		
        	// If the TranslateLongExtFlg is set to Y, then the VirtualFilesFlg
        	// MUST also be Y.
        	// Translation is accepted only together with virtual files. This is checked after each
        	// flag is known to be Y or N.
        	if ((translateLongExtFlg.equals("Y")) && (!virtualFilesFlg.equals("Y")))
        		{
        	    rtnValue = false;
        	    msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,"The TRANSLATE_LONG_EXT mnemonic cannot be Y unless the VIRTUAL_FILES mnemonic is also Y for data_id: " + responseId);
        	    break;    
        		}
        		
        	// If virtual files are to be generated, make sure the Dataset Directory
        	// and Dataset Filter mnemonics are filled in properly.
			if (virtualFilesFlg.equals("Y"))
				{
				String datasetDir = ingRspInfoObj.getDatasetDir();
				// Works because the constructor leaves "NONE" without an appended slash, while any
				// real directory ends with one.
				if (datasetDir.equals(DATASET_MNEMONICS_DEFAULT_VALUE))
					{
					rtnValue = false;
					msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,"Resource File DATASET_DIR mnemonic is missing or incorrectly "
							+ " set to '" + DATASET_MNEMONICS_DEFAULT_VALUE + "' for data_id: " + responseId);
					break;    
					}
				String datasetFilter = ingRspInfoObj.getDatasetFilter();
				if (datasetFilter.equals(DATASET_MNEMONICS_DEFAULT_VALUE))
					{
					rtnValue = false;
					msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,"Resource File DATASET_FILTER mnemonic is missing or incorrectly "
							+ " set to '" + DATASET_MNEMONICS_DEFAULT_VALUE + "' for data_id: " + responseId);
					break;    
					}
				
				// Make sure the dataset filter appears to be set up in the correct format.
				if ((datasetFilter.indexOf('_') < 0) || (datasetFilter.indexOf('.') < 0))
					{
					rtnValue = false;
					msgRpt.printToLogs(JMsg.Severity.F,JMsg.Type.SEVERE,"Resource File DATASET_FILTER mnemonic incorrect for data_id: " + responseId);
					break; 
					}
				}
			}
		
		// If the returnValue is true, then the Response Info contents
		// look like they are set up properly.
		return(rtnValue);
		}
	
	//**************************************************************************
	//
	// Methods to access the virtual files and translate long extension
	// flags set while reading the resource file.
	//
	//**************************************************************************
	
	public boolean getVirtualFilesExistFlg()									
		{
		// True if any data id had VIRTUAL_FILES set to "Y", whatever the other ids had.
		return(virtualFilesExistFlg);
		}
	
	public boolean getTranslateLongExtFlg()										
		{
		return(translateLongExtFlg);
		}
	
	//**************************************************************************
	//
	// Method to print the contents of this object's attributes.
	//
	//**************************************************************************
	
	public void printContents()
	    {
		IngRspInfo ingRspInfoObj;
        Iterator iter;
		
		// Print member variables.
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"--- Response Info Container Member Values ---\n");
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Process name is: " + getProcName());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Mission is: " + getMission());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Dataset Log Dir is: " + getDatasetLogDir());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Message Report Level is: " + getMsgRptLvl());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Database Type is: " + getDbType());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Opus Db Server is: " + getOpusDbServer());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Opus Db Name is: " + getOpusDbName());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Arch Db Server is: " + getArchDbServer());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Arch Db Name is: " + getArchDbName());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Virtual Files Exist Flag is: " + getVirtualFilesExistFlg());
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"Translate Long Ext Flag is: " + getTranslateLongExtFlg());
		
		// Now take care of printing the contents of the container. Loop through
    	// the container and print its contents.
		iter = responseInfoContainer.keySet().iterator();
		msgRpt.printToLogs(JMsg.Severity.I,JMsg.Type.INFO,"--- Response Info Container Hashmap Contents ---\n");
       	while (iter.hasNext()) 
       		{
       		String keyName = (String)iter.next();
       		ingRspInfoObj = getResponseInfoObj(keyName);
		
       		// Print the data contained within this object.
       		ingRspInfoObj.printMemberValues();
       		}
	    }
	}// end of IngRspResFileVal class
