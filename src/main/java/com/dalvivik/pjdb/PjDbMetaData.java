package com.dalvivik.pjdb;

import java.util.Hashtable;

/**
 * <p>This class provides the meta data for a table.</p>
 * <p>The meta data includes a name for the database and the schemas for the
 *   columns of the table.</p>
 */
public class PjDbMetaData
{

    private int reserved;

    /** The name of the database. */
    protected String dbName = "Undefined";

    /** The map from column name to column number. */
    protected Hashtable nameMap = null;

    /** The column schema. */
    protected PjDbColumnSchema[] schema;

    /** Simple constructor. */
    public PjDbMetaData()
    {
        // Schema stays null until setSchema is called. The empty map makes getColumnNumber return
        // -1 for every name.
        nameMap = new Hashtable();
        schema = null;
    }


    /** Constructor.
     * @param aName  name of the table created.
     * @param aSchema  schemas of the columns of this table.
     */
    public PjDbMetaData(String aName,
                        PjDbColumnSchema[] aSchema)
    { this(aName, aSchema, null); }

    /**
     * Constructor.
     *  <p>Passing null as the name map will generate the
     *    name map automatically from the PjDbColumnSchema.</p>
     *
     * @param aName  name of the table created.
     * @param aSchema  schemas of the columns of this table.
     * @param aNameMap  map from column name to column number, or null.
     */
    public PjDbMetaData(String aName,
                        PjDbColumnSchema[] aSchema,
                        Hashtable aNameMap)
    {
        dbName = aName;
        schema = aSchema;
        // A supplied map is used as it is and is not checked against the schema. Only null causes
        // the map to be built from the schema.
        nameMap = (aNameMap == null) ? createNameMap(aSchema) : aNameMap;
    }

    /**
     * Convenience method used to check validity of a passed in column index.
     */
    public boolean validColumn(int iCol)
    { return( (iCol >= 0) && (iCol < schema.length) ); }

    /**
     * A convenience method for creating the map from column name to column
     *   number.
     */
    public Hashtable createNameMap(PjDbColumnSchema[] aSchema)
    {
        // Indices follow schema order. If two columns share a name, the later index wins.
        // Hashtable rejects a null column name with a NullPointerException.
        Hashtable nameMap = new Hashtable(aSchema.length);
        for (int i=0; i<aSchema.length; i++) {
            nameMap.put(aSchema[i].columnName, new Integer(i));
        }
        return nameMap;
    }

    /**
     * Sets the name of the database.
     * @param aName the name of this database.
     */
    public void setDbName(String aName)
    { dbName = aName; }

    /**
     * Sets the column schema.  Also sets the name map for the columns as the default.
     * @param aSchema  schemas of the columns of this table.
     */
    public void setSchema(PjDbColumnSchema[] aSchema)
    { 
        schema = aSchema;
        // This discards any custom name map given to the constructor.
        nameMap = createNameMap(aSchema);
    }

    /** Returns the column schema. */
    public PjDbColumnSchema[] getSchema()
    { return schema; }

    /** Returns the name of the database. */
    public String getDbName()
    { return dbName; }

    /**
     * Returns the name of the column at a passed in index.
     * @param iCol  index of column whose name is returned.
     */
    public String getColumnName(int iCol)
    {
        // An out-of-range index returns null instead of throwing.
        if( validColumn(iCol) ) { return schema[iCol].columnName; }
        return null;
    }

    /**
     * Returns the column number for the name passed in, or -1 if unknown.
     * @param colName  name of the column whose index is returned.
     */
    public int getColumnNumber(String colName)
    {
        // An unknown name gives -1, which validColumn rejects, so the name-based size and class
        // lookups return -1 and null.
        Integer iCol = (Integer) nameMap.get(colName);
        return(iCol != null) ? iCol.intValue() : -1;
    }

    /**
     * Returns the size of the column whose name is passed.
     * @param colName  name of column whose size is returned.
     */
    public int getColumnSize(String colName)
    { return getColumnSize(getColumnNumber(colName)); }

    /**
     * Returns the size of the column at a particular index.
     * @param iCol  index of column whose size is returned.
     */
    public int getColumnSize(int iCol)
    {
        // An invalid index, including the -1 returned for unknown names, gives -1.
        if( validColumn(iCol) ) { return schema[iCol].columnSize; }
        return -1;
    }

    /**
     * Returns the class of the column whose name is passed.
     * @param colName  name of column whose class is returned.
     */
    public Class getColumnClass(String colName)
    { return getColumnClass(getColumnNumber(colName)); }

    /**
     * Returns the class of the column at a particular index.
     * @param iCol  index of column whose class is returned.
     */
    public Class getColumnClass(int iCol)
    {
        // Null is returned for an invalid column index. Without a schema every column is a String.
        Class cls = null;

        if( schema == null || validColumn(iCol) ) {
            if( schema != null ) {
                cls = schema[iCol].columnClass;
            } else {
                cls = dbName.getClass();
            }
        }

        return cls;
    }

    /** Returns the number of columns in the meta data schema. */
    public int getColumnCount()
    { return schema.length; }
}
