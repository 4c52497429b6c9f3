/*
 * Holds one column's name, value class and size in public fields, set by the constructor and
 * changeable afterwards.
 */
package com.dalvivik.pjdb;

public class PjDbColumnSchema {

	public String columnName;
	public Class columnClass;
	public int columnSize; // used for strings only, otherwise auto-sized

	public PjDbColumnSchema(String columnName, Class columnClass, int columnSize) {
		this.columnName = columnName;
		this.columnClass = columnClass;
		this.columnSize = columnSize;
	}

}
