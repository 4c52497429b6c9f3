package com.dalvivik.pjdb;

/**
 * Record that keeps one value for each column of its metadata in an array.
 */
public class DefaultPjDbRec extends AbstractPjDbRec {

	protected Object[] values;

	public DefaultPjDbRec(int recID, PjDbMetaData metaData) {
		super(recID, metaData);
		values = new Object[metaData.getColumnCount()];
	}

	/**
	 * Returns null for an index outside the columns, including the -1 of an unknown name.
	 */
	public Object getValueAt(int index) {
		if(validColumn(index)) {
			return values[index];
		}
		else return null;
	}

	/**
	 * A value for an index outside the columns is not stored.
	 */
	public void setValueAt(Object value, int index) {
		if(validColumn(index)) {
			values[index] = value;
		}
	}

}
