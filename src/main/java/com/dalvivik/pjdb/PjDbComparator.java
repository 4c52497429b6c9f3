/*
 * Orders two records; AbstractPjDb.enumerateRecords passes one to PjDbEnumerator.
 */
package com.dalvivik.pjdb;

public interface PjDbComparator {

	public int compare(PjDbRec rec1, PjDbRec rec2);

}
