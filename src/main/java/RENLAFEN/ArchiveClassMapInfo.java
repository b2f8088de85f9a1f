package RENLAFEN;

import OPUS.JOPUS.JMsg;

/**
 * One row of the archive_class_map relation, stored under its data Id by ArchiveClassMapRelation.
 * Fields are set only in the constructor and have no setters, so a record does not change after it
 * is read.
 */
public class ArchiveClassMapInfo {
   
    // Member variables
    // ----------------
    private IngRspMsgReporting msgRpt = null;
    private String dataId;
    private String archiveClass;
    private String asnClass;  

    // Constructor
    // -----------

    // create a new ArchiveClassMapInfo object for a record read
    // from the archive_class_map relation
    public ArchiveClassMapInfo(String dataId               , String archiveClass,
                               String asnClass) {
        // Values are stored exactly as read. A NULL column arrives here as null, and the getter
        // for it returns null.
        this.dataId                = dataId;
        this.archiveClass          = archiveClass;
        this.asnClass              = asnClass;
        // instantiate singleton IngRspMsgReporting object
        msgRpt                     = IngRspMsgReporting.getInstance(); // for error
                                                                       // reporting
    } // constructor

    // --------------------------------------------
    // The following methods return specific member
    // values of an archive class mapping relation object
    // --------------------------------------------
    public String getDataId() {
        return dataId;
    }

    public String getArchiveClass() {
        return archiveClass;
    }

    public String getAsnClass() {
        return asnClass;
    }
   
    // For unit testing only:
    // --------------------------------------------
    // prints each class member's value
    // --------------------------------------------
    public void printMemberValues() {
        msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO, "--- Archive Class Map Info Contents ---");
        msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO,"dataId = " + getDataId() );
        msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO,"Archive Class = " + getArchiveClass());
        msgRpt.printToLogs(JMsg.Severity.I, JMsg.Type.INFO,"Association Class = " + getAsnClass());
    }
 }
