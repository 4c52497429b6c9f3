package com.dalvivik.pjdb;

/**
 * PjDb whose records are read from the file into DefaultPjDbRec objects.
 */
public class DefaultPjDb extends AbstractPjDb {

	/**
	* @see AbstractPjDb#AbstractPjDb(String, String, short, short, PjDbMetaData)
	*/
	public DefaultPjDb(String dbPath, String dbName, short majorVersion, short minorVersion, PjDbMetaData metaData) {
		super(dbPath, dbName, majorVersion, minorVersion, metaData);
	}

	/**
	* get the PjDbRec with the given record ID (1 is the first record), or null for an ID outside
	* the file. A deleted slot comes back with ID 0.
	*/
	public PjDbRec getRecord(int recordID) {
		if(!validRecordID(recordID)) {
			return null;
		}
		PjDbRec theData = new DefaultPjDbRec(recordID, metaData);
		readData(recordID, theData);
		return theData;
	}

}
