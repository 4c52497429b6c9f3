/*
 * Base record that keeps a record ID and a meta data reference and leaves value storage to
 * subclasses through the two index-based value methods. The name-based value methods turn a column
 * name into an index through the meta data, then call those index-based methods. Every column
 * lookup is delegated to the shared meta data.
 */
package com.dalvivik.pjdb;

public abstract class AbstractPjDbRec implements PjDbRec, Cloneable {

	/**
	 * 0 means the record is not stored yet or came from a deleted slot; AbstractPjDb.updateRecord
	 * adds a record whose ID is 0.
	 */
	protected int recordID = 0;
	protected PjDbMetaData metaData = null;

	public AbstractPjDbRec(int recID, PjDbMetaData metaData) {
		this.recordID = recID;
		this.metaData = metaData;
	}

	public abstract Object getValueAt(int index);

	public abstract void setValueAt(Object value, int index);

	public Object getValueAt(String colName) {
		return getValueAt(getColumnNumber(colName));
	}

	public void setValueAt(Object value, String colName) {
		setValueAt(value, getColumnNumber(colName));
	}

	public int getRecordID() {
		return recordID;
	}

	public void setRecordID(int recordID) {
		this.recordID = recordID;
	}

	public PjDbMetaData getMetaData() {
		return metaData;
	}

	protected boolean validColumn(int col) {
		return metaData.validColumn(col);
	}

	public String getDbName() {
		return metaData.getDbName();
	}

	public String getColumnName(int colNum) {
		return metaData.getColumnName(colNum);
	}

	public int getColumnNumber(String colName) {
		return metaData.getColumnNumber(colName);
	}

	public int getColumnSize(String colName) {
		return metaData.getColumnSize(colName);
	}

	public int getColumnSize(int colNum) {
		return metaData.getColumnSize(colNum);
	}

	public int getColumnCount() {
		return metaData.getColumnCount();
	}

	public Class getColumnClass(int colNum) {
		return metaData.getColumnClass(colNum);
	}

	public Class getColumnClass(String colName) {
		int colNum = metaData.getColumnNumber(colName);
		// An unknown name gives a negative number here, so null is returned.
		if(colNum >= 0) {
			return metaData.getColumnClass(colNum);
		}
		else return null;
	}

	/**
	 * Object.clone copies fields shallowly, so the copy shares the same meta data object.
	 */
	public synchronized Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
