/*
 * Holds one log entry's name, timestamp and path; the timestamp is stored as a long but read and
 * written as decimal text through the file-date accessors.
 */
package com.caltemex.cysmart.DataModelClasses;

public class DataLoggerModel {
    public String mLogName = null;
    public long mLogDate = 0;
    public String mLogPath = null;

    public DataLoggerModel () {
    }

    public DataLoggerModel (String name , long date , String path) {
        this.mLogName = name;
        this.mLogDate = date;
        this.mLogPath = path;
    }

    public String getLogName () { return mLogName; }
    public void setLogName(String fileName) { mLogName = fileName; }

    public String getFileDate() { return "" + mLogDate; }
    /**
     * Throws NumberFormatException unless the text parses as a long, and then leaves the old date
     * unchanged.
     */
    public void setFileDate(String fileDate) { mLogDate = Long.parseLong(fileDate); }

    public String getFilePath() { return mLogPath; }
}
