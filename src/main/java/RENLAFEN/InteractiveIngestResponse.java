package RENLAFEN;

import OPUS.JOPUS.JMsg;

import java.io.File;
import java.util.Iterator;

/**
 * Command-line entry point that records the "virtual" .fits files of a CAL dataset in
 * archive_files and copies them into each member's archive directory. It exits with status 0 on
 * success and 99 on any failure.
 */
public class InteractiveIngestResponse
{
  private static String dataset;
  private static String dataId;
  private static String dbType;
  private static String archClass;
  private static String opusDbServer;
  private static String opusDbName;
  private static String archDbServer;
  private static String archDbName;
  private static String datasetDir;
  private static String msgReportLvl;
  private static final int errorExitStatus = 99;
  private static final int successExitStatus = 0;
  // Declare class variables.
  private static IngRspMsgReporting msgRpt;
  private static ArchiveClassMapRelation archClassMapRel;
  private static ValidExtensionsRelation validExtensionsRel;
  private static IngestLongExtRelation ingestLongExtRel;

  /**
   * Fills the static settings from argv on top of fixed defaults, then loads the three lookup
   * relations. Any failure here ends the JVM with status 99 instead of returning.
   */
  private static void initializeProcess(String[] argv)
  {
    // ===========================================
    // Initialize global variables from initial program input arguements.
    // ===========================================
    //  -dsName	dataset
    //  -dataId	dataId
    //  -dbType	dbType
    //  -oDbServ	opusDbServer
    //  -oDbName	opusDbName
    //  -aDbServ	archDbServer
    //  -aDbName	archDbName
    //  -dsDir	datasetDir
    //  -msgLevel msgReportLvl
    // ===========================================

    System.out.println("----- Starting Interactive Ingest Response Initialization -----");

    //----------------------------------------------------------------------
    // Get Message Reporting object and initialize.
    //----------------------------------------------------------------------
    try
    {
      boolean interactiveMode = true; // Prints messages to the screen, not to the process log.

      // This must come first because every later step, including the failure paths, logs through
      // msgRpt. If it fails, only stdout is available for the error.
      msgRpt = IngRspMsgReporting.getInstance(interactiveMode);
      msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Got message reporting object");
    }
    catch(Exception e)
    {
      System.out.println("--ERROR--: Can't get msg reporting object, process Exiting");
      System.out.println("----- Ending Interactive Ingest Response Initialization -----");
      System.exit(errorExitStatus);
    }


    //----------------------------------------------------------------------
    // Initialize Values with defaults.
    //----------------------------------------------------------------------
    dataset = "noneProvided";
    dataId = "noneProvided";
    dbType = "SYBASE";
    opusDbServer = "ROBBIE";
    opusDbName = "opusdev1";
    archDbServer = "ROBBIE";
    archDbName = "dadsdev1";
    datasetDir = "./";
    msgReportLvl = "ALL";

    //----------------------------------------------------------------------
    // Load Initial Arguments and Set Appropriate Variables.
    //----------------------------------------------------------------------
    for(int i = 0; i < argv.length; i++)
    {
      // Flags are matched exactly and case-sensitively, and unrecognised arguments are skipped.
      // Each recognised flag takes the next argument as its value.
      if (argv[i].equals("-dsName"))
        dataset = argv[++i];
      else if (argv[i].equals("-dataId"))
        dataId = argv[++i];
      else if (argv[i].equals("-dbType"))
        dbType = argv[++i];
      else if (argv[i].equals("-oDbServ"))
        opusDbServer = argv[++i];
      else if (argv[i].equals("-oDbName"))
        opusDbName = argv[++i];
      else if (argv[i].equals("-aDbServ"))
        archDbServer = argv[++i];
      else if (argv[i].equals("-aDbName"))
        archDbName = argv[++i];
      else if (argv[i].equals("-dsDir"))
      {
        datasetDir = argv[++i];
        // Later paths are built by plain concatenation (datasetDir + fileName), so the trailing
        // slash is required. For example, "data" becomes "data/".
        if (!datasetDir.endsWith("/")) datasetDir = (datasetDir + "/");
      }
      else if (argv[i].equals("-msgLevel"))
        msgReportLvl = argv[++i];
    }

    // Set the argument report value.
    msgRpt.setReportLevel(msgReportLvl);
    msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Got command line arguments");


    //----------------------------------------------------------------------
    // Initialize the required process objects by accessing database info.
    //----------------------------------------------------------------------
    try
    {

      // archive_class_map and valid_extensions are read from the OPUS database, while
      // ingest_long_ext is read from the archive database.
      archClassMapRel =
      new ArchiveClassMapRelation(dbType, opusDbServer, opusDbName);

      validExtensionsRel =
      new ValidExtensionsRelation(dbType, opusDbServer, opusDbName);

      ingestLongExtRel =
      new IngestLongExtRelation(dbType, archDbServer, archDbName);

      msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Got info from the archive_class_map, ingest_long_ext, and valid_extensions relations");
    }
    catch(Exception e)
    {
      msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.FIO, "ERROR reading from Database; process Exiting");
      System.exit(errorExitStatus);
    }
    finally
    {
      // System.exit in the catch above does not return, so this line is printed only when
      // initialization succeeds.
      System.out.println("----- Ending Interactive Ingest Response initialization -----");
    }

  } // end - initializeProcess


  /**
   * For each request member, this clears its archive_files rows, records each .fits file whose
   * extension is not valid for dataId, copies that file to the member's directory, then updates
   * archive_data_set_all. Any failure throws and stops the whole run.
   */
  private static void processResponse(String dataset, String dataId, String archClass)
          throws Exception
  {
    boolean foundFiles = false;
    boolean foundVirtual = false;

    RequestMembersRelation requestMembers =
    new RequestMembersRelation(dbType, opusDbServer, opusDbName);

    // Get all members associated with this dataset.
    requestMembers.readDbInfo(dataset, dataId);

    // Get generation_date from Archive_dataset_all table for the 1st member.
    ArchiveDataSetAllRelation archiveDataSetAll =
    new ArchiveDataSetAllRelation(dbType, archDbServer, archDbName);
    // getFirstMember is not null here, because readDbInfo falls back to the group name when no
    // rows are found. The first member's generation date is used for every member.
    archiveDataSetAll.readGenerationDate(requestMembers.getFirstMember(), "HST", archClass);
    String generationDate = archiveDataSetAll.getGenerationDate();

    // Create an archive_files relation object to manage that data.
    ArchiveFilesRelation archiveFiles =
    new ArchiveFilesRelation(dbType, archDbServer, archDbName);

    // Use the members associated with this dataset.
    Iterator membersIterator = requestMembers.getMembersIterator();

    // Based on members associated with this dataset, get a list
    // of files in the directory specified by datasetDir and for each
    // file in that list do the following:
    // - Extract the proper values out of the file name.
    // - Insert a new record into the archive_files relation.

    String member;
    Process copyProcess = null;

    while (membersIterator.hasNext())
    {
      // The member's existing rows are deleted before any insert, so a rerun replaces its
      // archive_files records instead of adding to them.
      member = (String)(membersIterator.next());
      foundFiles = false;
      foundVirtual = false;

      //----------------------------------------------------------------------
      // Delete any existing records from the archive_files relation for this 
      // member.
      //----------------------------------------------------------------------
      archiveFiles.deleteRecords(archClass, "HST", generationDate, member);

      IngRspFileFilter filter = null;
      String[] listOfFileNames = null;

      try
      {

        // Only names accepted by the filter for this member and ".fits" are listed. If datasetDir
        // is not a readable directory, list() returns null and the length check throws into the
        // catch below.
        filter = new IngRspFileFilter(member, ".fits");

        // get the list of data files in the dataset directory.
        listOfFileNames = (new File(datasetDir)).list(filter);
        // process each of the file names.
        for (int j = 0; j < listOfFileNames.length; j++)	
        {
          foundFiles = true;

          // The extension is the text between the member name plus one separator character and
          // ".fits". For example, member "m1" with file "m1_xyz.fits" (11 chars) gives
          // substring(3, 6) = "xyz". This assumes the file name starts with the member name.
          String fileName = listOfFileNames[j];

          // Strip off the member name and any leading characters.
          String fileNameExtension = 
          fileName.substring(member.length()+1, listOfFileNames[j].length() - ".fits".length());

          // If the file extension appears in the ValidExtensions Relation, we don't want it.
          if(!validExtensionsRel.isExtensionValid(dataId, fileNameExtension))
          {
            // Since this is true, we have a "virtual" file associated with the member,
            // so we have to do some processing to add a record to Archive Files
            // and copy the file to the proper directory as well.
            foundVirtual = true;

            // Only extensions that isExtensionValid rejects reach this point. isExtensionValid
            // also throws when dataId has no valid_extensions entry, which ends the run through
            // the outer catch.
            try
            {
              // Store the fileSize value, but first we must create a file object.
              File dataFile = new File(datasetDir + fileName);
              // File.length() returns 0 for a missing file, and the long value is widened to
              // float.
              float fileSize = dataFile.length();

              //---------------------------------------------------------
              //Before inserting the file extension into the database, check to see if it is a long file extension.  If it is, 
              //then using that extension to find the corresponding short file extension.
              //---------------------------------------------------------
              String longExtName = "HST" + fileNameExtension;
              // The lookup key is "HST" followed by the extension as it appears in the file name,
              // with no change of case. A match stores the short form in archive_files; otherwise
              // the file's own extension is stored.
              IngestLongExtInfo extInfo = ingestLongExtRel.getIngestLongExtInfoObj(longExtName);
              String shortExtName = null;
              if (extInfo != null)
              {
                shortExtName = extInfo.getShortExt();
                msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "Translation of long file ext '" + fileNameExtension + 
                                   "' to short file ext '" + shortExtName + "' for archive files insert");
                fileNameExtension = shortExtName;
              }

              // Use this non-standard process to insert values into the
              // Archive_Files relation.
              archiveFiles.insertRecords(member, archClass, generationDate, "HST",
                      fileNameExtension, fileName, fileSize);
            }
            catch(Exception e)
            {
              msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, 
              "Error inserting record into the archive_files relation" + 
              " for virtual file: " + fileName);

              // Throw an exception which will cause this process to bail and return.
              throw  new InvalidValueException( "" );
            }

            //--------------------------------------------------------------
            // Get the directory of the member we are insterested in copying
            // the file to.
            //--------------------------------------------------------------
            String directory;

            try
            {
              // The member's target path is looked up with the same generation date, class and
              // member used for the insert.
              IngestDataSetInfoRelation memberDir = 
              new IngestDataSetInfoRelation(dbType, archDbServer, archDbName, generationDate, archClass, member , "HST");

              directory = memberDir.getPathName();

            }
            catch(Exception e)
            {
              msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, 
              "Error getting directory from the ingest_data_set_info relation" + 
              " for copying virtual file: " + fileName);

              // Throw an exception which will cause this process to bail and return.
              throw  new InvalidValueException( "" );
            }

            //--------------------------------------------------------------
            // Copy this file to the proper directory.
            //--------------------------------------------------------------
            copyProcess = null;
            //   /bin/cp ../spade/test/test_datasets/p3y503cvi_m1.fits targetDirectory   
            String copyCommand = "/bin/cp " + datasetDir + fileName + " " + directory;

            try
            {
              msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "performing copy for virtual file: " + copyCommand);

              // The command is passed as an argument array, so no shell parses the file names. The
              // "--" keeps a name starting with "-" from being read as a cp option. copyCommand is
              // used only in log messages.
              String[] copyArgs = {"/bin/cp", "--", datasetDir + fileName, directory};
              copyProcess = Runtime.getRuntime().exec(copyArgs);
              // waitFor blocks until cp finishes so that exitValue can be read. Any non-zero
              // status counts as a failed copy.
              copyProcess.waitFor();

              if(copyProcess.exitValue() != 0)
                throw  new InvalidValueException( "" );
            }
            catch(Exception e)
            {
              msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, 
              "Error performing copy cmd: " + copyCommand);

              throw  new InvalidValueException( "" );
            }
            finally
            {
              // The process is destroyed whether or not the copy succeeded. An error here
              // propagates as the original exception, not as InvalidValueException.
              try
              {
                //Destroy process after use.
                if (copyProcess != null)
                  copyProcess.destroy();
              }
              catch(Exception f)
              {
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, f.toString());
                msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE,
                        "ERROR killing sub process that executed the copy command");
                // Throw an exception which will cause this process to bail & return.
                throw  f;
              }
            }
          }//end valid extension check
        }//end for
        if(!foundVirtual)
          msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "No virtual files found for dataset in: "
          + datasetDir);
      }
      catch(Exception e)
      {
        // Every InvalidValueException from the inner blocks also lands here, so a failure is
        // logged twice before a new exception ends the member loop.
        msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE,
                "Error processing list of files in directory: " + datasetDir);

        // Throw an exception which will cause this process to bail and return.
        throw  new InvalidValueException( "" );
      }
      // and only upon success of the above insertion, for this member
      // update the file_good_cum and file_size_cum columns in the Archive_Dataset_All
      // relation.
      try
      {
        // This runs only after all of this member's inserts and copies succeeded.
        if (foundFiles)
          archiveDataSetAll.updateDb(archClass, "HST", generationDate, member);
        else
          msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "No files found for dataset in: "
          + datasetDir);
      }
      catch(Exception e)
      {
        msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, "ERROR updating archive_data_set_all relation"
                + " with file stats");

        // Throw an exception which will cause this process to bail and return.
        throw  new InvalidValueException( "" );
      }
    }// end member loop

    // These closes are reached only when every member succeeded.
    archiveFiles.closeConnection();
    archiveDataSetAll.closeConnection();
    requestMembers.closeConnection();

  }

  //---------------------------------------------------------------------
  // Name:	main	 			
  // Purpose:	Does the main process for this class.
  // Arguments:	argument string array in
  // Return:	none
  //---------------------------------------------------------------------
  public static void main(String[] argv)
  {
    // Initialize this process with arguements and objects.
    initializeProcess(argv);

    boolean errorFlag = false;

    msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "----- Interactive Response Processing started for: " + dataset + " -----");

    // If dataId is absent from archive_class_map, or maps to any class other than exactly "CAL",
    // the run fails without touching any files.
    ArchiveClassMapInfo archClassMap = archClassMapRel.getArchClassMapInfoObj(dataId);

    if(archClassMap != null)
    {
      archClass = archClassMap.getArchiveClass();

      if(!archClass.equals("CAL"))
      {
        errorFlag = true;
        msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, "  ERROR: Archive Class for Data Id: " 
        + dataId + " is not 'CAL'");
      }
    }
    else
    {
      errorFlag = true;
      msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, "  ERROR: No info in archive_class_map relation for Data Id: " 
      + dataId);
    }

    // If we were able to retrieve the proper information above, go ahead 
    // and process the data files associated with this dataset.
    if (!errorFlag)
    {
      // Gather archive file info and process the file into database.
      try
      {
        processResponse(dataset, dataId, archClass);
      }
      catch(Exception e)
      {
        msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, e.toString());
        msgRpt.printToLogs(JMsg.Severity.E, JMsg.Type.SEVERE, "Error processing response");
        errorFlag = true;
      }
    }

    msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "----- Interactive Response Processing completed for: " + dataset + " -----");

    // The exit status is 0 only when both the class check and processing succeeded; otherwise it
    // is 99.
    if (!errorFlag)
      System.exit(successExitStatus);
    else
      System.exit(errorExitStatus);

  } // end - main

}
