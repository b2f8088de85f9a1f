package RENLAFEN;

import OPUS.JOPUS.JMsg;
import OPUS.OPUS_API.BB.BBStateInfo;
import OPUS.OPUS_API.Field;
import OPUS.OPUS_API.OPUSUSER.EVENT_TYPE;
import OPUS.OPUS_API.OPUSUSER.Event;
import OPUS.OPUS_API.OPUSUSER.PipelineAppContext;
import OPUS.OPUS_API.OPUSUSER.UserContext;
import OPUS.OPUS_API.OPUSUSER.UserContextHelper;

import java.io.File;
import java.util.Iterator;

import org.omg.CORBA.ORB;

/**
 * Handles the response of the Ingest archiving process.  If the success response, it completes the process of archiving the data set by
 * copying the virtual files to the archive disks if required, updating the dads_archive relation with the archive disk data and updating
 * the archive_files relation with data for virtual files.  If a error response it just updates the dads_archive relation.
 */
public class IngestResponse
{
    /**
     * Shared by all events. Every field is rebuilt on each REINIT.
     */
    private static IngRspResFileVal resFileValues;
    private static IngRspMsgReporting msgRpt;
    private static ArchiveClassMapRelation archClassMapRel;
    private static ValidExtensionsRelation validExtensionsRel;
    private static IngestLongExtRelation ingestLongExtRel;

    /**
     * Event names compared against the OSF trigger in main.
     */
    static final String ARCHIVE_SUCCESS_TRIGGER = "OSF_TRIGGER1";
    static final String ARCHIVE_ERROR_TRIGGER =   "OSF_TRIGGER2";

