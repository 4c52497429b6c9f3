package com.dalvivik.pjdb;

/**
 * Fixed-size-record table stored in one file, with IDs starting at 1 and deleted slots reused.
 */
public interface PjDb {

	/**
	* <p>
	* getName() gets the name of the database currently in use, without any path information.
	* @return the name of the database.
	*/
	public String getName();

	/**
	* <p>
	* closeDatabase() closes the current database.
	*/
	public void closeDatabase();

	/**
	* <p>
	* The addRecord() method will try to find a deleted record in the database to replace with theData.
	* Failing that, the method will append data to the end of the file. In both cases, the record
	* stored in the file will be an updated versionof theData: the ID number of the record will be
	* set to the next available ID for this database, and theData's recordID property will be set.
	* Calling this method will result in access to the RandomAccessFile.
	* @param theData is the PjDbRec containing data to store in the database.
	*/
	public int addRecord(PjDbRec theData);

	/**
	* <p>
	* This is the record deletion function. deleteRecord() deletes the record with the ID specified
	* by nRecordID by marking it as deleted. Calling this method will result in access to the
	* RandomAccessFile.
	* @param nRecordID is the ID of the record to delete.
	*/
	public void deleteRecord(int nRecordID);
	/**
	 * Same as deleteRecord(int), taking a boxed ID.
	 */
	public void deleteRecord(Integer recordID);

	/**
	* <p>
	* getRecord() retrieves the record specified by nRecordID from the RandomAccessFile.
	* @param nRecordID is the ID of the record to read from the database.
	* @return a PjDbRec containing data from nRecordID, or null if the record could not be found.
	*/
	public PjDbRec getRecord(int nRecordID);
	/**
	 * Same as getRecord(int), taking a boxed ID.
	 */
	public PjDbRec getRecord(Integer nRecordID);

	/**
	* <p>
	* updateRecord() writes the data in theData to the position nRecordID in the file.
	* If nRecordID is 0, the record is added with addRecord(). Calling this method will result
	* in access to the RandomAccessFile.
	* @param nRecordID is the ID number of the record to update.
	* @param theData is the PjDbRec to store in the database.
	*/
	public void updateRecord(int nRecordID, PjDbRec theData);
	/**
	 * Same as updateRecord(int, PjDbRec), taking a boxed ID.
	 */
	public void updateRecord(Integer recordID, PjDbRec theData);

	/**
	 * Uses the ID already held by theData; 0 adds it as a new record.
	 */
	public void updateRecord(PjDbRec theData);

	public String getColumnName(int columnIndex);

	public String[] getColumnNames();
	
	/**
	 * Index of the named column in each row.
	 */
	public int getColumnNumber(String colName);

	public Class getColumnClass(int columnIndex);

	public Class getColumnClass(String colName);

	/**
	* <p>
	* getTotalRecordCount() gets the number of records that are currently in the database, whether or not
	* they have been marked as deleted.
	* @return the current record count.
	*/
	public int getTotalRecordCount();

	/**
	* <p>
	* getValidRecordCount() gets the number of (non-deleted) records that are currently in the database.
	* @return the number of records in the database that have not been deleted.
	*/
	public int getValidRecordCount();

	/**
	* <p>
	* getDeletedRecordCount() gets the number of deleted records in the database.
	* @return the number of records that have been marked as deleted.
	*/
	public int getDeletedRecordCount();

	/**
	* <p>
	* getColumnCount() gets the number of columns in each row of the database.
	* @return the number of columns in each row of the database.
	*/
	public int getColumnCount();

	/**
	* get the underlying meta data for this database
	*/
	public PjDbMetaData getMetaData();

	/**
	* returns the last date of modification for this database
	*/
	public long getLastModifiedDate();

	/**
	* returns the creation date for this database
	*/
	public long getCreationDate();

	/**
	 * Listeners are told of each add, delete and change.
	 */
	public void addPjDbListener(PjDbListener l);

	public void removePjDbListener(PjDbListener l);

	/**
	 * Returns records chosen by the filter, arranged with the comparator.
	 */
	public PjDbEnumeration enumerateRecords(PjDbFilter rf, PjDbComparator rc);

	/**
	* returns the size of the database file (in bytes)
	*/
	public int getSize();

}
