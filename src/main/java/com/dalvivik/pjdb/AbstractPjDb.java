package com.dalvivik.pjdb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Vector;

/**
* PjDb is a simple utility class for storing data in tabular form.
*/

public abstract class AbstractPjDb implements PjDb {
	// database header:
	private int recordCount = 0;
	private int deletedRecordCount = 0;
	private int firstDeletedID = 0;
	private int nextRecordID = 0; // next record ID (not necessarily current_record_count + 1)
	private int recordSize = 0; // record size, auto-calculated for speed
	private long creationDate;
	private long lastModifiedDate;
	private short majorVersion = 0;
	private short minorVersion = 0;

	/**
	 * Header bytes: five ints (20) + two longs (16) + two shorts (4) = 40. It must match the field
	 * order in openDatabase and writeHeader.
	 */
	private final int headerSize = 40;

	// database location
	private String dbPath = null;
	private String dbName = null;

	// table meta data
	protected PjDbMetaData metaData = null;
	protected String[] columnNames = null;

	protected static final int SIZE_LONG = 8;
	protected static final int SIZE_INT = 4;
	protected static final int SIZE_SHORT = 2;
	protected static final int SIZE_BYTE = 1;
	protected static final int SIZE_BOOLEAN = 1;
	protected static final int SIZE_CHAR = 2;
	protected static final int SIZE_DOUBLE = 8;
	protected static final int SIZE_FLOAT = 4;
	protected static final int SIZE_DATE = 8;
	// overhead is storage for the string length
	protected static final int SIZE_STRING_OVERHEAD = SIZE_BYTE;

	protected File dbFile; // file that stores the database
	protected RandomAccessFile db; // random-access file interface

	protected Vector<PjDbListener> listeners;

	protected static final int ADD_EVENT = 100;
	protected static final int DELETE_EVENT = 200;
	protected static final int CHANGE_EVENT = 300;

	public static boolean debug = false;

	/**
	* constructor for the pjdb class
	* @param dbPath is the directory that holds the database
	* @param dbName is the file name of the database to open or create
	* @param metaData is the meta data template for any records you wish to store.
	*/
	public AbstractPjDb(String dbPath, String dbName, short majorVersion, short minorVersion, PjDbMetaData metaData) {
		this.dbName = dbName;
		this.dbPath = dbPath;
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.metaData = metaData;

		// Each record starts with a one-byte deleted flag. A String column then adds its size and
		// one more byte for its length; any other column adds the size of its class, whatever its
		// columnSize. Example: a String column of size 20 and an Integer column give
		// 1 + 20 + 1 + 4 = 26.
		this.recordSize = SIZE_BOOLEAN; // for the deleted flag of each record
		int numCols = metaData.getColumnCount();
		this.columnNames = new String[numCols];
		for(int i = 0; i < numCols; i++) {
			columnNames[i] = metaData.getColumnName(i);
			Class colClass = metaData.getColumnClass(i);
			recordSize += (colClass == String.class) ? metaData.getColumnSize(i) + SIZE_STRING_OVERHEAD
				: (colClass == Integer.class) ? SIZE_INT
				: (colClass == Long.class) ? SIZE_LONG
				: (colClass == Date.class) ? SIZE_DATE
				: (colClass == Boolean.class) ? SIZE_BOOLEAN
				: (colClass == Double.class) ? SIZE_DOUBLE
				: (colClass == Float.class) ? SIZE_FLOAT
				: (colClass == Short.class) ? SIZE_SHORT : 0;
		}

		// For an existing file, the header read here replaces the recordSize and version set above
		// with the values stored in the file.
		openDatabase(dbPath, dbName);

		listeners = new Vector<PjDbListener>(3);
	}

	/**
	* safe shutdown
	*/
	protected void finalize() {
		// Writes the header and closes the file if it is still open.
		closeDatabase();
	}

	/**
	* opens a database of a particular name for reading and writing
	*/
	public RandomAccessFile openDatabase(String dbPath, String dbName) {
		this.dbName = dbName;
		this.dbPath = dbPath;
		return openDatabase();
	}

