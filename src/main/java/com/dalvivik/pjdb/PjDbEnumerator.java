package com.dalvivik.pjdb;

import java.util.Vector;

/** <p>Provides a filtered and optionally sorted set of records for the given
 *     database and for the given filter.</p>
 *  <p>The filter and comparator are fixed at creation time, so the set of
 *     records does not change while it is being navigated.</p>
 *  <p>Additionally, an array of either records or record IDs can be returned.
 *     There are also a collection of utility methods for use in sorting and
 *     searching of a list of records.</p>
 */

public class PjDbEnumerator
  implements PjDbEnumeration
{

    //============ Member Variables ================

    // the relation from which all this comes from
    protected PjDb ndb;

    // a filter if one is specified
    protected PjDbFilter   filter;

    // a comparator if on is specified
    protected PjDbComparator comparator;

    // the next element to be used
    protected int nextIndex;

    // the previous element to be used
    protected int prevIndex;

    // the filtered and sorted list of database records
    protected PjDbRec[] recordList;

    // the filtered and sorted list of database record ids
    protected int[] recordIdList;

    //================ Constructors ================

    /** <p>Constructs a new enumerator for the given {@link PjDb}
     *     by the specified filter and sorted by the given comparator.</p>
     *  <p>Either the filter or the comparator may be null.  A null filter
     *     accepts every record and a null comparator leaves the records
     *     unsorted.</p>
     *  @param ndb the database of records
     *  @param filter the filter for the database records
     *  @param comparator the sort order for the database records
     */

    public PjDbEnumerator( PjDb ndb, PjDbFilter filter,
                                   PjDbComparator comparator )
    {
        // The record list must be built before reset(), because reset() reads recordIdList.length
        // to place both cursors.
        this.ndb        = ndb;
        this.filter     = filter;
        this.comparator = comparator;
        createRecordList();
        reset();
    }


    //================== Methods ===================

    //------- PjDbEnumerator Specific Methods -----

    protected void createRecordList()
    {
        // The valid count only sizes the arrays. Records the filter rejects leave slots that are
        // trimmed below.
        int num = ndb.getValidRecordCount();

        // check for empty cases
        if( num == 0 ) {
            // Both lists are empty, so reset() sets both cursors to -1 and hasNext and hasPrevious
            // return false.
            recordList   = new PjDbRec[0];
            recordIdList = new int[0];
            return;
        }

        int totalNum = ndb.getTotalRecordCount();
        int cnt      = 0;
        PjDbRec rec;

        recordList   = new PjDbRec[num];
        recordIdList = new int[num];

        // This replaces the field itself, so from here on filter is never null for this
        // enumerator.
        if( filter == null ) filter = new nullFilter();

        // Record IDs are scanned from 1 through totalNum inclusive. Null records and records whose
        // ID is 0 are skipped.
        for (int i=1; i<=totalNum; i++) {
            rec = ndb.getRecord(i);
            if( (rec != null)
             && (rec.getRecordID() != 0)
             && (filter.matches(rec)) ) {
                // Records are stored in database ID order. Sorting, if any, happens after
                // trimming.
                cnt++;
                recordList[cnt-1] = rec;
                recordIdList[cnt-1] = rec.getRecordID();
            }
        }

        // need to cut off the unused extra slots
        if( cnt < recordIdList.length ) {
            if( cnt == 0 ) {
                recordList   = new PjDbRec[0];
                recordIdList = new int[0];
            } else {
                PjDbRec[] recs = new PjDbRec[cnt];
                System.arraycopy(recordList, 0, recs, 0, cnt);
                recordList = recs;

                int[] ids = new int[cnt];
                System.arraycopy(recordIdList, 0, ids, 0, cnt);
                recordIdList = ids;
            }
        }

        // Records are sorted in place, then the ID list is rebuilt in the same order. Afterwards
        // only the IDs are kept, and records are fetched again through ndb when needed.
        if( comparator != null ) {
            sort(recordList, comparator);
            // update recordIdList in accordance to new recordList sorting;
            //    they must match
            for (int i=0; i<recordIdList.length; i++) {
              recordIdList[i] = recordList[i].getRecordID();
            }
        }

        // we no longer need this..
        recordList = null;

        return;
    }

    // safe method to update the number of the next index
    private synchronized void advanceNext()
    {
        // The cursor runs 0, 1, ..., length-1 and then becomes -1, which marks the forward end.
        // For length 3: 0, 1, 2, then -1.
        nextIndex += 1;
        if( nextIndex >= recordIdList.length ) nextIndex = -1;
        return;
    }

    // unsafe method to update the number of the previous index
    //   this will only ever be called from within a sync block,
    //   in right synchronized environment
    private void retreatPrevious()
    {
        // This runs without its own lock. It is called only from previous(), which holds the
        // instance lock. Once the cursor is below 0 it stays at -1.
        prevIndex -= 1;
        if( prevIndex < 0 ) prevIndex = -1;
        return;
    }

    //------------- PjDbEnumerator Specific Methods ----------

    /** <p>Returns the total number of records in the current enumeration.</p>
     *  @return the total number of records in the current enumeration
     */

    public int numRecords()
    {
        return recordIdList.length;
    }

    //------------- PjDbEnumeration Methods -------------

    /** <p>Returns the next {@link PjDbRec} in the enumeration.</p>
     *  <p>Returns null when there is no next record; call
     *     {@link #hasNext} first to check.</p>
     *  @return the next PjDbRec in the enumeration
     */

    public synchronized PjDbRec next()
    {
        PjDbRec rec = null;

        // A value of -1 means the forward end has been reached. The backward cursor is not
        // affected.
        if( nextIndex >= 0 ) {
            // The record is looked up by ID when next() is called, not taken from a stored copy.
            // It reflects the database at that moment.
            rec = ndb.getRecord( recordIdList[nextIndex]);
            advanceNext();
        }

        return rec;
    }

    /** <p>Returns the next record ID in the enumeration.</p>
     *  <p>An alternative to the {@link #next} which returns
     *     a record ID instead of a record, or 0 when there is no
     *     next record.</p>
     *  @return the next record ID in the enumeration
     */

    public synchronized int nextRecordId()
    {
        // An ID of 0 never appears in the list, because such records are skipped when the list is
        // built. That lets 0 serve as the end marker.
        PjDbRec rec = next();
        return (rec != null) ? rec.getRecordID() : 0;
    }

    /** <p>Returns the previous {@link PjDbRec} in the enumeration.</p>
     *  <p>Returns null when there is no previous record; call
     *     {@link #hasPrevious} first to check.</p>
     *  @return the previous PjDbRec in the enumeration
     */

    public synchronized PjDbRec previous()
    {
        PjDbRec rec = null;

        // A value of -1 means the backward end has been reached. The forward cursor is not
        // affected.
        if( prevIndex >= 0 ) {
            rec = ndb.getRecord( recordIdList[prevIndex] );
            retreatPrevious();
        }

        return rec;
    }

    /** <p>Returns the previous record ID in the enumeration.</p>
     *  <p>An alternative to the {@link #previous} which returns
     *     a record ID instead of a record, or 0 when there is no
     *     previous record.</p>
     *  @return the previous record ID in the enumeration
     */

    public synchronized int previousRecordId()
    {
        // As with nextRecordId, 0 means there is no previous record.
        PjDbRec rec = previous();
        return (rec != null) ? rec.getRecordID() : 0;
    }

    /** <p>Returns whether or not the enumeration still has more
     *     available elements going forwards.</p>
     *  <p>The forward and backward cursors are independent of each
     *     other.</p>
     *  @return true if there are more forward elements in enumeration,
     *          false otherwise
     */

    public synchronized boolean hasNext()
    {
        return( nextIndex >= 0 );
    }

    /** <p>Returns whether or not the enumeration still has more
     *     available elements going backwards.</p>
     *  <p>The forward and backward cursors are independent of each
     *     other.</p>
     *  @return true if there are more backwards elements in enumeration,
     *          false otherwise
     */

    public synchronized boolean hasPrevious()
    {
        return( prevIndex >= 0 );
    }

    /** <p>Resets this enumeration to the start point.</p>
     *  <p>The forward cursor is moved to the first record and the backward
     *     cursor to the last record.</p>
     */

    public synchronized void reset() {
        // The forward cursor starts at the first index and the backward cursor at the last. An
        // empty list gives -1 for both.
        if( recordIdList.length > 0) {
            nextIndex = 0;
            prevIndex = recordIdList.length - 1;
        }
        else {
            nextIndex = -1;
            prevIndex = -1;
        }
    }

    /** <p>Returns all the elements of this enumeration in a new array.</p>
     *  <p>Changes to the returned array do not affect the enumeration.</p>
     */

    public synchronized PjDbRec[] arrayOfRecords() {
        PjDbRec[] recs = new PjDbRec[recordIdList.length];

        for (int i=0; i<recordIdList.length; i++) {
            // Records are fetched by ID when this is called, in the enumeration's order.
            recs[i] = ndb.getRecord(recordIdList[i]);
        }

        return recs;
    }

    /** <p>Returns the record ids of this enumeration in a new array.</p>
     *  <p>Changes to the returned array do not affect the enumeration.
     *     The record ids returned are in the same order as the records
     *     returned by {@link #arrayOfRecords}.</p>
     */

    public synchronized int[] arrayOfRecordIDs() {
        int[] ids = new int[recordIdList.length];
        // This returns a copy, so callers cannot reorder or change the enumeration's ID list.
        System.arraycopy(recordIdList, 0, ids, 0, ids.length);
        return ids;
    }


    //------ Searching and Sorting Utility Methods -----

    /* <p>A protected inner class that allows a closed filtering that does not
          actually filter.</p>
     * <p>Used when no filter is given.</p>
     */

    protected class nullFilter
      implements PjDbFilter
    {
        /** <p>Trivally accepts everything.</p>
         */

        public boolean matches(PjDbRec rec) {return true;}
    }

    /** Sorts the range start..end of an array of {@link PjDbRec} with the
     *  given {@link PjDbComparator}.
     *  @param recs an array of PjDbRec to be sorted
     *  @param start the first index of the range
     *  @param end the last index of the range
     *  @param comp the comparator used to sort the array
     */

    private static void quickSort(PjDbRec[] recs,
                                  int start, int end, PjDbComparator comp)
    {
         // Both end and the recursive bounds are inclusive indices.
         int i = start, j = end;

         if( end > start ) {
             // The pivot element is held by value, not by index, because swaps may move it. For
             // start 0 and end 4, it is taken from index 2.
             PjDbRec partition = recs[(start + end) / 2];

             while( i <= j ) {

                 // The bound checks stop the scans at the edges of the range even if the
                 // comparator is inconsistent.
                 while( (i < end)
                   &&   (comp.compare(recs[i], partition) < 0) ) ++i;

                 while( (j > start)
                   &&   (comp.compare(recs[j], partition) > 0) ) --j;

                 // Elements equal to the pivot are swapped as well. Both indices then step past
                 // them, so every pass makes progress.
                 if( i <= j ) {
                     swap(recs, i, j);
                     ++i;
                     --j;
                 }
             }

             // After the loop j < i. The ranges start..j and i..end hold elements at most and at
             // least the pivot, and each side is sorted only if it has two or more elements.
             if( j > start ) quickSort( recs, start, j, comp);
             if( i < end   ) quickSort( recs, i, end, comp);
         }
    }

    // swaps two elements in a PjDbRec array
    private static void swap(PjDbRec[] recs, int i, int j)
    {
        PjDbRec tmp = recs[i];
        recs[i]     = recs[j];
        recs[j]     = tmp;
    }

    /** Sorts a vector of {@link PjDbRec} with the given {@link PjDbComparator}.
     *  <p>The sorting is done with a quicksort algorithm and has an expected
     *     efficiency of O(n log n).</p>
     *  @param vec a vector of PjDbRec to be sorted
     *  @param comp the comparator used to sort the vector
     */

    public static synchronized void sort(Vector vec, PjDbComparator comp) {
        // A null comparator, a null vector or an empty vector leaves the vector unchanged.
        if( (comp == null) || (vec == null) || (vec.size() <= 0) ) return;

        PjDbRec[] recs = new PjDbRec[vec.size()];
        // The vector is sorted through an array copy and then refilled in sorted order. The
        // caller's Vector object keeps its identity.
        vec.copyInto(recs);

        quickSort(recs, 0, recs.length-1, comp);

        vec.removeAllElements();
        vec.ensureCapacity(recs.length);
        for (int i=0; i<recs.length; i++) {
            vec.addElement(recs[i]);
        }

        return;
    }

    /** Sorts an array of {@link PjDbRec} with the given {@link PjDbComparator}.
     *  <p>The sorting is done with a quicksort algorithm and has an expected
     *     efficiency of O(n log n).</p>
     *  @param recs an array of PjDbRec to be sorted
     *  @param comp the comparator used to sort the array
     */

    public static synchronized void sort(PjDbRec[] recs, PjDbComparator comp)
    {
        // A null comparator, a null array or an empty array leaves the array unchanged.
        if( (comp == null) || (recs == null) || (recs.length <= 0) ) return;

        quickSort(recs, 0, recs.length-1, comp);
        return;
    }

    /** Performs a binary search over the array of {@link PjDbRec}
     *     for the object matching the comparator.
     *  <p>The time taken is O(log n).</p>
     *  <p>The array must be sorted in ascending order by the comparator,
     *     otherwise this search does not guarantee any valid results.
     *     If several elements match, the index of any one of them is
     *     returned.</p>
     *  @param recs an array of PjDbRec to be searched
     *  @param obj the object to match in the binary search
     *  @param comp the comparator used in the binary search
     *  @return the index of an object in recs matching obj, or -1 if no
     *          such element is matched.
     */

    public static synchronized int binarySeach(
        PjDbRec[] recs, PjDbRec obj, PjDbComparator comp)
    {
        if( (comp == null) || (recs == null) || (recs.length <= 0) ) return -1;

        int start = 0, end = recs.length-1, index = -1;
        
        while( start <= end ) {
            index = (start + end) / 2;
            // The comparator is called with the key first. A negative result means the key sorts
            // before recs[index], so the search continues in the lower half.
            int compare = comp.compare(obj, recs[index]);
            if( compare < 0 ) {
                end = index - 1;
            } else if( compare > 0 ) {
                start = index + 1;
            } else {
                return index;
            }
        }

        return -1;
    }

    /** Performs a binary search over the vector of {@link PjDbRec}
     *     for the object matching the comparator.
     *  <p>Other than an argument of a {@link Vector} instead of an array
     *     this searching method is identical.  Refer to it for details.</p>
     *  @param vec a vector of PjDbRec to be searched
     *  @param obj the object to match in the binary search
     *  @param comp the comparator used in the binary search
     *  @return the index of an object in vec matching obj, or -1 if no
     *          such element is matched.
     */

    public static synchronized int binarySeach(
        Vector vec, PjDbRec obj, PjDbComparator comp)
    {
        // Null is checked before size() so that a null vector returns -1 instead of failing.
        int vecSize = (vec == null) ? 0 : vec.size();

        if( (comp == null) || (vec == null) || (vecSize <= 0) ) return -1;

        int start = 0, end = vecSize-1, index = -1;
        
        while( start <= end ) {
            index = (start + end) / 2;
            // Any element that is not a PjDbRec causes a ClassCastException here.
            int compare = comp.compare(obj, (PjDbRec) vec.elementAt(index));
            if( compare < 0 ) {
                end = index - 1;
            } else if( compare > 0 ) {
                start = index + 1;
            } else {
                return index;
            }
        }

        return -1;
    }

}