    /**
     * Initializes the process by creating and initializing the information objects required
     * to perform the process.  This method is called at startup time and is also called from
     * the main() method when the process receives a REINIT event from The UserContext.
     * @param  context   The PipelineAppContext reference used to get info from The UserContext.
     */
    private static void initializeProcess( PipelineAppContext context )
    {
        // clear any previous values that may be set, and then retry initialization

        resFileValues = null;
        // Cleared first so a failed reinitialization cannot leave relations from the previous
        // configuration in place.
        archClassMapRel = null;
        validExtensionsRel = null;
        ingestLongExtRel = null;
        msgRpt = null;

        try
        {
            msgRpt = IngRspMsgReporting.getInstance();
            msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "----- Start Process Initialization -----" );

            resFileValues = new IngRspResFileVal( context );

            archClassMapRel = new ArchiveClassMapRelation( resFileValues.getDbType(),
                                                           resFileValues.getOpusDbServer(),
                                                           resFileValues.getOpusDbName() );
            // Built only when needed. Code that uses validExtensionsRel or ingestLongExtRel
            // depends on these same flags.
            if ( resFileValues.getVirtualFilesExistFlg() )
            {
                validExtensionsRel = new ValidExtensionsRelation( resFileValues.getDbType(),
                                                                  resFileValues.getOpusDbServer(),
                                                                  resFileValues.getOpusDbName() );
            }
            if ( resFileValues.getTranslateLongExtFlg() )
            {
                ingestLongExtRel = new IngestLongExtRelation( resFileValues.getDbType(),
                                                                resFileValues.getArchDbServer(),
                                                                resFileValues.getArchDbName() );
            }

            msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "----- End Process Initialization -----" );
        }
        catch ( Exception e )
        {
            // Any failure, including a database error, ends the process with status 0.
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.FIO, "ERROR reading Resource File or Database; process Exiting" );
            System.exit( 0 );
        }
    }


    /**
     * Performs the processing for a sucessful archive response.
     * @param  dataset        The dataset name passed in on the OSF event.
     * @param  dataId         The data set id passed in on the OSF event.
     */
    private static void processSuccessResponse( String dataset, String dataId ) throws Exception
    {
        msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "-- Processing Archive Success Response --" );

        RequestMembersRelation requestMembersRel =
                 new RequestMembersRelation( resFileValues.getDbType(),
                                             resFileValues.getOpusDbServer(),
                                             resFileValues.getOpusDbName() );

        // read the request_members relation
        requestMembersRel.readDbInfo( dataset, dataId );


        // read the corresponding info from the Resource File
        IngRspInfo responseInfoObj = resFileValues.getResponseInfoObj( dataId );
        // The request_members connection is closed before the exception leaves this method.
        if ( responseInfoObj == null )
        {
            // info not found in resource file - raise exception
            String errMsg = "Info not found in Resource File for data Id: " + dataId;
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
            requestMembersRel.closeConnection();
            throw new InvalidValueException( errMsg );
        }


        String mission = resFileValues.getMission();

        if ( mission.equals( "HST" ) )
        {
            // Virtual files are handled only for HST and only when this data id's virtual files
            // flag is "Y".
            if ( responseInfoObj.getVirtualFilesFlg().equals( "Y" ) )
            {
                // must insert new archive files for virtual files

                // must find archive class for this data   set id
                ArchiveClassMapInfo archClassMapInfoObj = archClassMapRel.getArchClassMapInfoObj( dataId );
                if ( archClassMapInfoObj == null )
                {
                    // info not found in relation -- terminate the process
                    String errMsg = "Info not found in archive_class_map relation for data Id: " + dataId;
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
                    throw new InvalidValueException( errMsg );
                }

                String archiveClass = archClassMapInfoObj.getArchiveClass();

                // must get generation date for this data set id
                ArchiveDataSetAllRelation archiveDataSetRel =
                                                   new ArchiveDataSetAllRelation( resFileValues.getDbType(),
                                                                                  resFileValues.getArchDbServer(),
                                                                                  resFileValues.getArchDbName() );
                // The generation date is read once, using the first member only, and the same date
                // is then used for every member in the loop.
                archiveDataSetRel.readGenerationDate( requestMembersRel.getFirstMember(), mission, archiveClass );

                String generationDate = archiveDataSetRel.getGenerationDate();

                // create an instance of the object used to manage the archive_files relation
                ArchiveFilesRelation archiveFilesRel = new ArchiveFilesRelation( resFileValues );

                // loop through the members retrieved from the request_members relation
                Iterator membersIterator = requestMembersRel.getMembersIterator();
                while ( membersIterator.hasNext() )
                {
                    String member = (String)membersIterator.next();

                    // delete any existing records from the archive_files relation for this member
                    archiveFilesRel.deleteRecords( archiveClass, mission, generationDate, member );

                    // read the files in the virtual files directory for this member

                    String maxExt = null;
                    // get the file suffix from the dataset filter
                    int index = responseInfoObj.getDatasetFilter().lastIndexOf( '.' );
                    // The suffix keeps the dot, so a filter of "*.fits" gives ".fits". A filter
                    // without a '.' makes substring(-1) throw outside the inner try, so the event
                    // is closed as OSF_ERROR.
                    String ext = responseInfoObj.getDatasetFilter().substring( index );

                    // get the virtual files directory
                    String dirName = responseInfoObj.getDatasetDir();

                    String[] fileList = null;

                    try
                    {
                        IngRspFileFilter fileFilter = new IngRspFileFilter( member, ext );
                        File ff = new File( dirName );
                        // File.list returns null when dirName is not a readable directory. The
                        // loop then throws, and the catch below reports it as a directory error.
                        fileList = ff.list( fileFilter );

                        for ( int i = 0; i < fileList.length; i++ )
                        {
                            // get the filename & extension
                            String filename = fileList[i];

                            // Derives the extension between the member name plus one separator
                            // character and the suffix. For example, member "abc", ext ".fits" and
                            // filename "abc_raw.fits" (length 12) give substring(4, 7), which is
                            // "raw".
                            String fileExt = filename.substring( member.length()+1, fileList[i].length()-ext.length() );

                            // if extension is not a valid extension for the data id selected then
                            // this is a virtual file because only one extension exists for combined
                            // extensions - otherwise this filename would be a combined extensions file
                            if ( !validExtensionsRel.isExtensionValid( dataId, fileExt ) )
                            {
                                // must insert record into archive_files relation for this virtual file
                                try
                                {
                                    // get the file size
                                    File file = new File( dirName + filename );
                                    // write that long as a float
                                    float fileSize = file.length();

                                    // get the extension for the virtual file
                                    if ( responseInfoObj.getTranslateLongExtFlg().equals( "Y" ) )
                                    {
                                        // The lookup key is the mission joined directly to the
                                        // extension, e.g. "HST" + "raw" gives "HSTraw". When no
                                        // mapping exists, the long extension is kept unchanged.
                                        IngestLongExtInfo ingestLongExtInfoObj = ingestLongExtRel.getIngestLongExtInfoObj( mission+fileExt );
                                        if ( ingestLongExtInfoObj != null )
                                            fileExt = ingestLongExtInfoObj.getShortExt();
                                    }

                                    archiveFilesRel.insertRecords( member, archiveClass, generationDate,
                                                                   mission, fileExt, filename, fileSize );
                                }
                                catch( Exception e )
                                {
                                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                        "Error inserting record into the archive_files relation " +
                                        "for virtual file: " + filename );
                                    // The InvalidValueException is caught by the directory-level
                                    // catch below, which logs again and rethrows. Any single file
                                    // failure stops the whole member loop.
                                    throw new InvalidValueException( "" );
                                }

                                // copy the virtual file to the disk this member already resides upon
                                IngestDataSetInfoRelation relation = null;
                                String directory = null;
                                try
                                {
                                    relation = new IngestDataSetInfoRelation( resFileValues.getDbType(),
                                                                              resFileValues.getArchDbServer(),
                                                                              resFileValues.getArchDbName(),
                                                                              generationDate, archiveClass, member, mission );

                                    directory = relation.getPathName();
                                }
                                catch( Exception e )
                                {
                                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                        "Error getting directory from the ingest_data_set_info " +
                                        "relation for copying virtual file: " + filename );
                                    throw new InvalidValueException( "" );
                                }


                                Process process = null;

                                // Runtime.exec(String) splits the command on whitespace, so
                                // dirName, filename and directory must not contain spaces. dirName
                                // must end with a path separator because it is joined directly to
                                // the filename.
                                String cmd = "/bin/cp "+dirName+filename+" "+directory;
                                try
                                {
                                    // check return value in call
                                    msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO,
                                                        "performing copy for virtual file: " + cmd );
                                    process = Runtime.getRuntime().exec( cmd );
                                    // exitValue throws IllegalThreadStateException if the child
                                    // has not ended, so waitFor must come first. A nonzero exit
                                    // status from cp is treated as a failed copy.
                                    process.waitFor();
                                    if ( process.exitValue() != 0 )
                                        throw new InvalidValueException( "" );
                                }
                                catch ( Exception e )
                                {
                                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, "Error performing copy cmd: " + cmd );
                                    throw new InvalidValueException( "" );
                                }
                                finally
                                {
                                    try
                                    {
                                        if ( process != null )
                                        {
                                            // Runs on both success and failure of the copy, so the
                                            // subprocess handle is released either way.
                                            process.destroy();
                                        }
                                    }
                                    catch ( Exception e )
                                    {
                                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, e.toString() );
                                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                                            "ERROR killing sub process that executed the fitsverify tool" );
                                        throw e;
                                    }
                                }

                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                            "Error processing list of files in directory: " + dirName );
                        archiveFilesRel.closeConnection();
                        archiveDataSetRel.closeConnection();
                        requestMembersRel.closeConnection();
                        throw new InvalidValueException( "" );
                    }

                    // update the archive_data_set_all relation with file stats
                    try
                    {
                        // Runs for each member after its virtual files have been recorded and
                        // copied. It also runs when the member has no virtual files.
                        archiveDataSetRel.updateDb( archiveClass, mission, generationDate, member );
                    }
                    catch ( Exception e )
                    {
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                            "ERROR updating archive_data_set_all relation with file stats" );
                        archiveFilesRel.closeConnection();
                        requestMembersRel.closeConnection();
                        throw new InvalidValueException( "" );
                    }
                }
                archiveFilesRel.closeConnection();
                archiveDataSetRel.closeConnection();
            }
        }

        // HST always updates dads_archive. KEPLER updates it only when the data id's update flag
        // is "Y". Any other mission skips straight to the request_members cleanup.
        if ( mission.equals( "HST" ) ||
            ( ( mission.equals( "KEPLER" )) && ( responseInfoObj.getUpdateOpusFlg().equals( "Y" ) ) )
           )
        {
            // must get archive class & asn class for this data set id
            ArchiveClassMapInfo archClassMapInfoObj = archClassMapRel.getArchClassMapInfoObj( dataId );
            if ( archClassMapInfoObj == null )
            {
                // info not found in relation -- terminate the process
                String errMsg = "Info not found in archive_class_map relation for data Id: " + dataId;
                msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
                throw new InvalidValueException( errMsg );
            }

            String archiveClass = archClassMapInfoObj.getArchiveClass();

            String asnClass = archClassMapInfoObj.getAsnClass();
            // A single space in asn class means no association class, so the archive class is used
            // in its place. The same rule applies in processErrorResponse.
            if ( asnClass.equals( " " ) )
                asnClass = archiveClass;

            // get receipt time for dads_archive relation from archive_data_set_all relation
            ArchiveDataSetAllRelation asnDataRel =
                                                     new ArchiveDataSetAllRelation( resFileValues );
            asnDataRel.readReceiptTime( dataset, mission, asnClass );

            String receiptTime = asnDataRel.getReceiptTime();
            asnDataRel.closeConnection();
            // update the dads_archive relation
            try
            {
                // The constructor performs the dads_archive update itself. The object is not used
                // afterwards.
                new DadsArchiveRelation( asnClass, dataset, dataId, "OK", receiptTime, resFileValues );
            }
            catch ( Exception e )
            {
                msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                    "ERROR updating the dads_archive relation response and/or disk_date " +
                    "field for dataset: " + dataset );
                throw new InvalidValueException( "" );
            }
        }

        // delete info from request_members relation
        int rowsDeleted = requestMembersRel.deleteDbInfo( dataset, dataId );

        // if no rows were deleted but there was more than one member ( ASN data sets ) then
        // this is an error -- terminate the archiving process
        if ( rowsDeleted == 0 && requestMembersRel.getNumberOfMembers() > 1 )
        {
            String errMsg = "No records deleted from the request_members relation when there should be";
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
            throw new InvalidValueException( errMsg );
        }
        requestMembersRel.closeConnection();
    }


    /**
     * Performs the processing for an error archive response.
     * @param  dataset        The dataset name passed in on the OSF event.
     * @param  dataId         The data set id passed in on the OSF event.
     */
    private static void processErrorResponse( String dataset, String dataId ) throws Exception
    {
        msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "-- Processing Archive ERROR Response --" );

        // read the corresponding info from the Resource File
        IngRspInfo responseInfoObj = resFileValues.getResponseInfoObj( dataId );
        if ( responseInfoObj != null )
        {
            // Only "Y" triggers the update. With any other value nothing is written, and main
            // still closes the event as OSF_INGEST_ERR.
            if ( responseInfoObj.getUpdateOpusFlg().equals("Y") )
            {
                // must get archive class & asn class for this data set id
                ArchiveClassMapInfo archClassMapInfoObj = archClassMapRel.getArchClassMapInfoObj( dataId );
                if ( archClassMapInfoObj == null )
                {
                    // info not found in relation -- terminate the process
                    String errMsg = "Info not found in archive_class_map relation for data Id: " + dataId;
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
                    throw new InvalidValueException( errMsg );
                }

                String asnClass = archClassMapInfoObj.getAsnClass();
                if ( asnClass.equals( " " ) )
                    asnClass = archClassMapInfoObj.getArchiveClass();

                new DadsArchiveRelation( asnClass, dataset, dataId, "ERROR", " ", resFileValues );
            }
        }
        else
        {
            // info not found in resource file - raise exception
            String errMsg = "Info not found in Resource File for data Id: " + dataId;
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errMsg );
            throw new InvalidValueException( errMsg );
        }
    }


    public static void main( String[] args )
    {
        // the log file that the response will be appended to is initialized
        // to an invalid value until the real archive response log file is obtained
        String logFile = " ";

        ORB orb = ORB.init( args, null );

        msgRpt = IngRspMsgReporting.getInstance();
        // the following string will have the IOR of the UserContext instance provided on
        // the command line when the process is started
        String IORBuffer = null;

        // check the arguments for arguments
        for ( int i=0; i < args.length; i++ )
        {
            // Only the first "-i" is used, and it must be followed by the IOR value.
            if ( args[i].equals("-i") )
            {
                i++;
                IORBuffer = args[i];
                break;
            }
        }

        // did we find the IOR VALUE
        if ( IORBuffer == null )
        {
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.MISSING, "IOR not found on command-line" );
            System.exit( 0 );
        }

        // get the IOR passed in via the command line and narrow it to a UserContext instance
        org.omg.CORBA.Object cobj = orb.string_to_object( IORBuffer );
        UserContext context = UserContextHelper.narrow( cobj );
        if ( cobj == null )
        {
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.MISSING, "IOR not found on command-line" );
            System.exit( 0 );
        }

        // The program name is placed first, e.g. {"-i","ior"} becomes
        // {"IngestResponse","-i","ior"}.
        String[] modargs = new String[ args.length+1 ];
        modargs[0] = "IngestResponse";
        System.arraycopy( args, 0, modargs, 1, args.length );
        PipelineAppContext appCxt = null;
        try
        {
            appCxt = context.registerPipelineApp( modargs );
        }
        catch ( Exception e )
        {
            msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                "Attempt to register application with UserContext failed:\n" + e.toString() );
            System.exit( 0 );
        }

        // Runs after registration because the resource file values are read through appCxt.
        initializeProcess( appCxt );

        Event evt = null;
        String triggerName = null;

        while ( true )
        {
            try
            {
                evt = appCxt.poll();
                triggerName = evt.eventName;
            }
            catch ( Exception e )
            {
                msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                    "An error occured during polling:\n" + e.toString() );
                // A polling failure exits with status 1 before evt is used, so evt is never null
                // below.
                System.exit( 1 );
            }

            if ( evt.theEventType == EVENT_TYPE.HALT )
            {
                msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "Received HALT event.  Stopping." );
                System.exit( 0 );
            }

            if ( evt.theEventType == EVENT_TYPE.OSF )
            {
                BBStateInfo sinf = evt.bb.getState();
                // -999 marks an index that has not been found. The search stops once both DATASET
                // and DATA_ID are located.
                int datasetIdx = -999;
                int dataIdIdx = -999;

                for ( int i = 0; i < sinf.entryInfo.length; i++ )
                {
                    if ( sinf.entryInfo[i].value.equals( "DATASET" ) )
                        datasetIdx = sinf.entryInfo[i].id;
                    if ( sinf.entryInfo[i].value.equals( "DATA_ID" ) )
                        dataIdIdx = sinf.entryInfo[i].id;
                    if ( datasetIdx != -999 && dataIdIdx != -999 ) break;
                }

                if ( datasetIdx == -999 || dataIdIdx == -999 )
                {
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.MISUSE, "OSF event contains incorrect entry!" );
                    System.exit( 1 );
                }

                String dataset = "unknown";
                String dataId = "unknown";
                // Only the first trigger's field list is searched.
                for ( int i = 0; i < evt.triggers[0].length; i++ )
                {
                    Field[] theFieldList = evt.triggers[0];
                    if ( theFieldList[i].id == datasetIdx )
                    {
                        dataset = theFieldList[i].value;
                        // Strips trailing padding underscores, e.g. "abc___" becomes "abc". At
                        // least one character is always kept, so "_" stays "_".
                        while ( dataset.endsWith( "_" ) && dataset.length() > 1 )
                        {
                            dataset = dataset.substring( 0, dataset.length() - 1 );
                        }
                    }

                    if ( theFieldList[i].id == dataIdIdx )
                    {
                        dataId = theFieldList[i].value;
                        while ( dataId.endsWith( "_" ) && dataId.length() > 1 )
                        {
                            dataId = dataId.substring( 0, dataId.length() - 1 );
                        }
                    }
                    // "unknown" marks a field not yet found, so a field whose actual value is
                    // "unknown" is treated as missing.
                    if ( !dataset.equals( "unknown" ) && !dataId.equals( "unknown" ) )
                    {
                        break;
                    }
                }
                if ( dataset.equals( "unknown" ) || dataId.equals( "unknown" ) )
                {
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.MISUSE, "OSF event contains incorrect entry!" );
                    System.exit( 1 );
                }

                boolean validResponse = true;
                String errorMsg = null;
                try
                {
                    // get archiving class and add log file name to msging object
                    ArchiveClassMapInfo archClassMapInfoObj = archClassMapRel.getArchClassMapInfoObj( dataId );

                    if ( archClassMapInfoObj != null )
                    {
                        String archiveClass = archClassMapInfoObj.getArchiveClass();

                        // For example, dataset "abc" with archive class "SCI" appends to "<log
                        // dir>abc_sci.log". The log directory must end with a separator.
                        logFile = resFileValues.getDatasetLogDir() + dataset + "_" + archiveClass.toLowerCase() + ".log";
                        msgRpt.getProcessLogMsgObj().appendLogFile( logFile );
                    }
                    else
                    {
                        // archive class info not found in relation -- terminate this archive response
                        validResponse = false;
                        errorMsg = "ERROR getting Archive Class for Data Set Id: " + dataId;
                    }
                }
                catch ( Exception e)
                {
                    // An exception here leaves errorMsg null, so only the generic log-file message
                    // is written below.
                    validResponse = false;
                }

                msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO,
                                    "----- Response Processing started for: " + dataset + " -----" );
                if ( validResponse )
                {
                    try
                    {
                        // The trigger name picks the path: OSF_TRIGGER1 means archive success,
                        // OSF_TRIGGER2 means archive error. Any other trigger is rejected.
                        if ( triggerName.equals( ARCHIVE_SUCCESS_TRIGGER ) )
                        {
                            processSuccessResponse( dataset, dataId );
                        }
                        else
                        {
                            if ( triggerName.equals( ARCHIVE_ERROR_TRIGGER ) )
                            {
                                processErrorResponse( dataset, dataId );
                            }
                            else
                            {
                                validResponse = false;
                                msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE,
                                                    "Invalid OSF Trigger encountered: " + triggerName );
                            }
                        }
                    }
                    catch ( Exception e )
                    {
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, e.toString() );
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, "Error processing response" );
                        validResponse = false;
                    }
                }
                else
                {
                    if ( errorMsg != null )
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, errorMsg );

                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, "ERROR getting archive response log file " + logFile + " to append to;" +
                                       " can't process this archive response" );
                }
                try
                {
                    // Success trigger closes with OSF_SUCCESS, error trigger with OSF_INGEST_ERR.
                    // Any failed lookup, processing exception or unknown trigger closes with
                    // OSF_ERROR.
                    if ( validResponse )
                    {
                        if ( triggerName.equals( ARCHIVE_SUCCESS_TRIGGER ) )
                            appCxt.closeEvent( "OSF_SUCCESS", evt.eid );
                        else
                            appCxt.closeEvent( "OSF_INGEST_ERR", evt.eid );
                    }
                    else
                        appCxt.closeEvent( "OSF_ERROR", evt.eid );
                }
                catch ( Exception e )
                {
                    // A failed close is only logged. The loop continues to the next event.
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, e.toString() );
                    msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, "Error closing osf event" );
                }
                msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO,
                                    "----- Response Processing completed for: " + dataset + " -----" );
            }
            else
            {
                // REINIT rebuilds the static state and is not closed with closeEvent. All other
                // event types are closed as IGNORE_EVENT.
                if ( evt.theEventType == EVENT_TYPE.REINIT )
                {
                    msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "Received REINIT event. -- ReInitializating the Process --" );

                    // Reinitialize the process
                    initializeProcess( appCxt );
                }
                else
                {
                    msgRpt.printToLogs( JMsg.Severity.I, JMsg.Type.INFO, "Unhandled event type received; ignoring" );
                    try
                    {
                        appCxt.closeEvent( "IGNORE_EVENT", evt.eid );
                    }
                    catch ( Exception e )
                    {
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.SEVERE, e.toString() );
                        msgRpt.printToLogs( JMsg.Severity.E, JMsg.Type.EXEC, "Error closing unhandled event" );
                    }
                }
            }
        }  // end while ( true )
    }   // end main()
}
