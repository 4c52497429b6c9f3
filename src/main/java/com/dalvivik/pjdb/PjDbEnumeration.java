/*
 * Walks a set of records in both directions, returning each record or only its ID, with reset and
 * array forms.
 */
package com.dalvivik.pjdb;

public interface PjDbEnumeration {

	public int numRecords();

	public PjDbRec next();

	public int nextRecordId();

	public PjDbRec previous();

	public int previousRecordId();

	public boolean hasNext();

	public boolean hasPrevious();

	public void reset();

	public PjDbRec[] arrayOfRecords();

	public int[] arrayOfRecordIDs();

}
