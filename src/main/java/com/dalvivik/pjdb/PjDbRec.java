package com.dalvivik.pjdb;

/** <p>A record interface for use with the {@link PjDb} database manager.</p>
 *  <p>Completely generic, can store anything implementing the functionality
 *     in the interface to the {@link PjDb} architecture.</p>
 */

public interface PjDbRec
{

    //================ Getters and Setters ===============

    public Object getValueAt(int iCol);

    public Object getValueAt(String colName);

    public void setValueAt(Object aValue, int iCol);

    public void setValueAt(Object aValue, String aName);

    public String getDbName();

    public String getColumnName(int iCol);

    public int getColumnNumber(String colName);

    public int getColumnCount();

    public Class getColumnClass(int iCol);

    public Class getColumnClass(String aName);

    public PjDbMetaData getMetaData();

    /**
     * PjDbEnumerator treats an ID of 0 as not a valid record and leaves such records out of every
     * enumeration.
     */
    public int getRecordID();

    public void setRecordID(int id);
}