	/**
	* <p>
	* This method checks to see if a database exists with the path and name specified earlier.
	* If the database exists, it will read a database header indicating the
	* current record count, the current number of deleted records, the ID of the first deleted
	* record, the next record ID to use, the current size of a record held in the
	* database, the creation and modification dates and the version.
	* <p>
	* If the database does not exist, it will create a new database and a header with the above
	* fields.
	* @return the RandomAccessFile object that the method uses to access the database.
	*/
	public synchronized RandomAccessFile openDatabase() {
		// On any failure the exception is only printed, and null is returned and left in db.
		// A file that is still open is closed first, with its header written.
		closeDatabase();
		try {
			// all databases will be created in this folder
			File dbDir  = new File(dbPath);
			if(!dbDir.exists()) {
				dbDir.mkdirs();
			}
			dbFile = new File(dbPath, dbName);
			// Reads the header fields in the same order writeHeader stores them.
			if(dbFile.exists()) {
				// database file already exists, so open it and get header info
				db = new RandomAccessFile(dbFile, "rw");
				recordCount = db.readInt();
				deletedRecordCount = db.readInt();
				firstDeletedID = db.readInt();
				nextRecordID = db.readInt();
				recordSize = db.readInt();
				creationDate = db.readLong();
				lastModifiedDate = db.readLong();
				majorVersion = db.readShort();
				minorVersion = db.readShort();
			}
			else {
				db = new RandomAccessFile(dbFile, "rw");
				recordCount = 0;
				db.writeInt(recordCount);
				deletedRecordCount = 0;
				db.writeInt(deletedRecordCount);
				firstDeletedID = 0;
				db.writeInt(firstDeletedID);
				// Record IDs start at 1, so a new file's first add appends at ID 1.
				nextRecordID = 1;
				db.writeInt(nextRecordID);
				db.writeInt(recordSize);
				creationDate = System.currentTimeMillis();
				db.writeLong(creationDate);
				lastModifiedDate = creationDate;
				db.writeLong(lastModifiedDate);
				db.writeShort(majorVersion);
				db.writeShort(minorVersion);
				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return db;
	}

	/**
	* get the PjDbRec with the given record ID (1 is the first record)
	*/
	public abstract PjDbRec getRecord(int recordID);
	
	/**
	 * Deleted slots still count as valid: they lie within 1..recordCount.
	 */
	protected boolean validRecordID(int recordID) {
		return recordID > 0 && recordID <= recordCount;	
	}

	/**
	* update the record with the PjDbRec at the given ID
	*/
	public void updateRecord(Integer recordID, PjDbRec theData) {
		updateRecord(recordID.intValue(), theData);
	}

	public PjDbRec getRecord(Integer recordID) {
		return getRecord(recordID.intValue());
	}

	public void deleteRecord(Integer recordID) {
		deleteRecord(recordID.intValue());
	}

	public synchronized void updateRecord(PjDbRec theData) {
		updateRecord(theData.getRecordID(), theData);
	}

	/**
	* update the record with the PjDbRec at the given ID
	*/
	public synchronized void updateRecord(int recordID, PjDbRec theData) {
		if(validRecordID(recordID)) {
			// A deleted slot is revived, so it leaves the deleted count and the next add skips it.
			boolean wasDeleted = getRecord(recordID).getRecordID() == 0;
			writeData(recordID, theData);
			theData.setRecordID(recordID);
			if(wasDeleted) {
				deletedRecordCount--;
				nextRecordID = findFirstDeletedRecord();
				if(nextRecordID < 0) {
					nextRecordID = recordCount + 1;
				}
			}
			lastModifiedDate = System.currentTimeMillis();
			writeHeader();
			syncFile();
			notifyListeners(CHANGE_EVENT, recordID, theData);
		}
		else if(recordID == 0) {
			theData.setRecordID(getNextRecordID());
			addRecord(theData);
		}
	}

	/**
	* returns the offset of the specified record, with 1 being the first record in the file.
	* @param recordID is the ID of the record of which to get the offset
	*/
	private long recordOffset(int recordID) {
		// Example: recordSize 26, ID 3 gives 40 + 2 * 26 = 92.
		return headerSize + ((recordID - 1) * recordSize);
	}

	protected long seekToRecord(int recordID) {
		// Returns -1 and leaves the file pointer unmoved for IDs outside 1..recordCount.
		long seekTo = -1;
		if(validRecordID(recordID)) {
			try {
				seekTo = recordOffset(recordID);
				db.seek(seekTo);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
		return seekTo;
	}


	/**
	* adds a record to the database
	*/
	public synchronized int addRecord(PjDbRec theData) {
		int newRecordID = nextRecordID;
		theData.setRecordID(newRecordID);

		// nextRecordID is either recordCount + 1 (append) or the lowest deleted slot (reuse).
		if(newRecordID > recordCount) {
			// also will happen if no records have been added
			writeData(newRecordID, theData);
			nextRecordID++;
			recordCount++;
		}
		else {
			writeData(newRecordID, theData);
			deletedRecordCount--;
			if(deletedRecordCount == 0) {
				nextRecordID = recordCount + 1;
				firstDeletedID = 0;
			}
			else {
				// More deleted slots remain, so scan for the lowest one to reuse next.
				nextRecordID = findFirstDeletedRecord();
				// No deleted slot was found, so the deleted count was out of step with the file;
				// reset it and append next time.
				if(nextRecordID < 0) {
					deletedRecordCount = 0;
					nextRecordID = recordCount + 1;
				}
			}
		}
		lastModifiedDate = System.currentTimeMillis();
		// Header after the data, then sync, then listeners, so listeners see a stored record.
		writeHeader();
		syncFile();

		notifyListeners(ADD_EVENT, theData.getRecordID(), theData);

		return newRecordID;
	}

	/**
	 * Scans flags from record 1 upward and returns the first deleted ID, or -1 after clearing
	 * firstDeletedID if there is none.
	 */
	protected int findFirstDeletedRecord() {
		long offset = recordOffset(1);
		int trackCurrentRecord = 1;
		firstDeletedID = 0;
		try {
			while(trackCurrentRecord <= recordCount) {
				db.seek(offset);
				if(db.readBoolean()) {
					// record is no longer used. firstDeletedID should always hold ID of
					// lowest-numbered record that is deleted
					firstDeletedID = trackCurrentRecord;
					return firstDeletedID;
				}
				trackCurrentRecord++;
				offset += recordSize;
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public int getNextRecordID() {
		return nextRecordID;
	}

	/**
	* delete the record with this ID if it is not already deleted
	*/
	public synchronized void deleteRecord(int recordID) {
		PjDbRec theData = getRecord(recordID);
		if(theData != null) {
			seekToRecord(recordID);
			try {
				// Only a live record is marked, so deleting twice does not count twice.
				if(!db.readBoolean()) {
					// back up one byte
					db.seek(db.getFilePointer() - 1);
					db.writeBoolean(true);
					// Keeps the lowest deleted slot as the next ID so addRecord reuses it.
					if(recordID < firstDeletedID || firstDeletedID == 0) {
						firstDeletedID = recordID;
						nextRecordID = recordID;
					}
					deletedRecordCount++;
					lastModifiedDate = System.currentTimeMillis();
					writeHeader();
					syncFile();
					notifyListeners(DELETE_EVENT, recordID, theData);
				}
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	* <p>
	* closeDatabase() closes the current database.
	*/
	public synchronized void closeDatabase() {
		if(db != null) {
			// Header is flushed before closing so counters survive reopening.
			writeHeader();
			try {
				db.close();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
			db = null;
		}
	}

	private void syncFile() {
		try {
			// Forces written bytes to the storage device before returning.
			db.getFD().sync();
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	private void writeHeader() {
		if(db != null) {
			try {
				db.seek(0);
				db.writeInt(recordCount);
				db.writeInt(deletedRecordCount);
				db.writeInt(firstDeletedID);
				db.writeInt(nextRecordID);
				db.writeInt(recordSize);
				db.writeLong(creationDate);
				db.writeLong(lastModifiedDate);
				db.writeShort(majorVersion);
				db.writeShort(minorVersion);
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getName() {
		return dbName;
	}

	public int getVersion() {
		// Major version in the high 16 bits, minor in the low. Example: 1 and 2 give 65538.
		return (majorVersion << 16) + minorVersion;
	}

	public int getTotalRecordCount() {
		return recordCount;
	}

	public int getValidRecordCount() {
		return recordCount - deletedRecordCount;
	}

	public int getDeletedRecordCount() {
		return deletedRecordCount;
	}

	public int getColumnCount() {
		return metaData.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
		return columnNames[columnIndex];
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public int getColumnNumber(String columnName) {
		return metaData.getColumnNumber(columnName);
	}

	public Class getColumnClass(int columnIndex) {
		return metaData.getColumnClass(columnIndex);
	}

	public Class getColumnClass(String columnName) {
		return metaData.getColumnClass(columnName);
	}

	public PjDbMetaData getMetaData() {
		return metaData;
	}

	/**
	* put the data into the database at the specified position
	*/
	protected synchronized void writeData(int recordID, PjDbRec theData) {
		int numCols = metaData.getColumnCount();
		try {
			db.seek(recordOffset(recordID));
			db.writeBoolean(false); // record isn't deleted
			for(int i = 0; i < numCols; i++) {
				Class colClass = getColumnClass(i);
				if(colClass == Integer.class) {
					db.writeInt(((Integer)theData.getValueAt(i)).intValue());
				}
				else if(colClass == Long.class) {
					db.writeLong(((Long)theData.getValueAt(i)).longValue());
				}
				else if(colClass == Date.class) {
					db.writeLong(((Date)theData.getValueAt(i)).getTime());
				}
				else if(colClass == String.class) {
					String s = (String)theData.getValueAt(i);
					int columnSize = metaData.getColumnSize(i);
					// Text whose encoded bytes are longer than the column is cut to columnSize bytes.
					byte[] bytes = s.getBytes();
					int stringSize = Math.min(bytes.length, columnSize);
					// One length byte; readData reads it back unsigned, 0..255.
					db.writeByte(stringSize);
					// Zero-padded to columnSize so every record keeps the fixed recordSize.
					byte[] temp = new byte[columnSize]; // hard-set the field size for strings
					if(s.length() > 0)
						System.arraycopy(bytes, 0, temp, 0, stringSize);
					db.write(temp, 0, temp.length);
				}
				else if(colClass == Boolean.class) {
					db.writeBoolean(((Boolean)theData.getValueAt(i)).booleanValue());
				}
				else if(colClass == Double.class) {
					db.writeDouble(((Double)theData.getValueAt(i)).doubleValue());
				}
				else if(colClass == Float.class) {
					db.writeFloat(((Float)theData.getValueAt(i)).floatValue());
				}
				else if(colClass == Short.class) {
					db.writeShort(((Short)theData.getValueAt(i)).shortValue());
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	/**
	* read the data from the specified position into the PjDbRec
	*/
	protected synchronized void readData(int recordID, PjDbRec theData) {
		int numCols = metaData.getColumnCount();
		try {
			seekToRecord(recordID);
			// A deleted record gets ID 0 and its values are left unchanged.
			if(db.readBoolean() == true) {
				// record has been deleted
				theData.setRecordID(0);
				return;
			}
			else theData.setRecordID(recordID);
			for(int i = 0; i < numCols; i++) {
				Class colClass = getColumnClass(i);
				if(colClass == Integer.class) {
					theData.setValueAt(new Integer(db.readInt()), i);
				}
				else if(colClass == Long.class) {
					theData.setValueAt(new Long(db.readLong()), i);
				}
				else if(colClass == Date.class) {
					theData.setValueAt(new Date(db.readLong()), i);
				}
				else if(colClass == String.class) {
					// Masked because readByte is signed; lengths 128..255 would turn negative.
					int strSize = db.readByte() & 0xff;
					int columnSize = metaData.getColumnSize(i);
					byte[] temp = new byte[strSize];
					db.readFully(temp);
					if(strSize < columnSize) {
						// Skips the padding so the next column starts at the right offset.
						db.seek(db.getFilePointer() + columnSize - strSize);
					}
					theData.setValueAt(new String(temp), i);
				}
				else if(colClass == Boolean.class) {
					theData.setValueAt(new Boolean(db.readBoolean()), i);
				}
				else if(colClass == Double.class) {
					theData.setValueAt(new Double(db.readDouble()), i);
				}
				else if(colClass == Float.class) {
					theData.setValueAt(new Float(db.readFloat()), i);
				}
				else if(colClass == Short.class) {
					theData.setValueAt(new Short(db.readShort()), i);
				}
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
	}

	public int getSize() {
		// File length cast to int.
		return (int)dbFile.length();
	}

	public long getLastModifiedDate() {
		return lastModifiedDate;
	}

	public long getCreationDate() {
		return creationDate;
	}

	public void addPjDbListener(PjDbListener listener) {
		// A listener is registered at most once.
		if(!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removePjDbListener(PjDbListener listener) {
		listeners.removeElement(listener);
	}

	protected void notifyListeners(int eventType, int recordID, PjDbRec theRec) {
		for(int i = 0; i < listeners.size(); i++) {
			PjDbListener nextListener = listeners.elementAt(i);
			// Unknown event types are ignored.
			switch(eventType) {
			case ADD_EVENT:
				nextListener.recordAdded(theRec, recordID);
				break;
			case DELETE_EVENT:
				nextListener.recordDeleted(theRec, recordID);
				break;
			case CHANGE_EVENT:
				nextListener.recordChanged(theRec, recordID);
				break;
			}
		}
	}

	public PjDbEnumeration enumerateRecords(PjDbFilter filter, PjDbComparator comp) {
		return new PjDbEnumerator(this, filter, comp);
	}

	public static void log(String output) {
		if(debug) System.out.println(output);
	}

}
